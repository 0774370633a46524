/*
 * Plain Gson-mapped fields of an add-session response, with snake_case JSON keys mapped by
 * @SerializedName. Unlike the other models shown, it keeps no singleton and no clear-data hook.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

public class AddSessionModel {

    public String id;
    @SerializedName("practice_id")
    public int practiceId;
    public String pid;
    public String title;
    public String status;
    public boolean active ;
    public String created;
    public String updated;
    public String uuid;
    @SerializedName("status_msg")
    public String statusMsg;
    @SerializedName("telemed_room_id")
    public int telemed_room_id;
    @SerializedName("visit_key")
    public String visitKey;

    @SerializedName("visit_url")
    public String visitUrl;
    public String datetime;

    @SerializedName("vezo_id")
    public String vezoId;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("user_role")
    public String userRole;
}
