/*
 * Describes one telemedicine session as parsed by Gson from the server, with serialized names
 * mapping the underscore keys. Its getters return text through the null-safe helper, and the item
 * can be Java-serialized. Besides raw fields it builds the dashed visit key and a one-line patient
 * summary.
 */
package org.lanvalio.chaaps.fragments.provider.room.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.openVidu.models.TeleMParticipants;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMProvider;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;

public class TeleMItemModel implements Serializable {

    //region Parent Model Variables
    public String created;
    public String description;
    public String id;
    @SerializedName("is_deleted")
    public Boolean isDeleted;
    public String status;
    public String title;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("vezo_id")
    public String vezoId;
    @SerializedName("visit_url")
    public String visitUrl;
    @SerializedName("created_by")
    public String createdBy;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("practice_id")
    public String practiceId;
    public String datetime;
    public String uuid;
    public String pid;

    @SerializedName("providers")
    public ArrayList<TeleMProvider> providers;

    @SerializedName("patient")
    public Patient patient;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("participants")
    public ArrayList<TeleMParticipants> participants;


    @SerializedName("patient_contacts")
    public ArrayList<PatientContactsModel.PatientContact> patientContacts;
    //endregion

    public TeleMItemModel() {
    }

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getDescription() {
        return TextUtils.getValidText(description);
    }

    public String getDatetime() {
        return TextUtils.getValidText(datetime);
    }

    public String getStatus() {
        return TextUtils.getValidText(status);
    }

    public String getVisitKey() {
        return TextUtils.getValidText(visitKey);
    }

    public String getVezoId() {
        return TextUtils.getValidText(vezoId);
    }

    public String getUUID() {
        return TextUtils.getValidText(uuid);
    }

    /**
     * Only a 10-character key with no dash is changed. The first dash goes after 3 characters; the
     * string is then 11 long, so the second goes at index 8. For example, "abcdefghij" becomes
     * "abc-defg-hij", a 3-4-3 grouping. Every other key is returned as it is.
     */
    public String getVisitKeyWithDash() {
        String visitIDDash = TextUtils.getValidText(visitKey);
        if (!visitIDDash.contains("-")) {
            if (visitIDDash.length() == 10) {
                try {
                    StringBuilder modifyVisitId = new StringBuilder(visitIDDash);
                    modifyVisitId.insert(3, "-");
                    modifyVisitId.insert(modifyVisitId.length() - 3, "-");
                    return modifyVisitId.toString();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return visitIDDash;
    }

    public String getUserName() {
        return TextUtils.getValidText(userName);
    }

    public String getUserId() {
        return TextUtils.getValidText(userId);
    }

    public String getVisitUrl() {
        return TextUtils.getValidText(visitUrl);
    }

    public String getId() {
        return TextUtils.getValidText(id);
    }

    /**
     * Starts from the patient's name, then adds the separator and the upper-cased first letter of
     * the gender, then the separator and the display date of birth, each only when present. For
     * example, a male patient named Sam with no birth date gives "Sam" followed by the separator,
     * a space and "M". Without a patient the result is an empty string.
     */
    public String getPatientDetail() {
        String detailString = "";
        if (isValidPatient()) {
            detailString = patient.name;
            if (TextUtils.isValidValues(patient.gender)) {
                detailString += Constants.COMMA + " " + ("" + patient.gender.charAt(0)).toUpperCase();
            }
            if (TextUtils.isValidValues(patient.DOB)) {
                detailString += Constants.COMMA + " " + DateTimeUtil.getDisplayDateF(patient.DOB);
            }
        }
        return detailString;
    }

    //region Validation Helper
    public boolean isValidPatient() {
        return patient != null;
    }
    //endregion
}
