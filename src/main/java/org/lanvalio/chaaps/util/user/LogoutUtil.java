/*
 * Logs the user out. After a network check it shows a loading dialog, stops the lock countdown,
 * switches server configuration and calls the logout service. On code 0, onLogout clears image
 * loader references, cache and pending requests; on code -2 it only runs the local logout. It
 * dismisses the dialog for every response. The activity is held in a static field because onLogout
 * needs it when the response arrives.
 */
package org.lanvalio.chaaps.util.user;

import static org.lanvalio.chaaps.activities.DocToMeApplication.prefs;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NetworkUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class LogoutUtil {
    public static final String NETWORK_ERROR = "Network not connected";
    public static final String SERVICE_NULL = "Service null";
    public static final String SERVICE_NOT_LOGIN = "Service not login";
    public static final String CONTEXT_NULL = "Context is null";
    private final String TAG = TagUtil.getTag(this);
    private static LogoutUtil _instance;
    private boolean logoutCallOnly;
    private OnLogoutSuccessListener mOnLogoutSuccessListener;
    private boolean mIsOnlySwitchScreen;
    private static FragmentActivity sLogoutContext;

    private LogoutUtil() {
    }

    public static LogoutUtil getInstance() {
        if (_instance == null)
            _instance = new LogoutUtil();
        return _instance;
    }

    public void doLogout(FragmentActivity fragmentActivity,OnLogoutSuccessListener onLogoutSuccessListener) {
        mOnLogoutSuccessListener=onLogoutSuccessListener;
        // Offline, the user sees the failure dialog and nothing else runs, so the listener is
        // never called.
        if(!NetworkUtil.isInternetConnected(fragmentActivity)){
            NetworkUtil.internetFailedDialog(fragmentActivity);
            return;
        }
        // Stored only after the network check passes, so onLogout uses the activity of the latest
        // request that got this far.
        LogoutUtil.sLogoutContext=fragmentActivity;
        ServiceProgressDialog.showFullScreenLoading(fragmentActivity, "Logging out");
        logoutCallOnly = false;
        mIsOnlySwitchScreen = false;
        logout();
    }

    private void logout() {
        try {
            if (!prefs.getScreenLocked())
                LockScreen.getInstance(sLogoutContext).cancel();
            Util.toggleServerConfigurations(sLogoutContext);

            UserService userService = new UserService(sLogoutContext);
            userService.logout(new ServiceCallBack(this, "onLogout"));
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void onLogout(Object postObj, Object getObj) {
        GeneralModel.getInstance().setList((GeneralModel) getObj);
        // Concatenating with an empty string turns the response code into text for the comparisons
        // below.
        String errorCode = "" + GeneralModel.getInstance().response.code;

        if (errorCode.equalsIgnoreCase("0")) {
            DocToMeApplication.getInstance().removeImageLoaderReferences();
            DocToMeApplication.getInstance().clearCashWithKey();
            DocToMeApplication.getInstance().cancelPendingRequests();
            Constants.isDataServiceCalled = false;
            // The flag passed on is true only when a success listener was supplied;
            // showLogoutDialog passes none, so it sends false.
            if(sLogoutContext!=null)
            UserService.UserLogout(sLogoutContext, mOnLogoutSuccessListener != null);
            if (mOnLogoutSuccessListener != null) {
                mOnLogoutSuccessListener.logoutOnSuccess();
            }
        } else if(errorCode.equalsIgnoreCase("-2")) {
            if(sLogoutContext!=null)
            UserService.UserLogout(sLogoutContext, mOnLogoutSuccessListener != null);
        }

        ServiceProgressDialog.dismissFullScreenDialog();
    }

    public static void showLogoutDialog(FragmentActivity mActivity){
        DialogUtil.showConformationDialog(mActivity, DialogUtil.LOGOUT, DialogUtil.LOGOUT_MSG,
                which -> {
                    if (which == 0) {
                        // Only option 0 starts the logout, and it passes no success listener.
                        getInstance().doLogout(mActivity, null);
                    }
                });
    }
}
