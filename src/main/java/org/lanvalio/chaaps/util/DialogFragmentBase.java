/*
 * Base DialogFragment that registers itself as the static keyboard listener on BaseActivity and
 * KeyBoardUtil while shown. Registration runs in both onStart and onResume, and onDismiss clears
 * both; a cancel also dismisses the dialog. Subclasses get visibility helpers backed by mAQuery, a
 * main-thread Handler and an offline check that shows the failure dialog.
 */
package org.lanvalio.chaaps.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.DialogKeyboardListener;
import org.lanvalio.chaaps.util.keyboard.KeyBoardCallBackListener;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;

/**
 * Base class for dialog fragments; registers the dialog and keyboard
 * listeners while the dialog is shown.
 */
public class DialogFragmentBase extends DialogFragment implements
        DialogKeyboardListener, KeyBoardCallBackListener {
    /**
     * Bound to the main looper, so anything posted runs on the UI thread.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Never assigned here; goneView, showView and handleKeyboard dereference it, so a subclass
     * must set it first.
     */
    protected AQuery mAQuery;
    public String NONE = "";

    @Override
    public void onStart() {
        super.onStart();
        // Repeated in onResume, so resuming makes this fragment the registered listener again if
        // another component replaced it meanwhile.
        BaseActivity.setDialogKeyboardListener(this);
        if (isActAvailable()) {
            DialogUtil.setDialogFragmentListener(getDialog(), getActivity());
        }
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (isActAvailable()) {
            dismiss();
        }
    }

    /**
     * Hides the views with the given ids.
     */
    protected void goneView(int... viewIds) {
        for (int viewId : viewIds) {
            mAQuery.id(viewId).gone();
        }
    }

    /**
     * Shows the views with the given ids.
     */
    protected void showView(int... viewIds) {
        for (int viewId : viewIds) {
            mAQuery.id(viewId).visible();
        }
    }

    protected void goneViews(View... views) {
        // hiding views
        updateVisibility(views, true);
    }

    /**
     * true hides with GONE, false shows with VISIBLE.
     */
    private void updateVisibility(View[] views, boolean isInVisible) {
        for (View v : views) {
            v.setVisibility(isInVisible ? View.GONE : View.VISIBLE);
        }
    }

    protected void showViews(View... views) {
        updateVisibility(views, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both static listeners are set to null whichever listener is registered at that moment.
        BaseActivity.setDialogKeyboardListener(null);
        KeyBoardUtil.setKayBoardCallBackListener(null);
    }

    protected void requestFocus(TextView editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.requestFocus();
        }
    }

    protected boolean isActAvailable() {
        return getActivity() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.setDialogKeyboardListener(this);
        if (isActAvailable()) {
            DialogUtil.setDialogFragmentListener(getDialog(), getActivity());
        }
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
    }

    protected void handleKeyboard(boolean isOpened, int height) {
        FragmentUtil.handleKeyboard(mAQuery, isOpened, height);
    }

    protected FragmentActivity getAct() {
        return getActivity();
    }

    /**
     * Pops the activity's fragment back stack.
     */
    public void popupBackDefault() {
        if (getActivity() == null)
            return;
        if (getActivity().getSupportFragmentManager() == null)
            return;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns true and shows the failure dialog when there is no connection, so callers can stop
     * their work.
     */
    protected boolean hasInternetIssue() {
        if (!NetworkUtil.isInternetConnected(getAct())) {
            NetworkUtil.internetFailedDialog(getAct());
            return true;
        }
        return false;
    }
}
