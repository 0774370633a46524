/*
 * Shows toasts at the top of the screen through a shared instance. A null activity or a missing
 * message, by the TextUtils rule, shows nothing.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class ToastUtil {

    private static final ToastUtil ourInstance = new ToastUtil();

    public static ToastUtil getInstance() {
        return ourInstance;
    }

    private ToastUtil() {
    }

    public void showToastMsg(final Activity act, final String msg) {
        showToast(act, msg, true);
    }

    private void showToast(final Activity act, final String msg, final boolean showShort) {

        if (act == null) {
            return;
        }

        if (TextUtils.isValidValues(msg)) {
            // Posted to the UI thread, so callers on background threads can use it.
            act.runOnUiThread(() -> {
                int toastDuration = Toast.LENGTH_LONG;
                if (showShort) {
                    toastDuration = Toast.LENGTH_SHORT;
                }
                Toast toast = Toast.makeText(act, msg, toastDuration);
                setToastGravity(toast);
                toast.show();
            });
        }
    }

    public static void setToastGravity(Toast toast) {
        if (toast == null) {
            return;
        }
        int gravity = Gravity.TOP;
        // Anchored to the top with a 120-pixel vertical offset and no horizontal shift.
        toast.setGravity(gravity, 0, 120);
    }

    public void showLongToastMsg(final FragmentActivity act, final String msg) {
        // false selects LENGTH_LONG in showToast.
        showToast(act, msg, false);
    }
}
