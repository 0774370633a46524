/*
 * Holds one practice as Gson parses it from JSON, with snake_case keys mapped through
 * SerializedName and its locations nested as PracticeLocationData entries. PracticeListModel keeps
 * these objects, and PracticeListFragment renders them and stores the user's choice in isChecked.
 */
package org.lanvalio.chaaps.fragments.provider.practice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PracticeData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @SerializedName("contact_email")
    public String contactEmail;
    @SerializedName("practice_type_id")
    public String practiceTypeId;
    @SerializedName("contact_person")
    public String contactPerson;
    @SerializedName("contact_phone")
    public String contactPhone;
    @SerializedName("is_dental")
    public boolean isDentalEnable;
    @SerializedName("nuance_app_name")
    public String nuanceAppName;
    @SerializedName("nuance_org_token")
    public String nuanceOrgToken;
    @SerializedName("nuance_org_id")
    public String nuanceOrgId;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by")
    public String updatedBy;
    public String id;
    public String slug;
    public String name;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String country;
    public String zip;
    public String npi;
    public String specialty;
    public String phone;
    @SerializedName("tax_id")
    public String taxId;
    public String updated;
    public String created;
    @SerializedName("locations")
    public ArrayList<PracticeLocationData> practicesLocations = new ArrayList<>();
    /**
     * transient keeps the selection flag out of Java serialization and, by Gson's default, out of
     * JSON.
     */
    public transient boolean isChecked;

    @Override
    public PracticeData clone() {
        try {
            // Object.clone makes a shallow copy, so the copy shares the original's locations list
            // and location objects.
            return (PracticeData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Appending "" turns a null name into the text "null" instead of returning a null
        // reference.
        return name + "";
    }
}
