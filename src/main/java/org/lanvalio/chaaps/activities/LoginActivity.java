/*
 * Shows a login form, or skips it and opens MainActivity straight away when the stored preferences
 * already report a logged-in user. Both fields must be non-empty (checked by mForm) and the
 * password must be at least 8 characters before LoginUtil is asked to log in. LoginUtil then calls
 * back into handleAfterLoginCall, which reads the result from the UserModel singleton, saves the
 * user to DocToMeApplication.prefs and AppData, and opens MainActivity. On non-live builds a radio
 * group picks the server environment: each choice writes an API base URL and a forget-password
 * base URL into prefs, and the stored base URL is mapped back to a checked button when the screen
 * opens.
 */
package org.lanvalio.chaaps.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.models.User;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NotificationHelper;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.user.LoginUtil;
import org.lanvalio.chaaps.util.validator.Form;
import org.lanvalio.chaaps.util.validator.Validate;
import org.lanvalio.chaaps.util.validator.validator.NotEmptyValidator;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class LoginActivity extends FragmentActivity {

	/**
	 * The default email to populate the email field with.
	 */
	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
	public static String matchedCredentials;

	// UI references.
	private EditText mUsernameEditText;
	private EditText mPasswordView;
	/**
	 * Holds the not-empty validators for the username and password fields; validate() gates
	 * attemptLogin from both the sign-in button and the keyboard action.
	 */
	private Form mForm = new Form();
	private Button mSignInActionButton;

	private String mUsername;
	private String mPassword;
	private TextView forgetPasswordTextView;
	private boolean mIsExtraLogIn = false;
	private RadioGroup mServerOptionRadioGroup;

	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);

		// Already logged in: the stored user is copied into AppData and MainActivity is reused or
		// brought forward with the activities above it cleared. The screen is then marked locked
		// and this activity finishes before any layout is inflated.
		if (DocToMeApplication.prefs.isAppLoggedIn()) {
			DocToMeApplication.getInstance().clearCashWithKey();
			AppData.getInstance().setAppCurrentUser(
					DocToMeApplication.prefs.getAppCurrentUser());
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			DocToMeApplication.prefs.setScreenLocked(true);
			DocToMeApplication.prefs.enableLockOutFromApp(false);
			finish();
			return;
		}
		setContentView(R.layout.activity_login);

		// WRONG_PIN is a static flag on UserService; it is reset before the alert is shown, so one
		// setting of the flag produces one alert.
		if (UserService.WRONG_PIN) {
			UserService.WRONG_PIN = false;
			showPinAlert();
		}
		// Set up the login form.
		mUsername = getIntent().getStringExtra(EXTRA_EMAIL);
		mUsernameEditText = (EditText) findViewById(R.id.email);
		forgetPasswordTextView = (TextView) findViewById(R.id.tvForgetPassword);
		mUsernameEditText.setText(mUsername);
		mPasswordView = (EditText) findViewById(R.id.password);
		Validate editTextEmail = new Validate(mUsernameEditText);
		editTextEmail
				.addValidator(new NotEmptyValidator(
						LoginActivity.this));
		mForm.addValidates(editTextEmail);
		Validate editPass = new Validate(mPasswordView);
		editPass.addValidator(new NotEmptyValidator(
				LoginActivity.this));
		mForm.addValidates(editPass);

		mSignInActionButton = (Button) findViewById(R.id.loginBtn);

		// KeyBoardUtil decides whether actionId counts as a submit. A submit action is consumed
		// (true) even when validation fails, so the keyboard does not run its default action.
		mPasswordView
				.setOnEditorActionListener((v, actionId, event) -> {
					if (KeyBoardUtil.getEditorValidate(actionId)) {
						if (mForm.validate()) {
							attemptLogin();
						}
						return true;
					}
					return false;
				});
		// The button stays in its layout state unless a GCM id is stored or the password reaches 8
		// characters (see the text watcher below).
		if (!DocToMeApplication.prefs.getGcmid().isEmpty()) {
			mSignInActionButton.setEnabled(true);
		}
		mSignInActionButton.setOnClickListener(v -> {
			// The focus listener is re-installed on every click; it clears the username field's
			// error as soon as that field gains focus again.
			mUsernameEditText
					.setOnFocusChangeListener((v1, hasFocus) -> {
						if (hasFocus) {
							mForm.closeError(mUsernameEditText);
						}
					});

			if (mForm.validate()) {
				attemptLogin();
			}
		});



		mServerOptionRadioGroup = (RadioGroup) mAQuery
				.id(R.id.serverToggleRadioGroup).getView();

		forgetPasswordTextView.setOnClickListener(v -> openForgetPasswordUrl());
		mPasswordView.addTextChangedListener(new InputTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The threshold of 8 matches the minimum length enforced in attemptLogin.
				if (s.length() >= 8) {
					mSignInActionButton.setEnabled(true);
				}
			}

		});
		// Live builds hide the server picker; other builds show it and restore the last chosen
		// environment.
		if (BuildUtil.isLive()) {
			enableDisableServerOptions(true);
		} else {
			enableDisableServerOptions(false);
		}
		Util.setRightReserve(mAQuery);

	}
	/**
	 * Each set* method below checks its radio button and stores the matching pair of API and
	 * forget-password base URLs in prefs.
	 */
	private void setLive() {

		mServerOptionRadioGroup.check(R.id.live);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
	}

	private void setStag() {

		mServerOptionRadioGroup.check(R.id.staging);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
	}

	private void setDev() {

		mServerOptionRadioGroup.check(R.id.development);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
	}

	private void setQA() {
		mServerOptionRadioGroup.check(R.id.qa);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-qa"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-qa"));
	}

	private void setDevAlpha() {
		mServerOptionRadioGroup.check(R.id.devAlpha);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-alpha"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-alpha"));
	}

	private void setDevBravo() {
		mServerOptionRadioGroup.check(R.id.devBravo);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-bravo"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-bravo"));
	}

	private void setDevCharlie() {
		mServerOptionRadioGroup.check(R.id.devCharlie);
		DocToMeApplication.prefs
				.setBaseUrl(WebSchemeUtil.getUrl("api-charlie"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-charlie"));
	}

	private void setDevDelta() {
		mServerOptionRadioGroup.check(R.id.devDelta);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-delta"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-delta"));
	}

	private void setPreProduction() {
		mServerOptionRadioGroup.check(R.id.rb_pre_pod);
		DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-prepod"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-prepod"));
	}

	private void setDevEcho() {
		mServerOptionRadioGroup.check(R.id.rb_echo);
		DocToMeApplication.prefs
				.setBaseUrl(WebSchemeUtil.getUrl("api-echo"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-echo"));
	}

	private void setDevTwilio() {
		mServerOptionRadioGroup.check(R.id.twilio_radio);
		DocToMeApplication.prefs
				.setBaseUrl(WebSchemeUtil.getUrl("api-mix"));
		DocToMeApplication.prefs
				.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-mix"));
	}

	/**
	 * Order matters. The plain "api" test must come last because every other key also contains
	 * "api". For example, a base URL containing "api-qa" would otherwise be taken as live. An
	 * empty URL defaults to dev2, and a URL matching no key changes nothing.
	 */
	private void populateServerOptionView() {
		String baseUrl = DocToMeApplication.prefs.getBaseUrl();

		if (baseUrl.isEmpty()) {
			setDev();
		} else if (baseUrl.contains("api-alpha")) {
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

	/**
	 * The layout is made visible first, so in the live case it ends up gone, and otherwise
	 * visible.
	 */
	private void enableDisableServerOptions(boolean isOnlyProd) {
		mAQuery.id(R.id.serverOptionParentLayout).visible();
		if (isOnlyProd) {
			mAQuery.id(R.id.serverOptionParentLayout).gone();
		} else {
			// The listener is detached while populateServerOptionView calls check(), so restoring
			// the selection does not fire the handler; it is attached again afterwards.
			mServerOptionRadioGroup.setOnCheckedChangeListener(null);
			populateServerOptionView();
			mServerOptionRadioGroup
					.setOnCheckedChangeListener((group, checkedId) -> {
						if (checkedId == R.id.development) {
							setDev();
						} else if (checkedId == R.id.qa) {
							setQA();
						} else if (checkedId == R.id.staging) {
							setStag();
						} else if (checkedId == R.id.live) {
							setLive();
						} else if (checkedId == R.id.devAlpha) {
							setDevAlpha();
						} else if (checkedId == R.id.devBravo) {
							setDevBravo();
						} else if (checkedId == R.id.devCharlie) {
							setDevCharlie();
						} else if (checkedId == R.id.devDelta) {
							setDevDelta();
						} else if (checkedId == R.id.rb_echo) {
							setDevEcho();
						} else if (checkedId == R.id.twilio_radio) {
							setDevTwilio();
						} else if (checkedId == R.id.rb_pre_pod) {
							setPreProduction();
						}
					});
		}
	}

	private void openForgetPasswordUrl() {
		// With no forget-password base stored yet (the picker never runs on live builds), the dev2
		// base is saved before the link is built.
		if (DocToMeApplication.prefs.getForgetPasswordBaseUrl().isEmpty()) {
			DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil
					.getUrl("ehr-dev2"));
		}
		Util.openLinkIntoBrowser(this, AppUrls.getForgetPasswordUrl());
	}




	/**
	 * Attempts to sign in the account specified by the login form.
	 * If the password is too short, the error is presented and no
	 * actual login attempt is made.
	 */
	public void attemptLogin() {

		mUsername = mUsernameEditText.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;
		Validate pass = new Validate(mPasswordView);

		// Runs on every attempt, before the password length is checked.
		Util.toggleServerConfigurations(this);

		// Check for a valid password
		if (mPassword.length() < 8) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			String trimUserName = mUsername.trim();

			// Hide the keyboard
			KeyBoardUtil.hideKeyboard(mPasswordView);

			// Perform the login action
			LoginActivity activity = LoginActivity.this;
			// The callback takes no arguments; handleAfterLoginCall reads the outcome from
			// UserModel, so LoginUtil must have filled it before invoking the callback.
			LoginUtil.getInstance().performLogin(activity, trimUserName, mPassword, () -> {
				activity.handleAfterLoginCall();
			});
		}
	}

	private void registerInBackground() {
	}

	private void handleAfterLoginCall() {
		Logger.log("Login Activity :: handleAfterLoginCall");
		// Success needs both a valid response code and a valid user; failing either takes the
		// toast path below.
		if (ServiceUtil.isValidCode(UserModel.getInstance().response.code)
				&& UserModel.getInstance().isValidUser()) {
			Logger.log("Login Activity :: handleAfterLoginCall inside valid");
			User user = UserModel.getInstance().response.data.user;
			// The full name is built as "first last", and loginTime is the current wall-clock time
			// in milliseconds. The user is saved to prefs first and then to AppData.
			user.userFullName = user.firstName + " " + user.lastName;
			user.appLockTime = 300L;
			user.loginTime = System.currentTimeMillis();
			DocToMeApplication.prefs.setAppCurrentUser(user);

			AppData.getInstance().setAppCurrentUser(user);
			NotificationHelper.clearAllNotifications(this);

			// Unlocking the app from lock state as user is logged in now
			DocToMeApplication.prefs.setScreenLocked(false);

			// Clear any notification that's already available on device
			NotificationHelper.clearAllNotifications(this);
			startMainActivity();

		} else {
			Logger.log("Login Activity :: handleAfterLoginCall inside invalid");
			// Concatenating with "" makes message a String even if the response message is null.
			// TextUtils.isValidValues decides whether it is shown or Constants.GENERAL_ERROR is
			// shown instead.
			String message = "" + UserModel.getInstance().response.message;
			ToastUtil
					.getInstance()
					.showLongToastMsg(
							LoginActivity.this,
							TextUtils.isValidValues(message) ? message
									: Constants.GENERAL_ERROR);
			// The password is cleared after a failed login so the user must retype it; the
			// username is kept.
			mPasswordView.setText("");
		}
	}

	/**
	 * finish() removes the login screen, so Back from MainActivity does not return to it.
	 */
	private void startMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Shows the alert through DialogUtil; its only button closes the dialog without any further
	 * action.
	 */
	private void showPinAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("PIN Verification Failed!");
		builder.setMessage("You have performed 3 failed attempts, due to this you have been logged out.");
		builder.setPositiveButton("Ok", (dialog, which) -> {
			dialog.dismiss();
			dialog.cancel();
		});
		DialogUtil.show(builder.create(), this);
	}
}
