/*
 * Lets a provider start an instant telemedicine session, which can be tied to a patient chosen
 * from a search box. onCreate resets the shared chat, selected-patient and patient-contacts
 * singletons, so no earlier choice carries into this screen. The autocomplete item listener stores
 * the picked patient in AddTelemedSessionDataModel and asks PatientSearchUtil to load that
 * patient's contacts. Pressing start builds a JSON request from that singleton, the selected room
 * and the app user, and sends it through TeleMService. saveTeleMedCallback then either closes this
 * screen and starts the call, or shows the server's message.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.fragments.provider.room.models.AddSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.AddTelemedSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel;
import org.lanvalio.chaaps.fragments.provider.room.services.TeleMService;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.providerSearchUtil.AutoCompleteAdapterUtil;
import org.lanvalio.chaaps.util.providerSearchUtil.PatientSearchUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class InstantSessionFragment extends BaseFragment {

    private final String TAG = TagUtil.getTag(this);
    /**
     * Patient search box; it is hidden while a chosen patient's panel is shown and shown again
     * when that patient is removed.
     */
    protected AutoCompleteTextView autoTvPatient;

    public static InstantSessionFragment getInstance() {
        return new InstantSessionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears state left by an earlier session so that performSaveService only sees a patient
        // and contacts chosen on this screen.
        ChatUtil.getInstance().clearChat();
        AddTelemedSessionDataModel.getInstance().patient = null;
        PatientContactsModel.getInstance().onClearData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instant, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Builds the autocomplete on mtvPatient with a hint; setPatientSearchLayout then attaches
        // its adapter and item listener.
        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", false);
        setPatientSearchLayout();
        mAQuery.id(R.id.cancel_btn).clicked(view1 -> popupBack());
        mAQuery.id(R.id.start_btn).clicked(view1 -> performSaveService());

    }

    /**
     * Builds the save-session body. The title is the server time text, and when a patient is
     * selected it is prefixed with that patient's name and a space, for example name "A B" gives
     * "A B " + time. The pid and contacts are only added with a patient, and vezo_id only with a
     * selected room.
     */
    private void performSaveService() {
        JSONObject jsonObject = new JSONObject();
        try {
            String name = DateTimeUtil.getServerCurrentDateTimeAMPM();
            jsonObject.put("datetime", DateTimeUtil.getCurrentDateTimeSS());
            if (AddTelemedSessionDataModel.getInstance().patient != null) {
                name = AddTelemedSessionDataModel.getInstance().patient.getPatientName() + " " + name;
                jsonObject.put("pid", AddTelemedSessionDataModel.getInstance().patient.pid);
                // Contacts are sent only when PatientContactsModel reports valid data, so the
                // request can go out without them.
                if(PatientContactsModel.getInstance().isValidData())
                    jsonObject.put("patient_contacts", PatientContactsModel.getInstance().getContacts());
            }
            jsonObject.put("title", name);
            if (RoomDataModel.getInstance().isValidSelectedRoom())
                jsonObject.put("vezo_id", RoomDataModel.getInstance().selectedRoom.vezoId);
            jsonObject.put("user_id", AppData.getInstance().getAppUserId());
            jsonObject.put("user_name", AppData.getInstance().getCurrentUserFullName());
            jsonObject.put("participant_added", false);

        } catch (Exception e) {
            Logger.logException(e);
        }
        new TeleMService(getAct()).saveSession(jsonObject, new ServiceCallBack(this, "saveTeleMedCallback"), true);
    }

    /**
     * The string given to ServiceCallBack in performSaveService matches this method's name. The
     * result is copied into the AddSessionDataModel singleton. Success needs both a valid response
     * code and valid data. On success it shows a full-screen loader, pops this screen, then starts
     * the call. On failure it shows the server's message as a toast.
     */
    public void saveTeleMedCallback(Object url, Object object) {
        AddSessionDataModel.getInstance().setList((AddSessionDataModel) object);
        if (ServiceUtil.isValidCode(AddSessionDataModel.getInstance().response.code) && AddSessionDataModel.getInstance().isValidData()) {
            ServiceProgressDialog.showFullScreenLoading(getAct(), "Establishing a secure connection, please stay with us");
            popupBack();
            AddSessionDataModel.getInstance().setDataAndStartCall(getAct());
        } else {
            showToast(AddSessionDataModel.getInstance().response.message);
        }
    }

    /**
     * The search URL is formatted with the user token. The adapter's filter turns each typed
     * constraint into suggestions via PatientSearchUtil.
     */
    private void setPatientSearchLayout() {
        AutoCompleteAdapterUtil<Patient> autoCompleteAdapterUtil = new AutoCompleteAdapterUtil<>();
        String url = AppUrls.searchProviderPatientUrl();
        url = String.format(url, AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvPatient, (constraint, dataListener) -> dataListener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(constraint)));
        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoTvPatient, autocompleteObject -> {
            Patient selectedPatient = (Patient) autocompleteObject.itemData;
            // populateSelectedPatient reads DOB, so the search result's dob is copied into it
            // first.
            selectedPatient.DOB = selectedPatient.dob;
            AddTelemedSessionDataModel.getInstance().patient = selectedPatient;
            autoTvPatient.setText("");
            populateSelectedPatient(selectedPatient);
            KeyBoardUtil.hideKeyboard(autoTvPatient);
            PatientSearchUtil.getInstance().loadPatContacts(getAct(), selectedPatient.pid, false, null);
        });
    }

    /**
     * For a non-null patient, shows the selected-patient panel instead of the search box. The name
     * falls back to fname and lname joined and trimmed, so a null fname with lname "Smith" shows
     * "Smith". If neither the name nor either part is valid, the name text is left unchanged.
     */
    private void populateSelectedPatient(Patient selectedPatient) {
        if (selectedPatient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            if (TextUtils.isTextValid(selectedPatient.name)) {
                mAQuery.id(R.id.tvSearchedPatientName).text(selectedPatient.name);
            } else if (TextUtils.isAnyValidValues(selectedPatient.fname, selectedPatient.lname)) {
                mAQuery.id(R.id.tvSearchedPatientName).text(((selectedPatient.fname != null ? selectedPatient.fname : "") + " " + (selectedPatient.lname != null ? selectedPatient.lname : "")).trim());
            }

            String gender = (selectedPatient.gender != null && !selectedPatient.gender.isEmpty()) ? selectedPatient.gender : "";
            // With a DOB, the details read gender, the date converted from yyyy-MM-dd to
            // MM/dd/yyyy, and the age in parentheses, for example "Male, 05/02/1990 (age)".
            // Without a gender the leading "Male, " is dropped. Without a DOB the details are only
            // the gender, which may be empty.
            String dobTxt = TextUtils.isValidValues(selectedPatient.DOB) ? ((gender.isEmpty() ? Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", selectedPatient.DOB) : (gender + ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", selectedPatient.DOB))) + " (" + DateTimeUtil.getAgeFromDob(selectedPatient.DOB, "yyyy-MM-dd") + ")") : gender;

            mAQuery.id(R.id.tvSearchedPatientDetails).text(dobTxt);
            mAQuery.id(R.id.imgRemovePatient).clicked(view -> resetPatientAutoTv());
            BaseService.downloadImageWithVolley(Util.getPatientImgUrl(selectedPatient.pid), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Undoes a selection: the search box returns and the request no longer carries a pid or
     * contacts.
     */
    private void resetPatientAutoTv() {
        mAQuery.id(R.id.selectedPatientPanel).gone();
        mAQuery.id(R.id.mtvPatient).visible();
        AddTelemedSessionDataModel.getInstance().patient = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, false);
        setTitleBarBelowText(AppHint.STATE_INSTANT_SESSION_TITLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard that may still be open from the search box when the view goes
        // away.
        KeyBoardUtil.hideKeyboard(autoTvPatient);
    }
}
