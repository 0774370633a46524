/*
 * Provides a singleton that starts provider-related web requests through BaseService and handles
 * their replies, plus static helpers for image URLs, full names and autocomplete lists. Each
 * request method stores its listener or activity in a field, then passes a ServiceCallBack naming
 * a callback method on this instance. That callback copies the reply into a shared singleton model
 * and reads the stored field back. Because those fields are shared, a second call made before the
 * first reply arrives replaces the first caller's listener or activity. The static helpers keep no
 * state.
 */
package org.lanvalio.chaaps.activities;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMParticipants;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.provider.ACL.ACLDataUtil;
import org.lanvalio.chaaps.fragments.provider.ACL.ACLModel;
import org.lanvalio.chaaps.fragments.provider.room.RoomDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.AddTelemedSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.ProviderListModel;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * Provides util classes for provider screen
 */
public class ProviderUtil {

    /*Instance of current class*/
    private static ProviderUtil instance = new ProviderUtil();
    /**
     * Shared by loadTelMedProvider and performCheckout, so whichever of the two was called last
     * gets notified by either callback.
     */
    private OnDoneListener mLoadDataListener;

    /**
     * Set by loadUserACL and read only in getUserPermissionsCallBack.
     */
    private OnLoadSettingListener mOnLoadSettingListener;

    /**
     * Activity given to the latest loadUserACL call; it is used to build that call's BaseService.
     */
    private FragmentActivity mFragmentActivity;
    /**
     * Activity given to the latest performInviteService call; inviteGuestCallBack shows its toast
     * on this activity.
     */
    private FragmentActivity mActivity;

    /**
     * Private, so the eager static instance returned by getInstance is the only object of this
     * class.
     */
    private ProviderUtil() {
    }

    /**
     * return provider profile image url
     *
     * @param id provider id
     */
    public static String getProviderImgUrl(String id) {
        // Uses a fixed default size of "100x100".
        return getProviderImgUrlBySize(id, "100x100");
    }

    /**
     * return provider profile image url
     *
     * @param id   provider id
     * @param size size for image resizing
     */
    public static String getProviderImgUrlBySize(String id, String size) {
        // The URL template is filled in this order: user token, provider id, size. The template's
        // placeholders must follow the same order.
        return String.format(AppUrls.providerProfileImageUrl(), AppData.getUserToken(), id, size);
    }

