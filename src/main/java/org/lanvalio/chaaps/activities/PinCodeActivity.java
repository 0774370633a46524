/*
 * Shows a PIN prompt that must be passed before the app can be used again. A PIN is checked as
 * soon as four characters are typed, or on a done, go or enter action. A match unlocks the screen,
 * restarts LockScreen and finishes; a mismatch counts against a limit of three, and the third miss
 * logs the user out. Back sends the task to the background, so Back does not dismiss the prompt.
 */
package org.lanvalio.chaaps.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.user.LogoutUtil;

public class PinCodeActivity extends FragmentActivity {


    private final String TAG = TagUtil.getTag(this);
    /**
     * Filled with the tries left, then the word; a count of 2 gives "Wrong PIN !! 2 attempts
     * left".
     */
    public static final String PIN_FAILED_MSG = "Wrong PIN !! %d %s left";
    public EditText pinCodeEditText;
    private AQuery mAQuery;
    /**
     * Failed tries are kept in the saved instance state, so a recreated screen keeps the count.
     * The third wrong PIN logs the user out.
     */
    private static final String KEY_PIN_COUNTER = "pin_failed_counter";
    private int counter = 0;
    private int ATTEMPT_LIMIT = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            counter = savedInstanceState.getInt(KEY_PIN_COUNTER, 0);
        }
        setContentView(R.layout.fragment_pin);

        mAQuery = new AQuery(this);
        mAQuery.id(R.id.logoutBtn).clicked(v -> LogoutUtil.showLogoutDialog(PinCodeActivity.this));

        pinCodeEditText = mAQuery.id(R.id.pincode).getEditText();
        pinCodeEditText.setHint("Enter 4 digit PIN.");
        pinCodeEditText.addTextChangedListener(mTextWatcher);
        pinCodeEditText.setOnEditorActionListener(mTextViewEditor);
        pinCodeEditText.postDelayed(() -> KeyBoardUtil.showKeyboard(pinCodeEditText), 500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PIN_COUNTER, counter);
    }


    private TextView.OnEditorActionListener mTextViewEditor = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_NULL) {
                // The editor action checks PINs shorter than four characters too, which typing
                // alone never does.
                if (TextUtils.isValidEtString(pinCodeEditText)) {
                    verifyPinCodeLocally(TextUtils.getFieldText(pinCodeEditText));
                }
                return true;
            }
            return false;
        }
    };


    private InputTextWatcher mTextWatcher = new InputTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing the first character of a new try clears the previous failure message.
            if (s.length() == 1)
                mAQuery.id(R.id.entry_counter).text("");
            // Checks only when the length reaches exactly four; a fifth character does not trigger
            // a new check.
            if (s.length() == 4) {
                verifyPinCodeLocally(s.toString());
            }
        }
    };


    /***
     * Compares the entered PIN with the current user's PIN.
     *
     * @param enteredPinCode the PIN typed by the user
     */
    private void verifyPinCodeLocally(String enteredPinCode) {
        // Case-insensitive match against the current user's PIN; pinCode must be non-null because
        // toLowerCase() is called on it.
        if (enteredPinCode.equalsIgnoreCase(AppData.getInstance().getAppCurrentUser().pinCode.toLowerCase())) {
            setLockScreenOption();
            DocToMeApplication.prefs.setScreenLocked(false);
        } else {
            handleAttempts();
        }
    }

    /***
     * Counts failed attempts and logs out once the limit is reached.
     */
    private void handleAttempts() {
        // Traced from 0: the first miss gives 2 left ("attempts"), the second gives 1 left
        // ("attempt"), and the third reaches the limit and logs out.
        counter++;
        if (counter < ATTEMPT_LIMIT) {
            setInvalidMessage(String.format(PIN_FAILED_MSG, (ATTEMPT_LIMIT - counter), ((ATTEMPT_LIMIT - counter) == 1 ? "attempt" : "attempts")));
        } else {
            KeyBoardUtil.hideKeyboardView(pinCodeEditText);
            // The flag is set before doLogout runs.
            UserService.WRONG_PIN = true;
            LogoutUtil.getInstance().doLogout(PinCodeActivity.this, null);
        }
    }

    private void setInvalidMessage(String pinLeft) {
        mAQuery.id(R.id.entry_counter).text(pinLeft);
        // Clearing the field lets the next four characters trigger a fresh check.
        pinCodeEditText.setText("");
    }


    private void setLockScreenOption() {
        DocToMeApplication.prefs.setScreenLocked(false);
        // Cancels and then starts the LockScreen instance again, so the lock begins anew after a
        // correct PIN.
        LockScreen.getInstance(this).cancel();
        LockScreen.getInstance(this).start();
        KeyBoardUtil.hideKeyboardView(pinCodeEditText);
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        try {
            // Backgrounds the whole task so the locked content underneath stays hidden; failures
            // are logged.
            moveTaskToBack(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


}
