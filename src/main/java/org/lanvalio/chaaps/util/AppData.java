/*
 * Keeps the in-memory session as a lazily created singleton holding the logged-in user, the
 * selected practice and a stored row height. Only getAppCurrentUser loads the user from shared
 * preferences, and only when preferences report a login and no user is cached. The other user
 * getters read the cached field and fall back to empty text, zero or "0". clearData drops the
 * whole instance, so the next getInstance starts with every field reset.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeData;
import org.lanvalio.chaaps.models.User;

public class AppData {
    private static AppData sInstance;
    private int rowHeight = 0;
    private User mAppCurrentUser;
    private PracticeData mSelectedPractice;
    private String mCaregiverId;
    private boolean isVoiceEnable;

    private void AppData() {
    }

    public void clearData() {
        // Nulls the shared instance rather than its fields, so a caller still holding the old
        // object keeps seeing its old values.
        sInstance = null;
    }

    public static AppData getInstance() {
        if (sInstance == null) {
            sInstance = new AppData();
        }
        return sInstance;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    //To get current user speciality
    String getCurrentUserSpeciality() {
        return isAppUserEmpty() ? "" : mAppCurrentUser.speciality;
    }

    //To get current user Organization
    String getCurrentUserOrg() {
        return isAppUserEmpty() ? "" : mAppCurrentUser.organization;
    }

    //To get current user Type
    String getCurrentUserTypeTitle() {
        return isAppUserEmpty() ? "" : mAppCurrentUser.userTypeTitle;
    }

    public String getCurrentUserFullName() {
        return isAppUserEmpty() ? "" : mAppCurrentUser.userFullName;
    }

    //To get current user
    public User getAppCurrentUser() {
        // Loading first lets this getter, unlike getCurrentUserFullName or getUserToken, fill an
        // empty cache from preferences.
        loadAppCurrentUser();
        return mAppCurrentUser;
    }

    //To set current user
    public void setAppCurrentUser(User mAppCurrentUser) {
        this.mAppCurrentUser = mAppCurrentUser;
    }

    public void loadAppCurrentUser() {
        if (isAppLogin() && isAppUserEmpty()){
            setAppCurrentUser(DocToMeApplication.prefs.getAppCurrentUser());
        }
    }

    long getCurrentUserLockTime() {
        return isAppUserEmpty() ? 0 : mAppCurrentUser.appLockTime;
    }

    private boolean isAppUserEmpty() {
        return (mAppCurrentUser == null);
    }

    private boolean isAppLogin(){
            // Guards against preferences that are not set up yet and treats that case as logged
            // out.
            return (DocToMeApplication.prefs != null) && DocToMeApplication.prefs.isAppLoggedIn();
    }

    public boolean isValidPractice() {
        return (getInstance().getSelectedPractice() != null);

    }

    public boolean isValidPracticeId() {
        // Needs both a selected practice and an id that TextUtils accepts.
        return (getInstance().getSelectedPractice() != null &&
                TextUtils.isValidValues(getInstance().getSelectedPractice().id));
    }

    //To get selected practice
    public PracticeData getSelectedPractice() {
        return mSelectedPractice;
    }

    //To set selected practice
    public void setSelectedPractice(PracticeData selectedPractice) {
        this.mSelectedPractice = selectedPractice;
    }

    public static String getUserToken() {
        return getInstance().getCurrentUserToken();
    }

    //To get current user token
    String getCurrentUserToken() {
        // Falls back to the string "0" rather than empty text, so a URL formatted with it still
        // gets a value.
        return isAppUserEmpty() ? "0" : mAppCurrentUser.token;
    }

    private boolean isValidAppUser() {
        return (getInstance().getAppCurrentUser() != null);
    }

    public boolean isValidAppUserId() {
        // Goes through getAppCurrentUser, so it may load the user from preferences before checking
        // the id.
        return (isValidAppUser() &&
                TextUtils.isTextValid(getInstance().getAppCurrentUser().userId));
    }

    //To get current user Id
    public String getAppUserId() {
        return TextUtils.getValidText(getInstance().getAppCurrentUser().userId);
    }

    //To get current user Id
    public static String getUserId() {
        return getInstance().getCurrentUserId();
    }

    //To get current user Id, empty when no user is loaded
    private String getCurrentUserId() {
        return isAppUserEmpty() ? "" : mAppCurrentUser.userId;
    }

    public String getPatientTitle(Patient patient) {
        return (patient == null) ? "" : patient.getPatientFullName();
    }

    public String getPatientSubTitle(Patient patient) {
        if (patient == null) {
            return "";
        } else {
            String age = TextUtils.getFormatText(patient.age);
            String gender = TextUtils.getFormatText(patient.gender);
            // Converts the date of birth from yyyy-MM-dd to MM/dd/yyyy.
            String dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.getPatientDoB());
            String originalGender = "";
            if (!gender.isEmpty()) {
                gender = TextUtils.makeFirstLetterCapital(gender);
            }
            // Joins the parts and adds the comma only when both a gender and a date exist. Gender
            // "Male", date "01/02/1990" and age "34" give "Male, 01/02/1990 (34 Y)", while an
            // empty gender gives "01/02/1990 (34 Y)".
            originalGender = gender + (dob.isEmpty() ? "" : ((gender.isEmpty() ? "" : ", ") + dob)) + (age.isEmpty() ? "" : " (" + age + " Y)");
            return originalGender;
        }

    }
}
