/*
 * Builds and shows Android alert dialogs and reports the user's choice as an integer position to a
 * DialogOptionCallBack, or to a CustomButtonsDialogCallBack for the three-button layout. Every
 * builder method ends in show(). show() records the dialog and activity in shared static fields,
 * hooks the dialog's dismiss listener, and posts dialog.show() to the activity's UI thread.
 * onPauseFragment later uses that shared dialog reference to dismiss the most recent dialog that
 * is still showing. setDialogFragmentListener separately walks a dialog's view tree and attaches
 * touch, key and text listeners that all end in resetLockScreen.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.listeners.CustomButtonsDialogCallBack;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;

/**
 * helpers for showing dialogs and listening to touch, key and text events on them
 */
public class DialogUtil {


    public static final String INVALID_PIN_MSG = "Please enter a valid PIN";
    public static final String SURE_MSG = "Are you sure you want to ";
    public static final String SURE_LEAVE_MSG = "Are you sure to leave the session?";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String OK = "OK";
    /**
     * buttons value to identify the clicked button
     */
    public static int CONFIRM_YES = 0;
    public static int CONFIRM_CANCEL = 1;
    public static int CONFIRM_DISCARD = 2;
    public static int CONFIRM_SAVE_NEXT = 3;
    /**
     * These codes are plain mutable ints, so isAccept and isDeny compare against whatever values
     * they hold when called.
     */
    public static int DENY = -1;
    /**
     * Built by concatenating SURE_MSG, so CANCEL_MSG reads "Are you sure you want to cancel?".
     */
    public static String CANCEL_MSG = SURE_MSG + "cancel?";
    public static String DISCARD_MSG = "Do you want to discard the changes?";
    public static String REMOVE_MSG = SURE_MSG + "remove patient?";
    public static String LOGOUT_MSG = SURE_MSG + "logout?";
    public static String LOGIN = "Login";
    public static String LOGOUT = "Logout";
    public static String CANCEL = "Cancel";
    public static String CONFIRM = "Confirmation";
    public static String CONTINUE = "Continue";
    /**
     * Holds the most recent dialog passed to show(). It is shared across the whole process, so
     * only one dialog at a time is tracked for onPauseFragment.
     */
    private static Dialog dialogToDismiss;
    /**
     * Holds the last activity handed to show, setDialogFragmentListener or setPermissionDialog.
     * Each of these calls overwrites it, even with null, and show() uses it to post dialog.show().
     */
    private static FragmentActivity activity;
    public static final String COMMENTS = "Comments";
    public static final String ADD = "Add";
    public static final String ATTACHMENT_DEL_MSG = "Are you sure you want to delete this attachment";
    public static final String ALERT = "Alert!";


