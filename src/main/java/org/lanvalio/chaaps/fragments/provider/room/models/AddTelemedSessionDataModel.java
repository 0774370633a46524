/*
 * Keeps the draft of a telemedicine session being created or edited in one singleton: title, date,
 * patient, owning provider, internal and external guests, and patient contacts with per-channel
 * selection flags. populateModelForEdit fills it from a session item, the add, remove and checkbox
 * methods change it as the user edits, and getContacts turns the selected contacts into JSON.
 * Almost every method works on getInstance() instead of this, so calls on any reference edit the
 * same draft. The constructor registers no clear listener, so the draft is dropped only when
 * onClearData is called, after which getInstance builds an empty one.
 */
package org.lanvalio.chaaps.fragments.provider.room.models;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMParticipants;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMProvider;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;

public class AddTelemedSessionDataModel implements ClearAllModelsListener {

    private static AddTelemedSessionDataModel instance = null;
    private AddTelemedSessionDataModel() {
    }

    private ArrayList<TeleMProvider> internalGuestList = new ArrayList<>();
    private ArrayList<TeleMParticipants> externalGuestList = new ArrayList<>();

    private ArrayList<PatientContactsModel.PatientContact> patientContacts;
    public Patient patient;
    public Provider telemedProvider;
    public String title, description, date, inviteTempEmail, phone, id;

    /**
     * Reads this object's field directly, unlike its sibling getters. When the list check fails, a
     * new list that is not stored is returned, so anything added to it is lost.
     */
    public ArrayList<TeleMProvider> getInternalGuestList() {
        return ListUtil.isValidArrayList(internalGuestList) ? internalGuestList : new ArrayList<>();
    }

    public ArrayList<TeleMParticipants> getExternalGuestList() {
        return ListUtil.isValidArrayList(getInstance().externalGuestList) ? getInstance().externalGuestList : new ArrayList<>();
    }

    public boolean isValidInternalGuestList() {
        return ListUtil.isValidList(getInstance().internalGuestList);
    }

    public boolean isValidExternalGuestList() {
        return ListUtil.isValidList(getInstance().externalGuestList);
    }

