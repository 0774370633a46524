/*
 * Holds the fetched patient contact list as a replaceable singleton and defines the contact type
 * that the telemedicine draft selects by email or phone. Contacts are identified only by id. Their
 * selection flags are transient, so they stay on the device and are left out of Gson output.
 */
package org.lanvalio.chaaps.fragments.provider.room.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class PatientContactsModel implements ClearAllModelsListener {
    private static PatientContactsModel _obj = null;

    public Response response = new Response();

    public static PatientContactsModel getInstance() {
        if (_obj == null) {
            _obj = new PatientContactsModel();
        }
        return _obj;
    }

    /**
     * The swapped-in instance becomes what every getter reads. The app-wide clear nulls it again.
     */
    public void setList(PatientContactsModel value) {
        _obj = value;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<PatientContact> data;
    }

    public PatientContactsModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Gives an empty list that is not stored when the reply has no valid data, so callers never
     * get null.
     */
    public ArrayList<PatientContact> getData() {
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    /**
     * Serializes each fetched contact through the Gson helper. The reply's data list must exist
     * before this is called.
     */
    public JSONArray getContacts() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (PatientContact contactsIn : getInstance().response.data) {
            jsonArray.put(GsonUtil.getJSONObj(contactsIn));
        }
        return jsonArray;
    }

    //region Top Level Validation
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }
    //endregion

    public static class PatientContact {
        public String id;
        public String type;
        public String name;

        public String phone;
        /**
         * Transient, so Gson neither writes it nor reads it; it records whether the phone channel
         * is chosen.
         */
        public transient boolean cellSelected;

        public String email;
        public transient boolean emailSelected;

        public boolean getChecked(boolean emailType) {
            return emailType ? emailSelected : cellSelected;
        }

        /**
         * Two contacts are equal when their ids compare equal. Name, phone, email and flags are
         * ignored, which is how lookups in the draft model match API contacts.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PatientContact that = (PatientContact) o;
            return TextUtils.areTwoStringEqual(id, that.id);
        }

        @Override
        public int hashCode() {
            // Hashes only the normalised id, in line with equals comparing only id.
            return Objects.hash(TextUtils.getValidText(id));
        }

        public void setChecked(boolean emailType, boolean checked) {
            if (emailType) {
                this.emailSelected = checked;
            } else {
                this.cellSelected = checked;
            }
        }
    }
}
