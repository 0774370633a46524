/*
 * Runs the PIN unlock screen. Entering four characters, or pressing done, go or enter on a
 * non-empty field, calls verifyPinCodeLocally, which compares the entry with the current user's
 * stored pinCode, ignoring case. A match unlocks the screen, restarts LockScreen, hides the
 * keyboard and pops this fragment. A mismatch raises a failure counter that survives re-creation
 * through saved state, and at the limit it sets UserService.WRONG_PIN and logs the user out. Back
 * press sends the task to the background, so the screen cannot be dismissed with back.
 */
package org.lanvalio.chaaps.fragments.loginProvider;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.user.LogoutUtil;

/**
 * The type Pin fragment.
 */
public class PinFragment extends BaseFragment {

    /**
     * The constant TAG.
     */
    private final String TAG = TagUtil.getTag(this);


    /**
     * The %d is the number of tries left, and %s is "attempt" or "attempts".
     */
    public static final String PIN_FAILED_MSG = "Wrong PIN !! %d %s left";

    /**
     * Failed tries are kept in the saved instance state, so a recreated fragment keeps the count.
     */
    private static final String KEY_PIN_COUNTER = "pin_failed_counter";
    /**
     * Counts failed PINs for this fragment. onCreate restores it, so rotation does not reset the
     * count.
     */
    private int counter = 0;
    private int ATTEMPT_LIMIT = 3;
    /**
     * The Pin code edit text.
     */
    public EditText pinCodeEditText;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static PinFragment getInstance() {
        return new PinFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            counter = savedInstanceState.getInt(KEY_PIN_COUNTER, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PIN_COUNTER, counter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mAQuery.id(R.id.logoutBtn).clicked(v -> LogoutUtil.showLogoutDialog(getAct()));

        pinCodeEditText = mAQuery.id(R.id.pincode).getEditText();

        pinCodeEditText.setHint("Enter 4 digit PIN.");
        pinCodeEditText.addTextChangedListener(mTextWatcher);
        pinCodeEditText.setOnEditorActionListener(mTextViewEditor);
        pinCodeEditText.postDelayed(() -> KeyBoardUtil.showKeyboard(pinCodeEditText), 500);
    }


    private void verifyPinCodeLocally(String pincode) {
        if (pincode.equalsIgnoreCase(AppData.getInstance().getAppCurrentUser().pinCode.toLowerCase())) {
            setLockScreenOption();
            DocToMeApplication.prefs.setScreenLocked(false);
        } else {
            handleAttempts();
        }
    }

    private void handleAttempts() {
        counter++;

        // Worked through with a limit of 3: the first miss sets counter to 1 and shows "Wrong PIN
        // !! 2 attempts left", the second shows "1 attempt left", and the third reaches 3 and logs
        // out.
        if (counter < ATTEMPT_LIMIT) {
            setInvalidMessage(String.format(PIN_FAILED_MSG, ATTEMPT_LIMIT - counter, (ATTEMPT_LIMIT - counter == 1) ? "attempt" : "attempts"));
        } else {
            KeyBoardUtil.hideKeyboardView(pinCodeEditText);
            UserService.WRONG_PIN = true;
            LogoutUtil.getInstance().doLogout(getAct(), null);
        }
    }

    private void setInvalidMessage(String string) {
        mAQuery.id(R.id.entry_counter).text(string);
        // Clearing the text fires the watcher with length 0, which does nothing, so the message
        // stays until the next first character.
        pinCodeEditText.setText(NONE);
    }

    private void setLockScreenOption() {
        DocToMeApplication.prefs.setScreenLocked(false);
        // Cancelling before starting restarts the lock timer from now, not from the previous
        // start.
        LockScreen.getInstance(getAct()).cancel();
        LockScreen.getInstance(getAct()).start();
        KeyBoardUtil.hideKeyboardView(pinCodeEditText);
        popupBackDefault();
    }


    // define action listeners
    private TextView.OnEditorActionListener mTextViewEditor = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // Done, go and the null action are consumed even on an empty field, but only non-empty
            // text is verified.
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL ||
                    id == EditorInfo.IME_ACTION_GO) {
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
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Typing the first character clears the previous failure message.
            if (charSequence.length() == 1) mAQuery.id(R.id.entry_counter).text("");
            // Verification fires exactly when the length reaches 4, matching the "4 digit" hint,
            // without waiting for an editor action.
            if (charSequence.length() == 4) {
                verifyPinCodeLocally(charSequence.toString());
            }
        }

    };

    @Override
    public void onStart() {
        super.onStart();
        hideNavigationIcon();
        closeLeftDrawer();
        NavToolBar.getInstance().showToolbar();
    }


    @Override
    public void onCustomBackPress() {
        getAct().moveTaskToBack(true);
    }
}