    /**
     * invokes pincode activity
     *
     * @param activity activity
     */
    public static void invokePinScreen(FragmentActivity activity) {
        // With no activity there is nothing to start from, so the call does nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PinCodeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * return provider list
     * @param response service response in string format
     * @return list of providers
     */
    public static ArrayList<AutoCompleteObject> getProviderSuggestionList(String response) {
        ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();

        // The list is created before the try block, so the method never returns null; on bad input
        // it returns an empty or partial list.
        try {
            JSONArray array = GsonUtil.getData(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Some items wrap the provider in a "User" field that holds JSON text; it is
                // parsed so that id, name and speciality are read from the inner object.
                if (json.has("User")) {
                    String obj = json.getString("User");
                    json = new JSONObject(obj);
                }
                suggestionList.add(AutoCompleteObject.getAutoObj(GsonUtil.getId(json)
                        , GsonUtil.getName(json),
                        GsonUtil.getSpeciality(json)));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestionList;
    }

    /**
     * return provider list
     * @param response service response in string format
     * @return list of providers
     */
    public static ArrayList<AutoCompleteObject> getPriRefSuggestionList(String response) {
        ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();

        try {
            JSONArray array = GsonUtil.getData(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Unlike getProviderSuggestionList, "User" wrappers are not unwrapped here, and
                // speciality id, phone and fax are also copied.
                AutoCompleteObject autoObj = AutoCompleteObject.getAutoObj(GsonUtil.getId(json)
                        , GsonUtil.getName(json),
                        GsonUtil.getSpeciality(json));
                autoObj.specialityId = GsonUtil.getSpecialityId(json);
                autoObj.phone = GsonUtil.getPhone(json);
                autoObj.fax = GsonUtil.getFax(json);
                // Location is assigned only when it is valid text; otherwise the object keeps the
                // location that getAutoObj gave it.
                if (TextUtils.isTextValid(GsonUtil.getLocation(json))) {
                    autoObj.location =  GsonUtil.getLocation(json);
                }

                suggestionList.add(autoObj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestionList;
    }

    /**
     * @return instance of current class
     */
    public static ProviderUtil getInstance() {
        return instance;
    }


    /**
     * gets list of tele-medicine participant list
     *
     * @param activity   fragment activity
     * @param dataListener listener for on done
     */
    public void loadTelMedProvider(FragmentActivity activity,
                                   OnDoneListener dataListener) {
        // The listener is stored before the request because providerListCallBack reads it when the
        // reply arrives.
        mLoadDataListener = dataListener;
        String url = String.format(AppUrls.getTeleMUsersUrl(),
                RoomDataModel.getInstance().getTeleMedRoomId(),
                AppData.getUserToken());
        BaseService object = new BaseService(activity);
        // The callback is named by the string "providerListCallBack", so renaming that method
        // breaks the reply path. The last argument is the progress flag, as in loadUserACL, and is
        // false here.
        object.get(url, new ServiceCallBack(this, "providerListCallBack"),
                ProviderListModel.getInstance(), false);

    }

    /**
     * The listener is notified only for a valid response code; on failure the caller gets no call
     * at all.
     */
    public void providerListCallBack(Object requestCode, Object data) {
        ProviderListModel.getInstance().setList((ProviderListModel) data);
        if (ServiceUtil.isValidCode(ProviderListModel.getInstance().response.code)) {
            if (mLoadDataListener != null) {
                mLoadDataListener.performDone();
            }
        }
    }

    /**
     * provide full name
     *
     * @param prefix     name prefix
     * @param first_name first name
     * @param mid_name   middle name
     * @param last_name  last name
     * @param suffix     name suffix
     * @return formatted name
     */
    public static String getFullName(String prefix, String first_name, String mid_name, String last_name, String suffix) {
        // Prefix, middle name and suffix go through getFormatText, while first and last names go
        // through getFormatTextNA.
        prefix = TextUtils.getFormatText(prefix);
        first_name = TextUtils.getFormatTextNA(first_name);
        mid_name = TextUtils.getFormatText(mid_name);
        last_name = TextUtils.getFormatTextNA(last_name);
        suffix = TextUtils.getFormatText(suffix);

        // Every part except the suffix gets Util.SPACE after it unless it is empty. For example,
        // if the formatters return "Dr", "Ann", "", "Lee", "" unchanged, the result is
        // "Dr"+SPACE+"Ann"+SPACE+"Lee"+SPACE, ending in the separator because the suffix is empty.
        return getText(prefix) + getText(first_name) + getText(mid_name) + getText(last_name) + suffix;
    }

    /**
     * provide text after adding space
     *
     * @param name name
     * @return formatted name
     */
    private static String getText(String name) {
        // name must not be null, because isEmpty is called on it directly.
        return name.isEmpty() ? "" : name + Util.SPACE;
    }

    /**
     * perform check out service
     *
     * @param visitKey  visit key
     * @param vezoId    vezo id
     * @param showProgress is progress show
     * @param dataListener listener to indicate success
     */
    public void performCheckout(FragmentActivity activity, String visitKey, String vezoId,
                                boolean showProgress, OnDoneListener dataListener){
        try {
            mLoadDataListener = dataListener;
            BaseService service = new BaseService(activity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("visit_key", visitKey);
            jsonObject.put("vezo_id", vezoId);
            // The token is appended as "token=" directly to checkOutRoomUrl(), so that base URL
            // has to end where a query parameter can begin.
            service.postWithJson(AppUrls.checkOutRoomUrl() + "token="
                    + AppData.getUserToken(), jsonObject, new ServiceCallBack(this, "checkOutRoomCallback"),
                    GeneralModel.getInstance(), showProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void checkOutRoomCallback(Object requestTag, Object result) {
        // Unlike the other callbacks, this one notifies the listener whatever the response code.
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (mLoadDataListener != null) {
            mLoadDataListener.performDone();
        }
    }

    /**
     * performs invite service
     */
    public void performInviteService(FragmentActivity activity){
        mActivity = activity;
        JSONObject reqObj = new JSONObject();
        try{
            reqObj.put("visit_key",OpenVidManager.getInstance().getVisitKey());
            // vezo_id is added only when a valid room is selected.
            if(RoomDataModel.getInstance().isValidSelectedRoom()) {
                reqObj.put("vezo_id", RoomDataModel.getInstance().selectedRoom.vezoId);
            }
            // The request is sent only when there is a valid external guest list. Without one,
            // nothing is posted and no toast appears.
            if(AddTelemedSessionDataModel.getInstance().isValidExternalGuestList()) {
                JSONArray extGuestArray = new JSONArray();
                JSONObject guestObj;
                for (TeleMParticipants participant : AddTelemedSessionDataModel.getInstance().getExternalGuestList()) {
                    guestObj = new JSONObject();
                    guestObj.put("phone", participant.phone);
                    guestObj.put("email", participant.email);
                    extGuestArray.put(guestObj);
                }
                reqObj.put("external_guests", extGuestArray);

                String url = String.format(AppUrls.inviteUserUrl(), AppData.getUserToken());
                BaseService object = new BaseService(activity);
                // The final true shows progress while the invite is posted.
                object.postWithJson(url, reqObj,
                        new ServiceCallBack(this, "inviteGuestCallBack"),
                        GeneralModel.getInstance(), true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * call back for invite service
     * @param requestCode request code
     * @param data response data
     */
    public void inviteGuestCallBack(Object requestCode, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        // Success is only logged; the general message toast below is shown for both success and
        // failure.
        if (ServiceUtil.isGeneralCodeValid()) {
            Logger.log("inviteGuestCallBack success");
        }
        // Uses mActivity from the most recent performInviteService call.
        ToastUtil.getInstance().showToastMsg(mActivity, Constants.getGeneralMsg());
    }

    /**
     * gets user access control list as per permission
     *
     * @param activity   fragment activity
     * @param showProgress is show progress
     * @param listener listener for on done
     */
    public void loadUserACL(FragmentActivity activity, boolean showProgress,
                            final OnLoadSettingListener listener) {
        // The listener and activity are stored even when activity is null, although in that case
        // no request is made.
        mOnLoadSettingListener = listener;
        mFragmentActivity = activity;
        if (activity != null) {
            String url = String.format(AppUrls.userPermissionsUrl(),
                    AppData.getUserToken());
            BaseService baseService = new BaseService(mFragmentActivity);
            // The callback is named by the string "getUserPermissionsCallBack", and the reply is
            // parsed into the ACLModel singleton.
            baseService.get(url, new ServiceCallBack(this, "getUserPermissionsCallBack"), ACLModel.getInstance()
                    , showProgress);
        }
    }

    /**
     * callback for user access control list
     *
     * @param requestCode request code
     * @param data        response
     */
    public void getUserPermissionsCallBack(Object requestCode,
                                           Object data) {
        ACLModel.getInstance().setList((ACLModel) data);
        // Only for a valid code is the ACL turned into the global model and the listener told of
        // success; a failed load leaves the listener uncalled.
        if (ServiceUtil.isValidCode(ACLModel.getInstance().response.code)) {
            ACLDataUtil.getInstance().transformACLToGlobalModel();
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }

}
