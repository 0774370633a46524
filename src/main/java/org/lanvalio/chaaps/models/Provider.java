/*
 * Holds one provider record that Gson reads from JSON, with annotations mapping keys such as
 * fname, lname, DOB, qb_id and speciality_id onto clearer field names. Instances can be
 * Java-serialized and shallow-copied, and they print as their name or as a full name built from
 * its parts.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class Provider implements Serializable, Cloneable {
    /**
     * Kept at 1 so the serialized form stays matched to this class while its fields keep a
     * compatible shape.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String user_id;
    public String locationId;

    public String title;
    public String suffix;
    public String name;
    public String nameConcatenated;
    public String age;
    public String file;
    public String specialty;

    @SerializedName("fname")
    public String firstName;
    public String mname;
    @SerializedName("lname")
    public String lastName;

    public String locationName;
    @SerializedName("DOB")
    public String dob;

    @SerializedName("qb_id")
    public String callingId;

    @SerializedName("speciality_id")
    public String specialityId;

    @SerializedName("user_role")
    public String userRole;

    @Override
    public Provider clone() {
        try {
            // Object.clone copies each field by reference, and the catch cannot run while the
            // class implements Cloneable.
            return (Provider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Uses name when TextUtils.isTextValid accepts it; otherwise ProviderUtil builds one from
        // title, first, middle and last name and suffix.
        return TextUtils.isTextValid(name) ? name : ProviderUtil.getFullName(title, firstName, mname, lastName, suffix);
    }

    public boolean isUserOwner() {
        // True only when userRole matches the text owner under TextUtils.areTwoStringEqual.
        return TextUtils.areTwoStringEqual(userRole, "owner");
    }
}
