/*
 * Loads patient, room, practice and room-session lists through UserService, stores each response
 * in its model singleton and reports 1 or 0 to an OnLoadDataListener. It also formats practice
 * addresses and tracks the selected practice. Each load saves the activity and listener in fields,
 * and the named callback reads them when the response arrives. Patient, room and practice loads
 * share one listener field, so a load started before an earlier one answers sends the earlier
 * result to the newer listener. Room sessions keep a separate listener. Success needs both a valid
 * response code and valid model data.
 */
package org.lanvalio.chaaps.util.user;

import static org.lanvalio.chaaps.activities.DocToMeApplication.prefs;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.provider.patient.PatientListModel;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeData;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListModel;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeLocationData;
import org.lanvalio.chaaps.fragments.provider.room.RoomListModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMListModel;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class PracticeUtil {

    /**
     * Identifies the synthetic All Locations entry built by getAllLocationData.
     */
    public static final String All_LOCATIONS_KEY ="";
    public static final String ALL_LOCATIONS_NAME = "All Locations";
    public static final String REJECT="reject";
    public static final String ACCEPT="accept";
    private static final PracticeUtil ourInstance = new PracticeUtil();
    private String mNewPracticeId;
    private OnLoadDataListener mOnPracticeListListener;
    private OnLoadSettingListener mOnLoadSettingListener;
    private FragmentActivity mFragmentActivity;
    private OnLoadDataListener mRoomSessionsLoadListener;

    public static PracticeUtil getInstance() {
        return ourInstance;
    }

    private PracticeUtil() {
    }
    public void loadPatientList(FragmentActivity fragmentActivity, boolean showProgress, OnLoadDataListener onPracticeListListener) {
        // A null activity makes the call do nothing: no request is sent and the listener is never
        // called.
        if (fragmentActivity != null) {
            mFragmentActivity = fragmentActivity;
            mOnPracticeListListener=onPracticeListListener;
            UserService userService = new UserService(mFragmentActivity);
            // The string names patientCallBack, the method that handles this response.
            userService.getPatList(new ServiceCallBack(this, "patientCallBack"),showProgress);
        }
    }
    public void patientsCallBack(Object postObj, Object getObj) {

    }
    public void patientCallBack(Object postObj, Object getObj) {
        PatientListModel.getInstance().setList((PatientListModel) getObj);
        boolean isSuccess = false;
        // Success also requires PatientListModel to hold valid data, not just a valid patient
        // response code.
        if (ServiceUtil.isValidCode(PatientListModel.getInstance().response.code)&&
                PatientListModel.getInstance().isValidData()) {
            isSuccess = true;
        }
        if (mOnPracticeListListener != null) {
            // Reports 1 on success and 0 on failure; the listener is called in both cases.
            mOnPracticeListListener.onLoadSuccess(isSuccess ?1:0);
        }
    }
    public void loadRoomList(FragmentActivity fragmentActivity, boolean showProgress, OnLoadDataListener onPracticeListListener) {
        if (fragmentActivity != null) {
            mFragmentActivity = fragmentActivity;
            mOnPracticeListListener=onPracticeListListener;
            UserService userService = new UserService(mFragmentActivity);
            userService.getRoomList(new ServiceCallBack(this, "userRoomCallBack"),showProgress);
        }
    }

    public void userRoomCallBack(Object postObj, Object getObj) {
        RoomListModel.getInstance().setList((RoomListModel) getObj);
        boolean isSuccess = false;
        if (ServiceUtil.isValidCode(RoomListModel.getInstance().response.code)&&
                RoomListModel.getInstance().isValidData()) {
            isSuccess = true;
        }
        if (mOnPracticeListListener != null) {
            mOnPracticeListListener.onLoadSuccess(isSuccess ?1:0);
        }
    }
    public void loadRoomSessions(FragmentActivity fragmentActivity,String roomId, boolean showProgress, OnLoadDataListener onRoomSessionsLoadListener) {
        if (fragmentActivity != null) {
            mFragmentActivity = fragmentActivity;
            // Kept in its own field, so a list load in flight does not replace it.
            mRoomSessionsLoadListener = onRoomSessionsLoadListener;
            UserService userService = new UserService(mFragmentActivity);
            userService.getRoomSessions(roomId,new ServiceCallBack(this, "roomSessionsCallBack"), showProgress);
        }
    }


    public void roomSessionsCallBack(Object postObj, Object getObj) {
        TeleMListModel.getInstance().setList((TeleMListModel) getObj);
        boolean isSuccess = false;
        if (ServiceUtil.isValidCode(TeleMListModel.getInstance().response.code)&&
                TeleMListModel.getInstance().isValidData()) {
            isSuccess = true;
        }
        if (mRoomSessionsLoadListener != null) {
            mRoomSessionsLoadListener.onLoadSuccess(isSuccess ?1:0);
        }
    }
    public void loadPracticeList(FragmentActivity fragmentActivity, boolean showProgress, OnLoadDataListener onPracticeListListener) {
        if (fragmentActivity != null) {
            mFragmentActivity = fragmentActivity;
            mOnPracticeListListener=onPracticeListListener;
            UserService userService = new UserService(mFragmentActivity);
            userService.getPracticeList(new ServiceCallBack(this, "getPracticeCallBack"),showProgress);
        }
    }

    public void getPracticeCallBack(Object postObj, Object getObj) {
        PracticeListModel.getInstance().setList((PracticeListModel) getObj);
        boolean isSuccess = false;
        if (ServiceUtil.isValidCode(PracticeListModel.getInstance().response.code)&&
                PracticeListModel.getInstance().isValidData()) {
            isSuccess = true;
        }
        if (mOnPracticeListListener != null) {
            mOnPracticeListListener.onLoadSuccess(isSuccess ?1:0);
        }
    }
    /**
     * Builds two lines. Address1 and address2 are joined by a space, then city and state are each
     * added after a comma; zip and country form a second line joined by a comma. Example: A1, A2,
     * C, S, Z, N give "A1 A2, C, S", then Constants.NEW_LINE, then "Z, N". Fields that fail
     * isValidValues are skipped, and practiceData must be non-null.
     */
    public static String getPracticeAddress(PracticeData practiceData){
        String resultAddress="";

        if(TextUtils.isValidValues(practiceData.address1)){
            resultAddress=practiceData.address1;
        }
        if(TextUtils.isValidValues(practiceData.address2)){
            resultAddress=getUpdatedAddressWithSpace(practiceData.address2,resultAddress);
        }
        if(TextUtils.isValidValues(practiceData.city)){
            resultAddress=getUpdatedAddress(practiceData.city,resultAddress);
        }
        if(TextUtils.isValidValues(practiceData.state)){
            resultAddress=getUpdatedAddress(practiceData.state,resultAddress);
        }
        String resultAddress1="";
        if(TextUtils.isValidValues(practiceData.zip)){
            resultAddress1=getUpdatedAddress(practiceData.zip,resultAddress1);
        }
        if(TextUtils.isValidValues(practiceData.country)){
            resultAddress1=getUpdatedAddress(practiceData.country,resultAddress1);
        }
        // The second line is added only when isTextValid accepts it; with no first-line fields and
        // only zip Z, the result is NEW_LINE followed by "Z".
        if(TextUtils.isTextValid(resultAddress1)){
            resultAddress=resultAddress+Constants.NEW_LINE+resultAddress1;
        }
        return resultAddress;
    }

    /**
     * Appends value after a comma and space, or returns value alone when resultAddress is empty,
     * so "C" then "S" gives "C, S"; resultAddress must be non-null.
     */
    public static String getUpdatedAddress(String value, String resultAddress) {
        if(!resultAddress.isEmpty()){
            resultAddress=resultAddress+", "+value;
        }else{
            resultAddress=value;
        }
        return resultAddress;
    }
    /**
     * Same as getUpdatedAddress but joins with a single space; used to attach address2 to
     * address1.
     */
    public static String getUpdatedAddressWithSpace(String value, String resultAddress) {
        if(!resultAddress.isEmpty()){
            resultAddress=resultAddress+" "+value;
        }else{
            resultAddress=value;
        }
        return resultAddress;
    }




    /**
     * Copies the practice's specialty and name into prefs and reloads the profile when called from
     * MainActivity. It then records the practice as selected in both prefs and AppData.
     */
    public void performPracticeOperation(FragmentActivity fragmentActivity,PracticeData practiceData) {

        prefs.setUserSpeciality(practiceData.specialty);
        prefs.setUserOrganization(practiceData.name);

        if (fragmentActivity instanceof MainActivity) {
            MainActivity ma = (MainActivity) fragmentActivity;
            ma.loadUserProfileData(true);
        }
        prefs.setSelectedPractice(practiceData);
        AppData.getInstance().setSelectedPractice(practiceData);
    }
    /**
     * Builds a new location entry with the All Locations key and name; practiceId is copied from
     * the practice selected in AppData and left unset when none is selected.
     */
    public PracticeLocationData getAllLocationData(){
        PracticeLocationData practiceLocationData=new PracticeLocationData();
        practiceLocationData.id=All_LOCATIONS_KEY;
        practiceLocationData.name=ALL_LOCATIONS_NAME;
        if(AppData.getInstance().getSelectedPractice()!=null) {
            practiceLocationData.practiceId = AppData.getInstance().getSelectedPractice().id;
        }
        return practiceLocationData;
    }

    /**
     * Finds, in the loaded practice list, the first practice whose id matches AppData's selected
     * id ignoring case, and returns that list entry. Returns null when the list is invalid,
     * AppData has no valid practice id, or no entry matches.
     */
    public PracticeData getSelectedPractice() {
        PracticeData selectedPracticeData=null;
        if(PracticeListModel.getInstance().isValidData()&&AppData.getInstance().isValidPracticeId()) {
            for (PracticeData practiceData : PracticeListModel.getInstance().response.data.practices) {
                if (practiceData.id.equalsIgnoreCase(AppData.getInstance().getSelectedPractice().id)) {
                    selectedPracticeData = practiceData;
                    break;
                }
            }
        }
        return selectedPracticeData;
    }
}
