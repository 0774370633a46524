/*
 * Builds request parameters for login, logout and list fetches and hands them to the inherited get
 * and post calls, together with a ServiceCallBack and the singleton model each response is meant
 * for. Most requests carry the session token from AppData, which is "0" when no user is loaded.
 * The static UserLogout clears local session state without any network call, keeping only the base
 * URL and Pusher key. It can also restart MainActivity as a fresh task.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.provider.patient.PatientListModel;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListModel;
import org.lanvalio.chaaps.fragments.provider.room.RoomListModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.NotificationHelper;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class UserService extends BaseService {

    public static boolean WRONG_PIN;

    private final String C_TAG = TagUtil.getTag(this);

    private Context mContext;

    /**
     * The cast means the given Activity must be a FragmentActivity, or construction fails with a
     * ClassCastException.
     */
    public UserService(Activity context) {
        super((FragmentActivity) context);
        mContext = context;

    }


    public void login(String username, String password, String timeZone, String gcmId, ServiceCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("gcmid", gcmId);
        params.put("from_mobile", "1");
        params.put("timezone", timeZone);
        params.put("device_id", Util.getDeviceId(mContext));
        params.put("device_login", "android");
        // The user model is emptied before the request, so nothing from a previous session remains
        // in it when the login post goes out.
        UserModel.getInstance().onClearData();
        post(AppUrls.loginUrl(), params, callBack, UserModel.getInstance(), false);
    }

    public void logout(ServiceCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        // Logout posts only the token, and with no user loaded that token is "0".
        params.put("token", AppData.getUserToken());
        post(AppUrls.logoutUrl(), params, callBack, GeneralModel.getInstance(), false);
    }

    public static void UserLogout(final FragmentActivity activity, boolean withoutRedirect) {
        // Returns at once when DocToMeApplication reports no login, so a repeated call does
        // nothing.
        if(DocToMeApplication.isNotLoggedIn()){
            return;
        }

        AppData.getInstance().clearData();
        PusherUtil.unSubscribePusher();
        // The base URL and Pusher key are read before clearSharedPrefs and written back after it,
        // so the next login still targets the same server.
        String baseUrl = DocToMeApplication.prefs.getBaseUrl();
        String pusherApi = DocToMeApplication.prefs.getPusherApiKey();
        DocToMeApplication.prefs.clearSharedPrefs();
        DocToMeApplication.prefs.setBaseUrl(baseUrl);
        DocToMeApplication.prefs.setPusherApiKey(pusherApi);
        DataUtil.clearAllData();
        NotificationHelper.clearAllNotifications(activity);
        ServiceProgressDialog.dismissDialogWithUi(activity);
        CallingUtil.getInstance().clearCallData(activity);
        if (!withoutRedirect) {
            Intent mainActivity = new Intent(activity, MainActivity.class);
            // CLEAR_TASK combined with NEW_TASK drops the existing back stack so MainActivity
            // becomes the only activity, and finish then closes the caller.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(mainActivity);
            activity.finish();
        }

    }

    public void getPracticeList(ServiceCallBack callBack, boolean showLoader) {
        // The URL template receives the user token as its format argument.
        String url = String.format(AppUrls.practiceListUrl(), AppData.getUserToken());
        get(url, callBack, PracticeListModel.getInstance(), showLoader);
    }

    public void getPatList(ServiceCallBack patListCallBack, boolean showLoader) {
        String url = String.format(AppUrls.patListUrl(), AppData.getUserToken());
        get(url, patListCallBack, PatientListModel.getInstance(), showLoader);
    }

    public void getRoomList(ServiceCallBack roomListCallback, boolean showLoader) {
        String url = String.format(AppUrls.roomListUrl(), AppData.getUserToken());
        get(url, roomListCallback, RoomListModel.getInstance(), showLoader);
    }

    public void getRoomSessions(String roomId, ServiceCallBack roomListCallback, boolean showLoader) {
        String date = DateTimeUtil.getCurrentDate(false);
        // After the token and room id, the template gets the whole current day, from 00:00:00 to
        // 23:59:59 of the date DateTimeUtil returns.
        String url = String.format(AppUrls.roomSessionUrl(), AppData.getUserToken(), roomId, date + " 00:00:00", date + " 23:59:59");
        get(url, roomListCallback, TeleMListModel.getInstance(), showLoader);
    }
}
