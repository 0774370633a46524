/*
 * Runs a manual CCM or RPM billing timer for a chosen patient and posts the elapsed seconds to the
 * server when it stops. handleBilling shows the billing icon and opens a dialog where the user
 * searches a patient and picks CCM or RPM; Save starts a one-second timer and Cancel stops it. A
 * TimerTask updates the elapsed time, formats it for a CallTimeListener and keeps the total in
 * seconds. stopBillTimer logs the total through logBilling before resetting. The selected patient,
 * the CCM/RPM choice and the timer live in one shared instance, so they persist across dialog
 * openings.
 */
package org.lanvalio.chaaps.fragments.provider.patient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.doctome.telemed.R;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.CallTimeListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.providerSearchUtil.AutoCompleteAdapterUtil;
import org.lanvalio.chaaps.util.providerSearchUtil.PatientSearchUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class BillingUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BillingUtil mInstance;
    private AQuery mAQuery;
    private FragmentActivity mFragmentAct;
    private CallTimeListener mCallTimeListener;
    private long startTime = 0;
    private long endTime = 0;
    private String mCallingTime = "";
    public long seconds = 0;
    private Timer mTimer = null;
    /**
     * Starts as CCM and keeps the last choice, so reopening the dialog preselects it and
     * logBilling picks the ccm_secs or rpm_secs key from it.
     */
    private boolean mIsCCM = true;
    private Patient mPatient;

    private BillingUtil() {
    }

    /**
     * Checks once without the lock for speed and again inside it so two threads racing on the
     * first call still build only one instance.
     */
    public static BillingUtil getInstance() {
        if (mInstance == null) {
            synchronized (BillingUtil.class) {
                if (mInstance == null)
                    mInstance = new BillingUtil();
            }
        }
        return mInstance;
    }

    public void handleBilling(final FragmentActivity fragmentAct, AQuery aQuery) {
        // The dialog is built only on click, using the activity passed here, which is stored for
        // the later log request.
        aQuery.id(R.id.billingImageView).visible().clicked(view -> showBillingDialog(fragmentAct));

    }

    private void showBillingDialog(FragmentActivity fragmentAct) {
        mFragmentAct = fragmentAct;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentAct);

        View dialogView = LayoutUtil.getLayoutInflater(fragmentAct).inflate(R.layout.start_billing_layout, null, false);
        builder.setView(dialogView);

        // Replaced on every dialog opening; populateSelectedPatient and resetPatientAutoTv act on
        // whichever dialog was opened last.
        mAQuery = new AQuery(dialogView);

        AutoCompleteTextView mtvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", false);

        // Must run after mAQuery is set, since the search helper is given mAQuery to bind the
        // field.
        setPatientSearchLayout(fragmentAct, mtvPatient);

        RadioGroup radioGroup = (RadioGroup) mAQuery.id(R.id.billing_rg).getView();
        radioGroup.check(mIsCCM ? R.id.ccmRadioButton : R.id.rpmRadioButton);

        final Dialog dialog = builder.create();
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.ccmRadioButton)
                mIsCCM = true;
            else if (checkedId == R.id.rpmRadioButton)
                mIsCCM = false;
        });

        // Cancel stops a running timer, which also posts the time so far; with no timer running it
        // only closes the dialog.
        mAQuery.id(R.id.btnCancel).clicked(view -> {
            KeyBoardUtil.hideKeyboard(mtvPatient);
            stopBillTimer();
            dialog.dismiss();
        });

        // Save starts the timer and closes the dialog; a second Save while running leaves the
        // existing timer untouched.
        mAQuery.id(R.id.btnSave).clicked(view -> {
            KeyBoardUtil.hideKeyboard(mtvPatient);
            startBillTimer();
            dialog.dismiss();

        });

        DialogUtil.show(dialog, fragmentAct);
    }

    private void setPatientSearchLayout(FragmentActivity fragmentAct, final AutoCompleteTextView mtvAutoselect) {
        final AutoCompleteAdapterUtil macUtil = new AutoCompleteAdapterUtil();
        // The status key is fixed when the dialog opens; toggling the radio afterwards changes
        // mIsCCM but not this search URL.
        String url = String.format(AppUrls.billingPatientUrl(), AppData.getUserToken(), mIsCCM ? "ccm_status" : "rpm_status");

        macUtil.setParams(fragmentAct,
                mAQuery,
                url,
                R.id.mtvPatient,
                (response, autoCompleteDataListener) -> autoCompleteDataListener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(response)));

        mtvAutoselect.setAdapter(macUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mtvAutoselect, (autoCompleteObject) -> {
            Patient patient = (Patient) autoCompleteObject.itemData;
            // Copies the lowercase dob into DOB because populateSelectedPatient reads DOB.
            patient.DOB = patient.dob;
            mPatient = patient;
            // The text is cleared since the chosen patient is shown in the separate panel, not in
            // the search field.
            mtvAutoselect.setText("");
            populateSelectedPatient(patient);
            KeyBoardUtil.hideKeyboard(mtvAutoselect);
        });
    }
    /**
     * Shows the chosen patient's panel in place of the search field; a null patient reverses this.
     * The name falls back to first plus last name when name is blank.
     */
    private void populateSelectedPatient(Patient patient) {
        if (patient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            if (TextUtils.isTextValid(patient.name))
                mAQuery.id(R.id.tvSearchedPatientName).text(patient.name);
            else if (TextUtils.isAnyValidValues(patient.fname, patient.lname))
                mAQuery.id(R.id.tvSearchedPatientName).text((TextUtils.getValidText(patient.fname) + " " + TextUtils.getValidText(patient.lname)).trim());

            // For gender "Male" and DOB "1990-05-20", details becomes "Male, 05/20/1990 (age)";
            // with no gender, the comma is dropped and the string starts at the date.
            String details = "";
            if ((patient.gender != null && !patient.gender.isEmpty()))
                details = patient.gender;

            if (TextUtils.isValidValues(patient.DOB)) {
                if (details.isEmpty()) {
                    details = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.DOB);
                } else {
                    details += ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.DOB);
                }
                details += " (" + DateTimeUtil.getAgeFromDob(patient.DOB, "yyyy-MM-dd") + ")";

            }
            mAQuery.id(R.id.tvSearchedPatientDetails).text(details);
            mAQuery.id(R.id.imgRemovePatient).clicked(view -> resetPatientAutoTv());
            BaseService.downloadImageWithVolley(Util.getPatientImgUrl(patient.pid), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Clears mPatient as well as the panel, so a timer stopped afterwards has no patient to log
     * against.
     */
    private void resetPatientAutoTv() {
        mAQuery.id(R.id.selectedPatientPanel).gone();
        mAQuery.id(R.id.mtvPatient).visible();
        mPatient = null;
    }

    public void handleStopBilling(FragmentActivity activity) {

    }

    /**
     * Returns early when a timer exists, so repeated starts never stack tasks; the first tick runs
     * immediately, then every 1000 ms on the Timer's background thread.
     */
    public void startBillTimer() {
        try {
            if (mTimer != null) {
                return;
            }
            mTimer = new Timer();
            CallTimerTask task = new CallTimerTask();
            mTimer.scheduleAtFixedRate(task, 0, 1000);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Logs before the reset because logBilling reads seconds and mIsCCM; resetting startTime to 0
     * makes the next timer count from zero again.
     */
    public void stopBillTimer() {
        if (mTimer != null) {
            logBilling();

            mTimer.cancel();
            mTimer = null;
            startTime = 0;
            endTime = 0;
            seconds = 0;
            mCallingTime = "";
        }
    }

    public void pauseBillTimer() {

    }

    private void logBilling() {
        if (DocToMeApplication.isLoggedIn()) {
            try {
                BaseService baseService = new BaseService(mFragmentAct);
                JSONObject jsonObject = new JSONObject();
                // If no patient was selected, reading pid throws, the catch below logs it, and
                // nothing is posted.
                jsonObject.put("pid", mPatient.pid);
                jsonObject.put("comments", "Sample Comments");
                jsonObject.put(mIsCCM ? "ccm_secs" : "rpm_secs", seconds);
                baseService.postWithJson(String.format(AppUrls.logBillingUrl(), AppData.getUserToken()), jsonObject,
                        new ServiceCallBack(this, "logBillingCallback"),
                        GeneralModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * logBilling names this method by string in its ServiceCallBack, so renaming it means changing
     * both places; it stores the reply in GeneralModel before checking its code.
     */
    public void logBillingCallback(Object tag, Object responseObject) {
        GeneralModel.getInstance().setList((GeneralModel) responseObject);
        if (ServiceUtil.isGeneralCodeValid()) {
            Logger.log("log billing success");
        }
    }

    /**
     * Runs on the Timer thread, so the listener is also called off the UI thread.
     */
    private class CallTimerTask extends TimerTask {
        public void run() {
            // The first tick records the start time; every later tick measures elapsed time from
            // it.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                endTime = System.currentTimeMillis();
            }
            // Despite its name, endTime holds elapsed milliseconds.
            endTime = System.currentTimeMillis() - startTime;
            String callingTime = "00:00";
            try {
                long hours = TimeUnit.MILLISECONDS.toHours(endTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(endTime) - TimeUnit.HOURS.toMinutes(hours);
                seconds = TimeUnit.MILLISECONDS.toSeconds(endTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime));
                callingTime = formatTimeWithZero(minutes) + ":" + formatTimeWithZero(seconds);
                if (hours > 0) {
                    callingTime = formatTimeWithZero(hours) + ":" + callingTime;
                }
                seconds = TimeUnit.MILLISECONDS.toSeconds(endTime);
            } catch (Exception e) {
                Logger.logException(e);
            }
            mCallingTime = callingTime;

            if (mCallTimeListener != null) {
                mCallTimeListener.setCallTime(callingTime);
            }
        }
    }

    public void setCallTimeListener(CallTimeListener callTimeListener) {
        mCallTimeListener = callTimeListener;
    }

    /**
     * Pads to two digits: 7 becomes "07", 12 stays "12", and 0 or any negative value becomes "00";
     * values of 100 or more are returned unpadded.
     */
    public static String formatTimeWithZero(long temp) {
        if (temp > 9) {
            return temp + "";
        } else if (temp > 0 && temp <= 9) {
            return "0" + temp + "";
        } else {
            return "00";
        }
    }

}
