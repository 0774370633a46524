/*
 * Sends the login request through UserService. When the response arrives, it stores it in
 * UserModel and notifies the last registered OnLoginListener.
 */
package org.lanvalio.chaaps.util.user;

import static org.lanvalio.chaaps.activities.DocToMeApplication.prefs;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.Util;

public class LoginUtil {
    private static final LoginUtil ourInstance = new LoginUtil();
    private OnLoginListener mOnLoginListener;

    public static LoginUtil getInstance() {
        return ourInstance;
    }

    private LoginUtil() {
    }
    public void performLogin(FragmentActivity fragmentActivity, String userName, String passWord, OnLoginListener onLoginListener) {
        // Only one listener is kept, so a second login started before the first returns takes over
        // its callback.
        mOnLoginListener=onLoginListener;
        UserService userService = new UserService(fragmentActivity);
        // The string names loginSuccessCallBack below, which receives the UserModel response as
        // getObj.
        userService.login(userName, passWord, Util.getTimeZone(), prefs.getGcmid(), new ServiceCallBack(this,"loginSuccessCallBack"));
    }

    public void loginSuccessCallBack(Object postObj, Object getObj) {
        UserModel.getInstance().setList((UserModel) getObj);
        if(mOnLoginListener!=null){
            mOnLoginListener.onLoginSuccess();
        }
    }
}