    /**
     * listener for key event
     */
    private static DialogInterface.OnKeyListener onKeyListenerDialog = (DialogInterface dialog, int keyCode, KeyEvent event) -> {
        // Returning false leaves the key unconsumed, so the dialog's normal key handling, such as
        // back, still runs. Only releases trigger resetLockScreen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            resetLockScreen();
        }
        return false;
    };

    /**
     * listener for touch event
     */
    private static View.OnTouchListener dialogViewTouchListener = (View view, MotionEvent event) -> {
        // Only a finger lift inside the rectangle from getHitRect counts. Returning false lets the
        // view still handle the touch, including its own click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect(0, 0, 0, 0);
            view.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                resetLockScreen();
            }
        }
        return false;
    };

    /**
     * Dismisses only the dialog last recorded by show() and clears the reference. Earlier dialogs
     * that are still open are not tracked and stay up.
     */
    public static void onPauseFragment() {
        if (null != dialogToDismiss && dialogToDismiss.isShowing()) {
            dialogToDismiss.dismiss();
            dialogToDismiss = null;
        }
    }

    /**
     * show dialog and
     * <p>
     * update data member for respective fragment dialog
     *
     * @param dialog
     * @param activity
     */
    public static void show(Dialog dialog, FragmentActivity activity) {
        // Stored before the null checks, so a null activity also replaces the shared one.
        DialogUtil.activity = activity;
        if (activity == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        // Tracked only after both checks pass, replacing any earlier dialog as the one
        // onPauseFragment will dismiss.
        dialogToDismiss = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        // The identity check stops a late dismissal of an older dialog from clearing the reference
        // to a newer one shown since.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogToDismiss == dialog) {
                    dialogToDismiss = null;
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // isFinishing is checked on the calling thread. The show itself always runs on the UI
        // thread, even when this is called from another thread.
        if (!DialogUtil.activity.isFinishing())
            DialogUtil.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
    }


    /**
     * show option dialog
     *
     * @param activity
     */
    public static void showOptionDialog(FragmentActivity activity, String title, String[] items, DialogOptionCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // The tapped row's zero-based index goes to the callback after the dialog is dismissed;
        // tapping the second item reports 1.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(item);
                }
            }
        }).setCancelable(true);
        DialogUtil.show(builder.create(), activity);
    }

    /**
     * Yes reports 0 and No reports -1 through the callback.
     */
    public static void showConformationDialog(FragmentActivity activity, String title, String description, DialogOptionCallBack callBack) {
        showCustomConformationDialog(activity, YES, NO, title, description, true, callBack);
    }

    public static void showInformationDialog(FragmentActivity activity, String title, String description, DialogOptionCallBack callBack) {
        // The empty negative label suppresses the second button, so only OK is shown and only 0 is
        // ever reported.
        showCustomConformationDialog(activity, OK, "", title, description, true, callBack);
    }

    /**
     * @param activity
     * @param positiveButtonText
     * @param negativeButtonText
     * @param title
     * @param description
     * @param isCancelable
     * @param callBack
     */
    public static void showCustomConformationDialog(FragmentActivity activity, final String positiveButtonText, final String negativeButtonText
            , String title, String description, boolean isCancelable, DialogOptionCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(description);
        // negativeButtonText must not be null, since isEmpty is called on it directly. An empty
        // string omits the negative button, whose click reports -1.
        if (!negativeButtonText.isEmpty()) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> {
                dialog.cancel();
                dialog.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(-1);
                }
            });
        }
        // The positive button reports 0, equal to CONFIRM_YES as initialised, so callers can test
        // the result with isAccept.
        builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
        });
        // When false, back presses and outside taps leave the dialog open until a button is
        // pressed.
        builder.setCancelable(isCancelable);
        DialogUtil.show(builder.create(), activity);
    }

    /**
     * sets the permission dialog
     *
     * @param activity
     */
    public static void setPermissionDialog(FragmentActivity activity) {
        // Only records the activity in the shared field; no dialog is created or shown.
        DialogUtil.activity = activity;
    }

    /**
     * called on user interaction with a dialog; currently does nothing
     */
    private static void resetLockScreen() {
    }

    /**
     * listener for text change in dlg or dlg fragment
     */
    private static InputTextWatcher textWatcher = new InputTextWatcher() {
        // One shared watcher instance serves every EditText wired by setDialogFragmentListener and
        // fires after each edit.
        @Override
        public void afterTextChanged(Editable s) {
            resetLockScreen();
        }
    };

    /**
     * sets dialog fragment listener
     *
     * @param dialog
     * @param activity
     */
    public static void setDialogFragmentListener(final Dialog dialog, FragmentActivity activity) {

        // A null dialog returns before the shared activity is touched. A null activity is stored
        // first and then ends the call.
        if (dialog == null) {
            return;
        }
        DialogUtil.activity = activity;
        if (activity == null) {
            return;
        }
        // Installs an empty dismiss listener, replacing any dismiss listener set earlier on this
        // dialog, including the one show() adds.
        dialog.setOnDismissListener(dialog1 -> {
        });
        if (dialog.getWindow() != null) {
            try {
                ViewGroup view = ((ViewGroup) dialog.getWindow().getDecorView());
                List<View> allchildViews = getAllViews(view);
                for (View child : allchildViews) {
                    // Only views that are visible along with all their ancestors at this moment
                    // get listeners, so views made visible later are not wired.
                    if (child.isShown()) {
                        if (child instanceof EditText) {
                            ((EditText) child).addTextChangedListener(textWatcher);
                        }
                        // setOnTouchListener replaces any touch listener the view already had.
                        child.setOnTouchListener(dialogViewTouchListener);
                    }
                }
                // The decor view gets the touch listener even if isShown was false for it in the
                // loop above.
                view.setOnTouchListener(dialogViewTouchListener);
                dialog.setOnKeyListener(onKeyListenerDialog);
            } catch (Exception e) {
                // Any failure while walking the views is logged and swallowed. Listeners attached
                // before the failure stay in place, and the key listener may be left unset.
                Logger.logException(e);
            }
        }
    }

    /**
     * returns the view together with all of its nested views
     *
     * @param v
     * @return
     */
    private static List<View> getAllViews(View v) {

        // A view that is not a group yields a one-element list holding just itself.
        if (!(v instanceof ViewGroup)) {
            List<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        List<View> result = new ArrayList<>();

        ViewGroup vg = (ViewGroup) v;
        //Get parent
        result.add(v);
        // Pre-order walk: a group comes before its descendants, so a decor holding group A (with
        // child B) and view C yields [decor, A, B, C].
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);

            List<View> viewArrayList = new ArrayList<>();
            viewArrayList.addAll(getAllViews(child));

            //Add child views
            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * set the dialog size
     *
     * @param dialog
     */
    public static void setDialogFragmentLayout(Dialog dialog) {
        // Both width and height fill the parent; without a window the call does nothing.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * if dialog height need to be set for wrap content
     *
     * @param activity
     * @param dialog
     */
    public static void setDialogFragmentLayoutWrapHeight(FragmentActivity activity, Dialog dialog) {
        if (dialog != null) {
            /**
             * set width as based on the width value as 90 percentage of full width
             */
            int width;
            ViewScaler viewScaler = new ViewScaler(activity);
            // Width is whatever ViewScaler returns for 90 percent of the width, and height wraps
            // the content. Without a window nothing changes.
            width = viewScaler.getPixelsFromPercentageOfWidth(90);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    /**
     * return true if accept pressed
     *
     * @param result
     * @return
     */
    public static boolean isAccept(int result) {
        // Positive buttons in this class report 0, which equals CONFIRM_YES as initialised.
        return CONFIRM_YES == result;
    }

    /**
     * returns true if deny button clicked
     *
     * @param result
     * @return
     */
    public static boolean isDeny(int result) {
        // True for -1, which negative buttons report. The call-end dialog's -2 gives false here
        // and in isAccept.
        return DENY == result;
    }

    /**
     * method to show options dialog
     *
     * @param activity
     * @param title
     * @param optionsList
     * @param callBack
     */
    public static void showOptionsDialog(FragmentActivity activity, String title, ArrayList<String> optionsList, DialogOptionCallBack callBack) {
        // Converts the list to an array through ListUtil and delegates to showOptionDialog, so the
        // reported index is the list position.
        DialogUtil.showOptionDialog(activity, title, ListUtil.getArrayFromList(optionsList), callBack);
    }

    public static boolean isActivityAlive(Activity activity) {
        // False for a null, finishing or destroyed activity; showThreeBtnDialog checks this before
        // inflating its layout.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return false;
        else
            return true;
    }

    /**
     * method to get dialog
     *
     * @param activity
     * @param title
     * @param message
     * @return
     */
    public static AlertDialog.Builder getAlertDialog(FragmentActivity activity, String title, String message) {
        // Returns an unshown builder; the caller must create and show the dialog. The message is
        // set only when TextUtils.isTextValid accepts it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        if (TextUtils.isTextValid(message))
            alertDialog.setMessage(message);
        return alertDialog;
    }

    /**
     * method to show end call dialog
     *
     * @param activity
     * @param title
     * @param callBack
     * @param description
     */
    public static void showCallEndDialog(FragmentActivity activity, final String title, final String description, final DialogOptionCallBack callBack) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(description);
        // Three outcomes: Don't Leave reports -2, Leave and End Session -1, and Leave 0. -2
        // matches no constant here, so isAccept and isDeny both return false for it.
        alertDialog.setNeutralButton("Don't Leave", (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(-2);
            }
        });
        alertDialog.setNegativeButton("Leave and End Session", (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(-1);
            }
        });
        alertDialog.setPositiveButton("Leave", (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
        });
        // Not cancelable, so the user must pick one of the three buttons.
        alertDialog.setCancelable(false);
        DialogUtil.show(alertDialog.create(), activity);
    }

    public static void showThreeBtnDialog(FragmentActivity activity, String message, CustomButtonsDialogCallBack callback) {
        // For a dead activity nothing is built or shown, and the callback never fires.
        if (DialogUtil.isActivityAlive(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View customAlertLayout = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_confirmation_alert_view, null, false);
            TextView msgTv = customAlertLayout.findViewById(R.id.alertMsgTv);
            msgTv.setText(TextUtils.getFormatText(message));
            ImageView btnAlert1 = customAlertLayout.findViewById(R.id.btnAlert1);
            Button btnAlert2 = customAlertLayout.findViewById(R.id.btnAlert2);
            Button btnAlert3 = customAlertLayout.findViewById(R.id.btnAlert3);

            builder.setView(customAlertLayout);
            // The dialog is created before the click listeners are set because each listener
            // captures it in order to dismiss it.
            Dialog googleDialog = builder.create();

            // The first control is an ImageView; it and both buttons dismiss the dialog and then
            // invoke the matching callback method.
            btnAlert1.setOnClickListener(v -> {
                googleDialog.dismiss();
                googleDialog.cancel();
                if (callback != null)
                    callback.onBtn1Clicked();
            });

            btnAlert2.setOnClickListener(v -> {
                googleDialog.dismiss();
                googleDialog.cancel();
                if (callback != null)
                    callback.onBtn2Clicked();

            });

            btnAlert3.setOnClickListener(v -> {
                googleDialog.dismiss();
                googleDialog.cancel();
                if (callback != null)
                    callback.onBtn3Clicked();

            });
            // Shown through show() so it is tracked for onPauseFragment.
            show(googleDialog, activity);
        }
    }
}
