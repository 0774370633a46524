/*
 * Holds one chat message, either filled by Gson from the serialized keys or built locally through
 * the constructor. The constructor stamps the local receive time that isValidTime measures
 * against. Two distinct instances are equal only when TextUtils.isValidValues accepts both message
 * ids and both chat room ids and the pairs match. hashCode hashes that same pair.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.TextUtils;

//Chat message model.
public class ChatMessage implements Serializable {
    @SerializedName("sender_user_name")
    private String memberName;
    @SerializedName("message")
    private String body;
    @SerializedName("created")
    private String mDateTime;
    @SerializedName("id")
    private String messageId;
    @SerializedName("chat_room_id")
    private String chatRoomId;
    @SerializedName("chat_type")
    private String chatType;
    @SerializedName("visit_id")
    private String  visitId;
    @SerializedName("sender_user_id")
    private String  senderUserId;
    @SerializedName("sender_uuid")
    private String  senderUuid;
    @SerializedName("vezo_id")
    private String  vezoId;

    private boolean isCurrentUser;
    private long receivedTime;

    public ChatMessage(String message, String memberData, boolean belongsToCurrentUser) {
        body = message;
        memberName = memberData;
        isCurrentUser = belongsToCurrentUser;
        // Gson cannot call this constructor because the class has no no-argument constructor.
        // Parsed messages therefore keep receivedTime at 0 and isCurrentUser at false.
        receivedTime = DateTimeUtil.getCurrentTimeInMilli();
    }

    public String getText() {
        return body;
    }

    public String getMemberData() {
        return memberName;
    }

    public boolean isCurrentUser() {
        return isCurrentUser;
    }

    /**
     * Shortens the unit words of DateTimeUtil's relative text. "minutes" is replaced before
     * "minute", so "3 minutes" becomes "3 min" rather than "3 mins".
     */
    public String getRelativeTime(){
        return DateTimeUtil.getRelativeTime(mDateTime, "yyyy-MM-dd HH:mm:ss")
                .replace("seconds", "secs").replace("second","sec")
                .replace("minutes","min").replace("minute", "min");
    }

    public long getReceivedTime() {return receivedTime;}

    /**
     * Messages received 2 minutes ago or earlier are not valid,
     * unless the user is logged in, in which case it is always true
     * @return validity of message
     */
    public boolean isValidTime() {
        if (DocToMeApplication.isLoggedIn())
            return true;
        // The test is strict. A message received at time t stays valid up to t + 119,999 ms and is
        // invalid from t + 120,000 ms.
        long twoMinutesOffset = 2 * 60 * 1000;
        return getReceivedTime() + twoMinutesOffset > DateTimeUtil.getCurrentTimeInMilli();
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String id) {
        this.messageId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage chatMessage = (ChatMessage) o;
        // If any of the four ids fails validation, the result is false, even for an identical
        // copy. Only the same reference, checked above, is then equal.
        if (!TextUtils.isValidValues(this.messageId, this.chatRoomId, chatMessage.messageId, chatMessage.chatRoomId))
            return false;
        return TextUtils.areTwoStringEqual(this.messageId, chatMessage.messageId) &&
                TextUtils.areTwoStringEqual(this.chatRoomId, chatMessage.chatRoomId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.messageId, this.chatRoomId);
    }
}
