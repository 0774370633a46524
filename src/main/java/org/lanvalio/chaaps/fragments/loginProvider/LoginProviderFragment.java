/*
 * Runs the provider sign-in screen. If the stored preferences say the app is already logged in,
 * onViewCreated restores the saved user, marks the screen locked, pops this fragment and lets
 * MainActivity route onward, without building the form. Otherwise it wires the username and
 * password fields, the sign-in button and the forgot-password link, and on non-live builds it
 * shows a server picker that writes the API and forgot-password base URLs into preferences.
 * attemptLogin checks the input and calls LoginUtil.performLogin. Its callback,
 * handleAfterLoginCall, checks UserModel, stores the user, enables the lock and loads the practice
 * list, and the practice-list callback then calls startMainActivity.
 */
package org.lanvalio.chaaps.fragments.loginProvider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListModel;
import org.lanvalio.chaaps.models.User;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NotificationHelper;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.user.LoginUtil;
import org.lanvalio.chaaps.util.user.PracticeUtil;
import org.lanvalio.chaaps.util.validator.Form;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * The type Login provider fragment.
 */
@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class LoginProviderFragment extends BaseFragment {
    /**
     * The constant TAG.
     */
    private final String TAG = TagUtil.getTag(this);


    // Used only to clear the username field's error once that field gains focus.
    private Form mForm = new Form();

    /**
     * The constant EXTRA_EMAIL.
     */
    public static final String EXTRA_EMAIL =
            "com.example.android.authenticatordemo.extra.EMAIL";
    // Values for email and password at the time of the login attempt.
    private String mUsername;
    // Captured from the fields on each login attempt. mUsername also refills the username field in
    // onViewCreated, so if this same instance rebuilds its view, the field shows the last username
    // tried.
    private String mPassword;
    // UI references.
    private EditText mUsernameEditText;
    private EditText mPasswordView;
    private Button mSignInActionButton;
    private RadioGroup mServerOptionRadioGroup;
    private TextView forgetPasswordTextView;

    private boolean mIsExtraLogIn = false;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static LoginProviderFragment getInstance() {
        return new LoginProviderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is inherited from BaseFragment and is rebuilt for each new view, because every
        // lookup below goes through it.
        mAQuery = new AQuery(getAct(), view);

        // Early-return path. None of the view fields are assigned here, so attemptLogin and the
        // server setters must not be reached from this state.
        if (DocToMeApplication.prefs.isAppLoggedIn()) {
            DocToMeApplication.getInstance().clearCashWithKey();

            // Copies the persisted user into the in-memory AppData and marks the screen locked, so
            // the app resumes the stored session rather than asking for credentials again.
            AppData.getInstance().setAppCurrentUser(DocToMeApplication.prefs.getAppCurrentUser());
            DocToMeApplication.prefs.setScreenLocked(true);
            DocToMeApplication.prefs.enableLockOutFromApp(false);
            // Pops this fragment before MainActivity decides where to go. The static instance can
            // be null, hence the check.
            popupBackDefault();
            if (MainActivity.sMainInstance != null) {
                MainActivity.sMainInstance.handleDirection();
            }
            return;
        }

        mUsernameEditText = getET(R.id.et_username);
        forgetPasswordTextView = getTV(R.id.tvForgetPassword);
        mUsernameEditText.setText(mUsername);

        mPasswordView = getET(R.id.password);
        mSignInActionButton = getBtn(R.id.loginBtn);
        // Only editor actions that KeyBoardUtil accepts start a login, and returning true consumes
        // them.
        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (KeyBoardUtil.getEditorValidate(id)) {
                attemptLogin();
                return true;
            }
            return false;
        });

        // The button is enabled here when a GCM id is stored. Otherwise, in this class, only the
        // password watcher enables it.
        if (!DocToMeApplication.prefs.getGcmid().isEmpty()) {
            mSignInActionButton.setEnabled(true);
        }
        mSignInActionButton.setOnClickListener(v -> {
            // The focus listener is set up inside the click handler, so username errors are
            // cleared on focus only after the first sign-in attempt. Each click sets it again.
            mUsernameEditText.setOnFocusChangeListener((v1, hasFocus) -> {
                if (hasFocus) mForm.closeError(mUsernameEditText);
            });
            attemptLogin();
        });

        mServerOptionRadioGroup = (RadioGroup) mAQuery.id(R.id.serverToggleRadioGroup).getView();

        forgetPasswordTextView.setOnClickListener(view1 -> openForgetPasswordUrl());
        mPasswordView.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is never disabled again: typing 8 characters and then deleting some
                // leaves it enabled.
                if (charSequence.length() >= 8) mSignInActionButton.setEnabled(true);
            }
        });

        // The argument is true on live builds, and true hides the picker. Any other build
        // populates it and listens for changes.
        if (BuildUtil.isLive()) {
            enableDisableServerOptions(true);
        } else {
            enableDisableServerOptions(false);
        }

        OpenVidManager.getInstance().clearTempData();
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceProgressDialog.dismissFullScreenDialog();
        setActionBarTitle(NONE, false);
        NavToolBar.getInstance().showToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean visibility) {
        handleKeyboard(visibility, R.id.emergency_layout);
    }

    /**
     * Sets live.
     */
    private void setLive() {
        // Each server setter checks its own radio button and writes the matching api and ehr base
        // URLs into preferences, so the UI and the stored URLs stay paired.
        mServerOptionRadioGroup.check(R.id.live);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
    }

    /**
     * Sets stag.
     */
    private void setStag() {
        mServerOptionRadioGroup.check(R.id.staging);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
    }

    /**
     * Sets dev.
     */
    private void setDev() {
        mServerOptionRadioGroup.check(R.id.development);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
    }

    /**
     * Sets qA.
     */
    private void setQA() {
        mServerOptionRadioGroup.check(R.id.qa);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-qa"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-qa"));
    }


    /**
     * Sets dev alpha.
     */
    private void setDevAlpha() {
        mServerOptionRadioGroup.check(R.id.devAlpha);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-alpha"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-alpha"));
    }

    /**
     * Sets dev bravo.
     */
    private void setDevBravo() {
        mServerOptionRadioGroup.check(R.id.devBravo);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-bravo"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-bravo"));
    }

    /**
     * Sets dev charlie.
     */
    private void setDevCharlie() {
        mServerOptionRadioGroup.check(R.id.devCharlie);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-charlie"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-charlie"));
    }

    /**
     * Sets dev delta.
     */
    private void setDevDelta() {
        mServerOptionRadioGroup.check(R.id.devDelta);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-delta"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-delta"));
    }


    /**
     * Sets Pre Production.
     */
    private void setPreProduction() {
        mServerOptionRadioGroup.check(R.id.rb_pre_pod);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-prepod"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-prepod"));
    }


    /**
     * Sets dev echo.
     */
    private void setDevEcho() {
        mServerOptionRadioGroup.check(R.id.rb_echo);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-echo"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-echo"));
    }

    /**
     * Sets dev twilio.
     */
    private void setDevTwilio() {
        mServerOptionRadioGroup.check(R.id.twilio_radio);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-mix"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-mix"));
    }


    /**
     * Populate server option view.
     */
    private void populateServerOptionView() {
        // The order of the checks matters because contains matches substrings, and "api" occurs in
        // every key. For example, a URL holding "api-qa" must hit the qa branch before the generic
        // "api" branch turns it into live. An empty URL defaults to dev2. A URL with no "api" at
        // all changes nothing.
        String baseUrl = DocToMeApplication.prefs.getBaseUrl();
        if (baseUrl.isEmpty()) {
            setDev();
        } else {
            if (baseUrl.contains("api-alpha")) {
                setDevAlpha();
            } else if (baseUrl.contains("api-bravo")) {
                setDevBravo();
            } else if (baseUrl.contains("api-charlie")) {
                setDevCharlie();
            } else if (baseUrl.contains("api-delta")) {
                setDevDelta();
            } else if (baseUrl.contains("api-echo")) {
                setDevEcho();
            } else if (baseUrl.contains("api-mix")) {
                setDevTwilio();
            } else if (baseUrl.contains("api-dev2")) {
                setDev();
            } else if (baseUrl.contains("api-staging")) {
                setStag();
            } else if (baseUrl.contains("api-prepod")) {
                setPreProduction();
            } else if (baseUrl.contains("api-qa")) {
                setQA();
            } else if (baseUrl.contains("api")) {
                setLive();
            }
        }
    }

    /**
     * Enable disable server options.
     *
     * @param enable the enable
     */
    private void enableDisableServerOptions(boolean enable) {
        // The layout is first made visible and then hidden when enable is true, so a true argument
        // always ends hidden.
        mAQuery.id(R.id.serverOptionParentLayout).visible();
        if (enable) {
            mAQuery.id(R.id.serverOptionParentLayout).gone();
        } else {
            // The listener is removed while the saved selection is restored, so populating does
            // not run the change callback, and it is reattached afterwards.
            mServerOptionRadioGroup.setOnCheckedChangeListener(null);
            populateServerOptionView();
            // Maps each radio id to its setter. Calling check() with the id that is already
            // checked does not notify the listener again, so the setter calls below do not loop.
            mServerOptionRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
                if (id == R.id.development) {
                    setDev();
                } else if (id == R.id.qa) {
                    setQA();
                } else if (id == R.id.staging) {
                    setStag();
                } else if (id == R.id.live) {
                    setLive();
                } else if (id == R.id.devAlpha) {
                    setDevAlpha();
                } else if (id == R.id.devBravo) {
                    setDevBravo();
                } else if (id == R.id.devCharlie) {
                    setDevCharlie();
                } else if (id == R.id.devDelta) {
                    setDevDelta();
                } else if (id == R.id.rb_echo) {
                    setDevEcho();
                } else if (id == R.id.twilio_radio) {
                    setDevTwilio();
                } else if (id == R.id.rb_pre_pod) {
                    setPreProduction();
                }
            });
        }
    }

    /**
     * Open forget password url.
     */
    private void openForgetPasswordUrl() {
        // Falls back to the ehr-dev2 base when no forgot-password base has been stored, for
        // example when the picker never ran, and then opens the built URL in a browser.
        if (DocToMeApplication.prefs.getForgetPasswordBaseUrl().isEmpty()) {
            DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
        }
        Util.openLinkIntoBrowser(getAct(), AppUrls.getForgetPasswordUrl());
    }

    /**
     * Attempt login.
     */
    public void attemptLogin() {
        // Stops at once when BaseFragment reports a connectivity problem, before reading any
        // field.
        if (hasInternetIssue()) return;

        mUsername = mUsernameEditText.getText().toString();
        mPassword = mPasswordView.getText().toString();
        // Runs before validation, so it happens even when the input is then rejected.
        Util.toggleServerConfigurations(getAct());
        // When either value is missing, focus goes to the password if the username is filled, and
        // to the username otherwise.
        if (!TextUtils.isValidValues(mUsername, mPassword)) {
            showToast("Please provide both Username and Password");
            if (TextUtils.isValidEtString(mUsernameEditText)) {
                mPasswordView.requestFocus();
            } else {
                mUsernameEditText.requestFocus();
            }
            return;
        }

        // Only the username is trimmed, and the password is sent exactly as typed.
        String email = mUsername.trim();
        KeyBoardUtil.hideKeyboard(mPasswordView);
        // The progress HUD shown here is dismissed either in the failure branch of
        // handleAfterLoginCall or in startMainActivity.
        ServiceProgressDialog.showProgressHud(getAct());
        LoginUtil.getInstance().performLogin(getAct(), email, mPassword, this::handleAfterLoginCall);
    }

    /**
     * Handle after login call.
     */
    private void handleAfterLoginCall() {
        Logger.log("Login Activity :: handleAfterLoginCall");
        // The login fails if the response code is invalid or the user model rejects the user.
        // Prefixing "" turns a null message into the text "null" rather than throwing, and an
        // unusable message falls back to Constants.GENERAL_ERROR.
        if (!ServiceUtil.isValidCode(UserModel.getInstance().response.code) || !UserModel.getInstance().isValidUser()) {
            Logger.log("Login Activity :: handleAfterLoginCall inside invalid");
            String msg = "" + UserModel.getInstance().response.message;
            showLongToast(!TextUtils.isValidValues(msg) ? Constants.GENERAL_ERROR : msg);
            // Clears only the password, so the username stays for a retry.
            mPasswordView.setText("");
            ServiceProgressDialog.dismissProgressHud();
            return;
        }
        Logger.log("Login Activity :: handleAfterLoginCall inside valid");
        User user = UserModel.getInstance().response.data.user;
        // Builds the display name and stamps the login time before the user is saved, both to
        // preferences and to AppData.
        user.userFullName = user.firstName + " " + user.lastName;
        // five minutes
        user.appLockTime = 300L;
        user.loginTime = System.currentTimeMillis();
        DocToMeApplication.prefs.setAppCurrentUser(user);
        AppData.getInstance().setAppCurrentUser(user);

        NotificationHelper.clearAllNotifications(getAct());
        CallingUtil.getInstance().updateFcmForProvider(getActivity(), null);
        // A fresh credential login unlocks the screen before LockScreen.enableLock starts lock
        // handling.
        DocToMeApplication.prefs.setScreenLocked(false);
        LockScreen.enableLock(getAct());
        // The progress HUD stays up until the practice-list callback calls startMainActivity.
        // loadUserACL is started right after this call.
        checkPracticeCount();
        ProviderUtil.getInstance().loadUserACL(getAct(), false, null);
    }

    // Mirrors the already-logged-in path: dismiss the HUD, pop this fragment, then let
    // MainActivity route.
    private void startMainActivity() {
        ServiceProgressDialog.dismissProgressHud();
        popupBackDefault();
        if (MainActivity.sMainInstance != null) {
            MainActivity.sMainInstance.handleDirection();
        }
    }


    /**
     * Checks for  the  practice  count.
     */

    private void checkPracticeCount() {
        // startMainActivity runs for every result code. Only a success with a single practice also
        // applies that practice, the one at index 0, before navigating.
        PracticeUtil.getInstance().loadPracticeList(getAct(), false, code -> {
            if (code == AppHint.successCode && PracticeListModel.getInstance().isSinglePractice()) {
                PracticeUtil.getInstance().performPracticeOperation(getAct(),
                        PracticeListModel.getInstance().response.data.practices.get(0));
            }
            startMainActivity();
        });
    }
}
