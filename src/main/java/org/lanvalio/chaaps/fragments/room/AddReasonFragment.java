/*
 * Collects a free-text check-in reason and saves it. The field is limited to
 * Constants.COMMENTS_LENGTH characters, and a counter shows how many remain after each edit. The
 * send action validates the text, checks connectivity, hides the keyboard and saves the text as
 * 'checkin_reason' plain-text extra data for the OpenVidManager visitor. A successful save records
 * the flag and leaves the screen. Back press with text asks to discard first.
 */
package org.lanvalio.chaaps.fragments.room;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;

public class AddReasonFragment extends BaseFragment {

    private EditText mReasonEt;
    private TextView mCounterTextView;

    private final String EMPTY_REASON_MSG = "Reason cannot be empty";

    public AddReasonFragment() {
    }

    public static AddReasonFragment getInstance() {
        return new AddReasonFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_reason, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        mReasonEt = getET(R.id.et_reason);
        // Caps the field at Constants.COMMENTS_LENGTH, the same value getCharacterLength counts
        // down from.
        Util.setInputTextLength(mReasonEt, Constants.COMMENTS_LENGTH);
        mCounterTextView = getTV(R.id.commentsCounterTextView);
        // Set once before the watcher exists, so the counter is correct before any typing.
        mCounterTextView.setText(getCharacterLength());

        // update the remaining character count
        mReasonEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mCounterTextView.setText(getCharacterLength());
            }
        });
        // The keyboard is raised as soon as the view exists, and onDestroyView hides it again.
        KeyBoardUtil.showKeyboard(mReasonEt);
    }

    private String getCharacterLength() {
        // The remaining count is the limit minus the current text length; for example, a limit of
        // 200 with 50 characters typed gives '150 characters left'.
        return (Constants.COMMENTS_LENGTH - TextUtils.getFieldText(mReasonEt).length()) + " characters left";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.send_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            // Empty text, as judged by isValidEtString, shows EMPTY_REASON_MSG and returns false.
            if (TextUtils.isValidEtString(mReasonEt)) {
                // A connectivity problem returns false before any save is attempted.
                if (hasInternetIssue())
                    return false;
                hideKeyboard();

                Util.getInstance().saveExtraData(getAct(),
                        OpenVidManager.getInstance().getVisitorId(),
                        OpenVidManager.getInstance().getVisitorUUID(),
                        "checkin_reason",
                        "text/plain",
                        TextUtils.getFieldText(mReasonEt), true, isSaved -> {
                            if (isSaved) {
                                DocToMeApplication.prefs.setReasonAdded(true);
                                popupBackDefault();
                            }
                        });
                // True is returned as soon as the save starts; the screen closes only later, when
                // the callback reports success.
                return true;
            } else {
                showToast(EMPTY_REASON_MSG);
            }
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCustomBackPress() {
        // Typed text makes back press ask through discardDialog first.
        if (TextUtils.isValidEtString(mReasonEt)) {
            discardDialog(() -> {
                super.onCustomBackPress();
            });
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onDestroyView() {
        // Hidden before the view goes, so the keyboard does not outlive this screen.
        hideKeyboard();
        super.onDestroyView();
    }

    private void hideKeyboard() {
        KeyBoardUtil.hideKeyboard(mReasonEt);
    }
}
