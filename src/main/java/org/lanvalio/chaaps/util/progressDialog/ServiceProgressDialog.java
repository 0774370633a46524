/*
 * Shows and hides four kinds of loading indicator from static methods: a spinning circle dialog, a
 * full-screen dialog with optional text, a platform ProgressDialog and a KProgressHUD. Each kind
 * has its own static field, so one instance of each is tracked at a time, and each dismiss method
 * closes and clears only its own. The circle and full-screen dialogs share mContext, which both
 * their dismiss methods check, so it holds the activity of whichever of those two show calls ran
 * last. showDialog and showFullScreenLoading run on the calling thread, while showProgressBar,
 * showProgressHud and dismissDialogWithUi post their work to the activity's UI thread.
 */
package org.lanvalio.chaaps.util.progressDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.kaopiz.kprogresshud.KProgressHUD;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.loginProvider.PinFragment;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class ServiceProgressDialog extends Dialog {

    /**
     * Circle dialog built by showDialog, and null once dismissDialog has closed it.
     */
    private static ServiceProgressDialog mDialog;
    private static ServiceProgressDialog mFullScreenDialog;
    /**
     * Activity from the last showDialog or showFullScreenLoading call. Both dialog dismiss methods
     * return early when it is null, finishing or destroyed.
     */
    private static Activity mContext;
    /**
     * Spinner inside mDialog. It is stopped and cleared before a new dialog takes its place and
     * after dismissal.
     */
    private static CircleProgressView mCircleProgressView;
    /**
     * Titled dialog from showProgressBar, closed only through dismissProgressBar because it is not
     * cancelable.
     */
    private static ProgressDialog progress;
    /**
     * HUD from showProgressHud, replaced on each show and cleared by dismissProgressHud.
     */
    private static KProgressHUD mProgressHUD;

    /**
     * Instances are created only inside this class, and the show methods use the themed
     * constructor below.
     */
    private ServiceProgressDialog(@NonNull Context context) {
        super(context);
    }

    private ServiceProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Stores context in mContext, which dismissDialog checks before closing. This method calls
     * show() when a window exists.
     */
    public static void showDialog(Activity context) {
        if (context == null) {
            return;
        }

        // Any earlier dialog is only dereferenced here, not dismissed, so dismissDialog can no
        // longer reach it.
        mDialog = null;
        mContext = context;

        mDialog = new ServiceProgressDialog(context, R.style.customDialogStyle);
        mDialog.setContentView(R.layout.custom_progress_dialog);

        if (mDialog.getWindow() != null) {
            mDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            // Stops the previous spinner before mCircleProgressView is pointed at the new layout's
            // view.
            resetProgressView();

            mCircleProgressView = mDialog.findViewById(R.id.circleView);
            mCircleProgressView.setShowTextWhileSpinning(false);
            mCircleProgressView.spin();
            mCircleProgressView.setSpinSpeed(5);
            mCircleProgressView.setVisibility(View.VISIBLE);

            //cancel dialog on backpress and touchoutside
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);

            //set dim
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // Dim amount runs from 0 (none) to 1 (opaque), so 0.2 gives a light shade behind the
            // spinner.
            lp.dimAmount = 0.200f;
            mDialog.getWindow().setAttributes(lp);
            mDialog.show();
        }
    }

    private static void resetProgressView() {
        try {
            if (mCircleProgressView != null) {
                mCircleProgressView.stopSpinning();
                mCircleProgressView.clearAnimation();
                mCircleProgressView = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a circle dialog that neither back press nor an outside touch can close.
     */
    public static void showDialogNotCancelable(Activity context) {
        if (context == null) {
            return;
        }

        // showDialog builds and shows a cancelable dialog, and both cancel paths are switched off
        // right after.
        showDialog(context);

        if (mDialog != null) {
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    public static void dismissDialog() {
        try {
            // When the activity is gone, mDialog is left set and not closed, and
            // isProgressAlreadyShown still reports its state.
            if (mContext == null || mContext.isFinishing() || mContext.isDestroyed()) {
                return;
            }

            if (mDialog == null || !mDialog.isShowing()) {
                return;
            }

            // cancel already fires any cancel listener and dismisses, so the following dismiss
            // finds the dialog closed.
            mDialog.cancel();
            mDialog.dismiss();
            mDialog = null;

            // The spinner is stopped only after its dialog has been closed.
            resetProgressView();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static boolean isProgressAlreadyShown() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    @Override
    public void onBackPressed() {
        // The dialog first handles back itself, cancelling when cancelable, and then the press
        // goes on to the last stored activity.
        super.onBackPressed();
        if (mContext != null) {
            mContext.onBackPressed();
        }
    }

    public static void dismissDialogWithUi(Activity act) {
        if (act != null) {
            // Posts dismissDialog so that any thread can call it. A null activity makes this a
            // no-op.
            act.runOnUiThread(() -> dismissDialog());
        }
    }

    public static void showProgressBar(final androidx.fragment.app.FragmentActivity activity, final String msg) {
        if (!isActLive(activity)) {
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // The activity is checked again because the lambda runs later on the UI thread,
                // when it may have ended.
                if (isActLive(activity)) {
                    dismissProgressBar();
                }

                // The title is msg appended to an empty string, so a null msg shows as "null". The
                // message text is fixed.
                progress = ProgressDialog.show(activity, "" + msg, "Please wait...", false);
                progress.setCancelable(false);
            } catch (Exception e) {
                Logger.logException(e);
            }

        });
    }

    private static boolean isActLive(Activity act) {
        return act != null && !act.isFinishing() && !act.isDestroyed();
    }

    public static void dismissProgressBar() {
        try {
            // A tracked dialog that is not showing keeps its reference.
            if (progress == null || !progress.isShowing()) {
                return;
            }
            progress.dismiss();
            progress.cancel();
            progress = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void showProgressHud(final Activity activity) {
        if (!isActLive(activity)) {
            return;
        }

        // No HUD appears while Util.isFragOnTop reports PinFragment on top of a FragmentActivity.
        if (activity instanceof FragmentActivity && Util.isFragOnTop((androidx.fragment.app.FragmentActivity) activity, PinFragment.class.getName())) {
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                if (isActLive(activity)) {
                    dismissProgressHud();
                }
                // The second setCancellable call is the one in effect, so the user cannot cancel
                // the HUD. The background dims at 0.6.
                mProgressHUD = KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setCancellable(false)
                        .setDimAmount(0.600f)
                        .show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    public static void dismissProgressHud() {
        try {
            if (mProgressHUD == null || !mProgressHUD.isShowing()) {
                return;
            }
            mProgressHUD.dismiss();
            mProgressHUD = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a screen-filling dialog with optional text, replacing any full-screen dialog this
     * class is tracking.
     */
    public static void showFullScreenLoading(Activity context, String loadingMsg) {
        if (context == null) {
            return;
        }

        // The previous full-screen dialog is dismissed first. dismissFullScreenDialog checks the
        // previous mContext, because the new one is stored only afterwards.
        if (isActLive(context)) {
            dismissFullScreenDialog();
        }

        mFullScreenDialog = null;
        mContext = context;

        mFullScreenDialog = new ServiceProgressDialog(context, R.style.customDialogStyle);
        mFullScreenDialog.setContentView(R.layout.custom_full_screen_dialog);

        if (mFullScreenDialog.getWindow() != null) {
            mFullScreenDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // MATCH_PARENT in both directions, set before show, makes the dialog fill the window.
            mFullScreenDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            mFullScreenDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

            TextView textView = mFullScreenDialog.findViewById(R.id.tv_loading_text);
            // The text is cleared first so the layout's own text never shows, and it is replaced
            // only when loadingMsg passes TextUtils.isValidValues.
            textView.setText("");

            if (TextUtils.isValidValues(loadingMsg)) {
                textView.setText(loadingMsg);
            }

            //cancel dialog on backpress and touchoutside
            mFullScreenDialog.setCancelable(true);
            mFullScreenDialog.setCanceledOnTouchOutside(true);

            //set dim
            WindowManager.LayoutParams lp = mFullScreenDialog.getWindow().getAttributes();
            lp.dimAmount = 0.200f;
            mFullScreenDialog.getWindow().setAttributes(lp);
            mFullScreenDialog.show();
        }
    }

    public static void dismissFullScreenDialog() {
        try {
            // mContext is shared with dismissDialog, so this depends on the activity of whichever
            // show call ran last.
            if (mContext == null || mContext.isFinishing() || mContext.isDestroyed()) {
                return;
            }

            if (mFullScreenDialog == null || !mFullScreenDialog.isShowing()) {
                return;
            }

            // As in dismissDialog, cancel already dismisses, and then the reference is cleared.
            mFullScreenDialog.cancel();
            mFullScreenDialog.dismiss();
            mFullScreenDialog = null;

        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
