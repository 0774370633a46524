/*
 * Holds the name parts, file and speciality title of the user attached to a room, as Gson reads
 * them from JSON.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

public class RoomUserModel {
    public String title;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("mname")
    public String middleName;
    @SerializedName("lname")
    public String lastName;
    public String suffix;
    public String file;
    @SerializedName("speciality_title")
    public String specialityTitle;
}
