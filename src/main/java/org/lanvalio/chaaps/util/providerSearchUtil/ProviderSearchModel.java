/*
 * Holds one provider chosen in the provider search (id, name, specialty, and optionally phone, fax
 * and specialty id) and converts it to and from the app's other shapes. Static factories build it
 * from an AutoCompleteObject or from a HashMap keyed by AutoCompleteUtil constants. getProvider
 * and setSearchProviderData produce a models.Provider that carries only id, name and specialty.
 * Each converter that takes an object returns null when that object is null.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

import java.util.HashMap;

import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;

/**
 * this model is used to interact with filter option
 * used for provider search
 * mProviderId - to save provider id
 * mProviderName - name of provider
 * mProviderSpecialty - specialty
 */

public class ProviderSearchModel {
    private String mProviderId;
    private String mProviderName;
    private String mProviderSpecialty;
    /**
     * Phone, fax and specialty id are filled only by the six-argument constructor,
     * setProviderDataWithPhoneFax or the setters; the three-argument constructor leaves them null.
     */
    private String mProviderPhone;
    private String mProviderFax;
    private String mProviderSpecialtyID;

    public ProviderSearchModel() {
    }


    /**
     * constructor - Search Provider Constructor
     *
     * @param id
     * @param name
     * @param specialty
     */

    public ProviderSearchModel(String id, String name, String specialty) {
        mProviderId = id;
        mProviderName = name;
        mProviderSpecialty = specialty;
    }


    @Override
    public String toString() {
        // Returns the name through TextUtils.getValidText, so any widget that renders items with
        // toString shows the provider name.
        return TextUtils.getValidText(mProviderName);
    }

    /**
     * Constructor to add details
     *
     * @param id
     * @param name
     * @param specialty
     * @param phone
     * @param fax
     */
    public ProviderSearchModel(String id, String name, String specialty, String phone, String fax, String provider_speciality_id) {
        mProviderId = id;
        mProviderName = name;
        mProviderSpecialty = specialty;
        mProviderPhone = phone;
        mProviderFax = fax;
        mProviderSpecialtyID = provider_speciality_id;
    }

    public String getProviderId() {
        // Concatenating with "" turns a null id into the text "null" rather than returning null.
        // The name, phone and fax getters behave the same way, while the two specialty getters go
        // through TextUtils.getValidText instead.
        return "" + mProviderId;
    }

    public void setProviderId(String id) {
        this.mProviderId = id;
    }

    public String getProviderName() {
        return "" + mProviderName;
    }

    public void setProviderName(String name) {
        this.mProviderName = name;
    }

    public void setProviderPhone(String mProviderPhone) {
        this.mProviderPhone = mProviderPhone;
    }

    public void setProviderFax(String mProviderFax) {
        this.mProviderFax = mProviderFax;
    }

    public String getProviderSpecialty() {
        return TextUtils.getValidText(mProviderSpecialty);
    }

    public String getProviderSpecialtyID() {
        return TextUtils.getValidText(mProviderSpecialtyID);
    }

    public String getProviderPhone() {
        return "" + mProviderPhone;
    }

    public String getProviderFax() {
        return "" + mProviderFax;
    }

    public void setProviderSpecialty(String specialty) {
        this.mProviderSpecialty = specialty;
    }

    public void setProviderSpecialtyId(String mProviderSpecialtyID) {
        this.mProviderSpecialtyID = mProviderSpecialtyID;
    }

    /**
     * Package-private. It copies only id, name and speciality, so phone and fax later read back as
     * "null".
     */
    static ProviderSearchModel setProviderData(AutoCompleteObject dataObject) {
        if (dataObject != null) {
            return new ProviderSearchModel(dataObject.id, dataObject.name, dataObject.speciality);
        }
        return null;
    }

    /**
     * provider model with phone and fax number
     *
     * @param parentMap
     * @return
     */
    public static ProviderSearchModel setProviderDataWithPhoneFax(HashMap<String, Object> parentMap) {
        if (parentMap != null) {
            // Each value is cast to String. A missing key gives a null field, while a non-String
            // value under any of the six keys throws ClassCastException.
            String name = (String) parentMap.get(AutoCompleteUtil.NAME);
            String speciality = (String) parentMap.get(AutoCompleteUtil.SPECIALITY);
            String id = (String) parentMap.get(AutoCompleteUtil.ID);
            String phone = (String) parentMap.get(AutoCompleteUtil.PHONE);
            String fax = (String) parentMap.get(AutoCompleteUtil.FAX);
            String speciality_id = (String) parentMap.get(AutoCompleteUtil.SPECIALITY_ID);
            return new ProviderSearchModel(id, name, speciality, phone, fax, speciality_id);
        }
        return null;
    }

    public static org.lanvalio.chaaps.models.Provider setSearchProviderData(AutoCompleteObject dataObject) {
        if (dataObject != null) {
            // Copies only name, specialty and id from the auto-complete entry straight into a new
            // models.Provider, without building a ProviderSearchModel first.
            org.lanvalio.chaaps.models.Provider requireProvider = new org.lanvalio.chaaps.models.Provider();
            requireProvider.name = dataObject.name;
            requireProvider.specialty = dataObject.speciality;
            requireProvider.id = dataObject.id;

            return requireProvider;
        }
        return null;
    }


    private static ProviderSearchModel getFromOldProvider(String id, String name, String specialty) {
        return new ProviderSearchModel(id, name, specialty);
    }

    /**
     * to get old provider format from new ui format
     *
     * @param model
     * @return
     */
    public static org.lanvalio.chaaps.models.Provider getProvider(ProviderSearchModel model) {
        if (model != null) {
            org.lanvalio.chaaps.models.Provider provider = new org.lanvalio.chaaps.models.Provider();
            // Reads the fields directly instead of through the getters, so a null id or name stays
            // null here instead of becoming "null".
            provider.name = model.mProviderName;
            provider.specialty = model.mProviderSpecialty;
            provider.id = model.mProviderId;
            return provider;
        }
        return null;
    }
}
