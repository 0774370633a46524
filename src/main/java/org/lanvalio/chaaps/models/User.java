/*
 * Represents the signed-in user's account as Gson reads it from JSON, covering identity, contact
 * and address details, login and pin state, and the linked practice and location. Role flags
 * arrive as text and stay private; callers read them through boolean accessors that parse each one
 * with TextUtils.getBoolFromStr. Fields without SerializedName are matched by their own names.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.fragments.provider.practice.PracticeData;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeLocationData;
import org.lanvalio.chaaps.util.TextUtils;

public class User {

    @SerializedName("tos_accepted")
    public String tosAccepted;
    /**
     * With no annotation, Gson matches the key isTermConditionSet exactly; tos_accepted above is a
     * separate text field.
     */
    public boolean isTermConditionSet;
    @SerializedName("token")
    public String token;
    @SerializedName("id")
    public String userId;
    public String username;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("lname")
    public String lastName;
    @SerializedName("user_type_title")
    public String userTypeTitle;

    /**
     * Role flags are kept as the raw server text; read them through the isUser accessors below.
     */
    @SerializedName("is_nurse")
    private String isNurse;
    @SerializedName("is_provider")
    private String isProvider;
    @SerializedName("is_patient")
    private String isPatient;
    @SerializedName("is_caregiver")
    private String isCaregiver;
    @SerializedName("is_parent")
    private String isParent;
    @SerializedName("is_child")
    private String isChild;

    @SerializedName("im_hash")
    public String imHash;

    @SerializedName("provider_id")
    public String providerId;
    @SerializedName("qb_username")
    public String qbUserName;
    /**
     * Starts at zero until assigned; like appLockTime it has no SerializedName and is only filled
     * from a key of the same name.
     */
    public long loginTime = 0;
    public long appLockTime;
    @SerializedName("has_child")
    public boolean hasChild;

    @SerializedName("dosespot_id")
    public String doseSpotId;

    @SerializedName("pincode_set")
    public String pinCodeSet;
    public String userFullName;

    public String dob;
    public String sex;
    @SerializedName("pwd_expiration_date")
    public String pwdExpirationDate;
    @SerializedName("firstlogin")
    public boolean firstLogin;
    public String email;
    public String phone;
    @SerializedName("phonecell")
    public String phoneCell;
    @SerializedName("phone_ext")
    public String phoneExt;
    public String fax;
    public String hisp;
    public String organization;
    public String street;
    public String city;
    public String state;
    public String zip;
    @SerializedName("pincode")
    public String pinCode;
    @SerializedName("twilio_phone")
    public String twilioPhone;
    public String tags;
    public String name;
    @SerializedName("specialty")
    public String speciality;
    @SerializedName("quickblox_conference_server_url")
    public String qbServerUrl;
    public PracticeLocationData location;
    public PracticeData practice;
    public String uuid;

    @Override
    public String toString() {
        // Gives the first name, then a space and the last name only when TextUtils.isValidValues
        // accepts it, so a missing last name adds no space.
        return TextUtils.getValidText(firstName) + (TextUtils.isValidValues(lastName) ? " " + TextUtils.getValidText(lastName) : "");
    }

    public boolean isUserNurse() {
        // Parses the is_nurse text; the other role accessors follow the same pattern for their own
        // flag.
        return TextUtils.getBoolFromStr(isNurse);
    }

    public boolean isUserProvider() {
        return TextUtils.getBoolFromStr(isProvider);
    }

    public boolean isUserCaregiver() {
        return TextUtils.getBoolFromStr(isCaregiver);
    }

    public boolean isUserPatient() {
        return TextUtils.getBoolFromStr(isPatient);
    }

    public boolean isUserParent() {
        return TextUtils.getBoolFromStr(isParent);
    }

    public boolean isUserChild() {
        return TextUtils.getBoolFromStr(isChild);
    }
}
