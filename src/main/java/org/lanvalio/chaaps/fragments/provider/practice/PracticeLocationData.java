/*
 * Holds one practice location that Gson parses as an entry of PracticeData's locations, with
 * snake_case keys mapped to fields through SerializedName. It can be serialized and copied, and
 * toString gives its name alone.
 */
package org.lanvalio.chaaps.fragments.provider.practice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PracticeLocationData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String slug;
    public String name;
    public String address1;
    @SerializedName("contact_email")
    public String contactEmail;
    public String city;
    @SerializedName("contact_person")
    public String contactPerson;
    @SerializedName("country_code")
    public String countryCode;
    public String zip;
    @SerializedName("contact_phone")
    public String contactPhone;
    public String npi;
    @SerializedName("attn")
    public String attn;
    @SerializedName("pos_code")
    public String postCode;


    public String phone;
    public String specialty;
    @SerializedName("tax_id")
    public String taxId;
    public String updated;
    public String created;
    @SerializedName("email")
    public String email;

    @SerializedName("primary_business_entity")
    public String primaryBusinessEntity;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("practice_type_id")
    public String practiceTypeId;
    public String address2;

    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("tax_id_type")
    public String taxIdType;
    @SerializedName("updated_by")
    public String updatedBy;
    public String state;
    public String country;
    @SerializedName("clia")
    public String clia;
    @SerializedName("accepts_assignment")
    public boolean acceptsAssignment;
    @SerializedName("fax")
    public String fax;

    @SerializedName("federal_ein")
    public String federalEin;

    @SerializedName("website")
    public String website;

    @Override
    public PracticeLocationData clone() {
        try {
            // The copy is shallow, but every field is a String or a boolean, so assigning a field
            // on the copy leaves the original unchanged.
            return (PracticeLocationData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Returns name as is, so a location without a name gives null, unlike PracticeData, whose
        // toString gives "null".
        return name;
    }
}
