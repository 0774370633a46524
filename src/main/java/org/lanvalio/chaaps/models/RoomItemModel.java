/*
 * Describes one room record that Gson reads from JSON, mapping snake_case keys onto the fields and
 * the nested user object onto RoomUserModel.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.util.TextUtils;

public class RoomItemModel {
    public String id;

    @SerializedName("telemed_room_id")
    public int telemed_room_id;

    @SerializedName("practice_id")
    public int practiceId;

    @SerializedName("room_name")
    private String roomName;

    @SerializedName("user_role")
    public String userRole;

    @SerializedName("user_id")
    public int user_id;

    @SerializedName("vezo_id")
    public String vezoId;

    @SerializedName("visit_key")
    public String visitKey;

    @SerializedName("visit_url")
    public String visitUrl;

    @SerializedName("status")
    public String status;

    @SerializedName("status_msg")
    public String statusMsg;

    @SerializedName("active")
    public boolean active;

    public String created;
    public String updated;

    @SerializedName("show_vezo_consent")
    public String showVezoConsent;

    public RoomUserModel user;

    public String getRoomName() {
        // Falls back to vezoId, passed through TextUtils.getValidText, when roomName is not valid
        // text, so a room without a name is shown by that id.
        return TextUtils.isTextValid(roomName) ? roomName : TextUtils.getValidText(vezoId);
    }
}