    public static AddTelemedSessionDataModel getInstance() {
        if (instance == null) {
            instance = new AddTelemedSessionDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Removes every internal guest whose id equals the given id, ignoring case. A provider whose
     * id fails the text check removes nothing.
     */
    public void removeInternalGuest(TeleMProvider provider) {
        if (provider != null && ListUtil.isValidList(getInstance().internalGuestList)) {
            getInstance().internalGuestList.removeIf(tp -> TextUtils.isValidValues(provider.id) && TextUtils.areTwoStringEqualIgnoreCase(provider.id, tp.id));
        }
    }

    /**
     * Matching uses TeleMParticipants.equals, so every entry equal to the given one is removed.
     */
    public void removeExternalGuest(TeleMParticipants provider) {
        if (provider != null && ListUtil.isValidList(getInstance().externalGuestList)) {
            getInstance().externalGuestList.removeIf(tp -> provider.equals(tp));
        }
    }

    /**
     * Inserts at index 0, so the most recently added guest comes first.
     */
    public void addExternalGuest(String name, String email) {
        initExternalList();
        getInstance().externalGuestList.add(0, new TeleMParticipants(name, email));
    }

    private void initExternalList() {
        if (getInstance().externalGuestList == null) {
            getInstance().externalGuestList = new ArrayList<>();
        }
    }

    /**
     * The list is created even when the selection is null, but only a non-null selection adds a
     * guest, at the front.
     */
    public void addInternalGuest(AutoCompleteObject autoCompleteObject) {
        initInternalList();
        if (autoCompleteObject != null) {
            getInstance().internalGuestList.add(0, new TeleMProvider(autoCompleteObject.id, autoCompleteObject.name, autoCompleteObject.phone, autoCompleteObject.email));
        }
    }

    private void initInternalList() {
        if (getInstance().internalGuestList == null) {
            getInstance().internalGuestList = new ArrayList<>();
        }
    }

    /**
     * Copies a stored session into the draft for editing, and the date is reformatted for display.
     * Patient, providers and participants are cloned, but patient contacts are the item's own
     * objects: their selection flags are set here and later edits change them too. Every list is
     * appended to without being cleared first. For example, a contact with an email but no phone
     * comes out email-selected and cell-unselected.
     */
    public void populateModelForEdit(TeleMItemModel item) {
        if (item == null)
            return;

        getInstance().id = item.getId();
        getInstance().title = item.getTitle();
        getInstance().description = item.getDescription();
        getInstance().date = DateTimeUtil.getDisplayDateTimeFAMPM(item.getDatetime());

        if (item.patient != null) {
            getInstance().patient = item.patient.clone();
        }

        // The owning provider is built only when the helper accepts both the name and the id.
        // Otherwise any earlier telemedProvider is kept.
        if (TextUtils.isValidValues(item.getUserName(), item.getUserId())) {
            getInstance().telemedProvider = new Provider();
            getInstance().telemedProvider.id = item.getUserId();
            getInstance().telemedProvider.name = item.getUserName();
        }

        if (ListUtil.isValidArrayList(item.providers)) {
            initInternalList();
            for (TeleMProvider provider : item.providers) {
                getInstance().internalGuestList.add(provider.clone());
            }
        }

        if (ListUtil.isValidArrayList(item.patientContacts)) {
            initPatContacts();
            for (PatientContactsModel.PatientContact patientContact : item.patientContacts) {
                patientContact.emailSelected = TextUtils.isValidValues(patientContact.email);
                patientContact.cellSelected = TextUtils.isValidValues(patientContact.phone);
                getInstance().patientContacts.add(patientContact);

            }
        }

        if (ListUtil.isValidArrayList(item.participants)) {
            initExternalList();
            for (TeleMParticipants participant : item.participants) {
                getInstance().externalGuestList.add(participant.clone());
            }
        }
    }

    public boolean isValidPatContacts() {
        return ListUtil.isValidList(getInstance().patientContacts);
    }

    /**
     * The patient contact list must be created before this is called. Contacts with neither
     * channel selected are skipped, and phone and email are written only for the channel that is
     * selected. For example, a contact selected only by cell gives id, type, name and a plain
     * phone number. A failure while writing is logged and the partly filled object is still added.
     */
    public JSONArray getContacts() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < getInstance().patientContacts.size(); i++) {
            PatientContactsModel.PatientContact contactsIn = getInstance().patientContacts.get(i);
            if (!(contactsIn.cellSelected || contactsIn.emailSelected)) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", contactsIn.id);
                jsonObject.put("type", contactsIn.type);
                jsonObject.put("name", contactsIn.name);
                if (contactsIn.cellSelected) {
                    jsonObject.put("phone", Util.getPlanPhoneNumber(contactsIn.phone));
                }
                if (contactsIn.emailSelected) {
                    jsonObject.put("email", contactsIn.email);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * The view must be a CheckBox whose tag is a PatientContact. After the limit check the flag
     * for the clicked channel is set, and the box is then reset from the stored flag so it matches
     * the model.
     */
    public void addPatContacts(boolean emailType, View view) {
        initPatContacts();
        CheckBox checkBox = ((CheckBox) view);
        PatientContactsModel.PatientContact patientContact = (PatientContactsModel.PatientContact) checkBox.getTag();
        // The limit only applies when exactly two contacts already have a selection and the box is
        // being ticked. For example, with A email-selected and B cell-selected, ticking A's cell
        // box is allowed, but ticking C's email box unticks it.
        if (checkBox.isChecked() && getInstance().patientContacts.stream().filter(contactsOut -> contactsOut.cellSelected || contactsOut.emailSelected).count() == 2) {
            // At most two contacts may be selected; a third one is rejected
            if (!getInstance().patientContacts.stream().filter(contactsOut -> contactsOut.cellSelected || contactsOut.emailSelected)
                    .anyMatch(contact -> TextUtils.areTwoStringEqual(contact.id, patientContact.id))) {
                checkBox.setChecked(false);
                return;
            }
        }
        patientContact.setChecked(emailType, checkBox.isChecked());
        checkBox.setChecked(patientContact.getChecked(emailType));
    }

    public void resetPatContacts() {
        if (getInstance().patientContacts == null) {
            return;
        }
        getInstance().patientContacts.clear();
    }

    private void initPatContacts() {
        if (getInstance().patientContacts == null) {
            getInstance().patientContacts = new ArrayList<>();
        }
    }

    public ArrayList<PatientContactsModel.PatientContact> getPatContacts() {
        initPatContacts();
        return getInstance().patientContacts;
    }

    public void clearExternalGuestList() {
        getInstance().externalGuestList = new ArrayList<>();
    }

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getDateTime() {
        return TextUtils.getValidText(date);
    }

    public String getInviteTempEmail() {
        return TextUtils.getValidText(inviteTempEmail);
    }

    /**
     * Checks only whether a contact with the same id is in the list; the selection flags are not
     * read.
     */
    public boolean isContactChecked(PatientContactsModel.PatientContact patientContact) {
        if (!getInstance().isValidPatContacts() || patientContact == null) {
            return false;
        }
        return getInstance().patientContacts.stream().anyMatch(contact -> patientContact.equals(contact));
    }

    /**
     * Adds to the existing contacts rather than replacing them.
     */
    public void setPatientContacts(ArrayList<PatientContactsModel.PatientContact> patientContacts) {
        initPatContacts();
        getInstance().patientContacts.addAll(patientContacts);
    }

    /**
     * A null or empty API list leaves the current contacts unchanged. Otherwise each current
     * contact's email, phone and selection flags are copied onto the first API contact with the
     * same id. The list is then replaced by the API list, so the API decides which contacts exist
     * and in what order, while local edits carry over by id.
     */
    public void updatePatContactsApi(ArrayList<PatientContactsModel.PatientContact> data) {
        if (!ListUtil.isValidList(data)) {
            return;
        }

        initPatContacts();
        for (PatientContactsModel.PatientContact contact: getInstance().patientContacts) {
            List<PatientContactsModel.PatientContact> tempList = data.stream().filter(apiContact -> apiContact.equals(contact)).collect(Collectors.toList());
            if (ListUtil.isValidList(tempList)) {
                tempList.get(0).email = TextUtils.getValidText(contact.email);
                tempList.get(0).phone = TextUtils.getValidText(contact.phone);
                tempList.get(0).emailSelected = TextUtils.isValidValues(contact.email);
                tempList.get(0).cellSelected = TextUtils.isValidValues(contact.phone);
            }
        }
        getInstance().patientContacts.clear();
        getInstance().patientContacts.addAll(data);
    }
}
