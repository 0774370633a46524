/*
 * Provides patient search helpers: parsing a patient search response into autocomplete
 * suggestions, wiring a patient autocomplete field, and loading one patient's contacts. The single
 * shared instance keeps the last listener given to loadPatContacts, and patContactsCallBack fires
 * it once the response is stored in the shared PatientContactsModel.
 */
package org.lanvalio.chaaps.util.providerSearchUtil;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;

public class PatientSearchUtil {

    private PatientSearchUtil() {

    }

    /**
     * Returns the one instance created eagerly when the class is initialised, so the stored
     * contacts listener is shared by all callers.
     */
    public static PatientSearchUtil getInstance() {
        return instance;
    }

    private static PatientSearchUtil instance = new PatientSearchUtil();

    /**
     * Holds only the most recent loadPatContacts listener; a second load before the first response
     * arrives replaces it, so the first response notifies the newer listener.
     */
    private OnDoneListener mLoadContactsListener;


    /**
     * Each element of the parsed array is passed as its JSON text to getAutoCompletePtObj; any
     * exception, including a null array, is logged and the list built so far is returned, so bad
     * input yields a partial or empty list rather than an error.
     */
    public static ArrayList<AutoCompleteObject> getPatientSearchSuggestionList(String result) {
        ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();
        try {
            JSONArray responseArray = GsonUtil.getData(result);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject objProvider = responseArray.getJSONObject(i);
                suggestionList.add(AutoCompleteObject.getAutoCompletePtObj(objProvider.toString()));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestionList;

    }


    /**
     * Returns silently when ao or autoTvPatient is null; the AQuery context must be a
     * FragmentActivity, or the cast throws.
     */
    public static void setPatientSearchAutoComplete(AQuery ao, int autoCompleteId, AutoCompleteTextView autoTvPatient, final ArrayList<Patient> patients, final PatientSearchListener patientSearchListener) {
        if (ao == null || autoTvPatient == null) {
            return;
        }
        final FragmentActivity activity = (FragmentActivity) ao.getContext();
        AutoCompleteAdapterUtil autoCompleteService = new AutoCompleteAdapterUtil();
        autoCompleteService.setParams(activity, ao, String.format(AppUrls.searchProviderPatientUrl(), AppData.getUserToken()), autoCompleteId, (data, listener) ->
                listener.setRequiredData(getPatientSearchSuggestionList(data)));
        autoTvPatient.setAdapter(autoCompleteService.getAutocompleteAdapter());
        autoTvPatient.setOnItemClickListener((parent, view, position, id) -> {
            AutoCompleteObject obj = (AutoCompleteObject) parent.getItemAtPosition(position);
            Patient patient = (Patient) obj.itemData;
            autoTvPatient.setText("");
            // A picked patient is added as a clone at index 0 of the caller's own list, which is
            // then passed to the listener; when getObjByKV finds an entry with the same "pid", the
            // list is left unchanged and only a toast is shown.
            if (DataUtil.getObjByKV(patients, "pid", patient.pid) == null) {
                patients.add(0, patient.clone());
                patientSearchListener.onSearchCallback(patients);
            } else {
                ToastUtil.getInstance().showToastMsg(activity, "Patient already added");
            }

        });
    }

    public void loadPatContacts(FragmentActivity context, String patId, boolean isDialogShow, OnDoneListener onDoneListener) {
        this.mLoadContactsListener = onDoneListener;
        String url = String.format(AppUrls.patContactsUrl(), AppData.getUserToken(), patId);
        // The handler is named by the string "patContactsCallBack", so renaming that method means
        // changing this string too.
        ServiceCallBack callBack = new ServiceCallBack(this, "patContactsCallBack");
        new BaseService(context).get(url, callBack, PatientContactsModel.getInstance(), isDialogShow);
    }

    public void patContactsCallBack(Object TClass, Object responseData) {
        // responseData is cast to PatientContactsModel and copied into the shared model before the
        // listener runs, so listeners can read the contacts from
        // PatientContactsModel.getInstance().
        PatientContactsModel.getInstance().setList((PatientContactsModel) responseData);
        if (mLoadContactsListener != null) {
            this.mLoadContactsListener.performDone();
        }
    }


}
