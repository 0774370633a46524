/*
 * Serializable payload of one chat or call event, filled by Gson from a JSON object whose keys
 * match the field names or the annotations.
 */
package org.lanvalio.chaaps.pusher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PusherMessage implements Serializable {
    private static final long serialVersionUID = 1002L;

    /**
     * These four fields read JSON keys of the same name; every other field is mapped from the
     * differently named key in its annotation.
     */
    public String chatRoomId, dateTime, message, title;
    @SerializedName("chat_message_id")
    public String messageId;
    @SerializedName("notificationID")
    public String notificationId;
    @SerializedName("sender_user_id")
    public String senderId;
    @SerializedName("sender_user_name")
    public String senderName;
    @SerializedName("msgtype")
    public String msgType;
    @SerializedName("user_new_status")
    public String userNewStatus;
    @SerializedName("msgcnt")
    public String msgCount;

}
