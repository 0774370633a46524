/*
 * Maps Android permission names to constants and to the Permissions enum, checks whether each is
 * granted, and either shows the system permission prompt or points the user to the app's settings
 * page. checkNewPermissions works on a fixed set of eleven permissions and requests them all in
 * one prompt as soon as any is missing. checkPermission works on one enum value: it turns the
 * value into a permission name, then calls the listener at once if the permission is granted. If
 * it is not granted, it asks again or shows a settings dialog, depending on the rationale flag.
 * Every request uses the request code CALLING_PERMISSIONS_CALL_BACK and is followed by
 * DialogUtil.setPermissionDialog.
 */
package org.lanvalio.chaaps.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * This class is responsible for maintain permission operation
 */
public class PermissionUtil {

    /**
     * These are the Manifest permission strings. They are used both in the bulk request array and
     * in the single-permission lookup in getPermissionByDirection.
     */
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_AUDIO_SETTINGS = Manifest.permission.MODIFY_AUDIO_SETTINGS;
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_INTERNET = Manifest.permission.INTERNET;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_ACCESS_WIFI_STATE = Manifest.permission.ACCESS_WIFI_STATE;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_BLUETOOTH_ADMIN = Manifest.permission.BLUETOOTH_ADMIN;

    /**
     * Request code passed to every requestPermissions call in this class, so the activity's
     * permission-result callback can tell these requests apart.
     */
    public static final int CALLING_PERMISSIONS_CALL_BACK = 12;
    /**
     * Suffix appended to every label in getPermissionDeniedMsg. The field is public and not final,
     * so reassigning it changes every message built afterwards.
     */
    public static String permissionDeniedMsg = " is denied, give permission in settings";

    /**
     * Fixed to true, so the two-argument shouldAskPermission depends only on the activity, the
     * name's validity and the grant state.
     */
    private static boolean shouldAskPermission() {
        return true;
    }

    /**
     * Checks all Permissions whether it is allow or not.
     *
     * @return - boolean
     */
    public static boolean checkNewPermissions(Context context) {
        // Starts as true, so a null context returns true without checking anything.
        boolean requiredPermissions = true;
        if (context != null) {
            // verifyPermission returns true when a permission is NOT granted, and the chain stops
            // at the first one missing. For example, if camera is granted but audio settings is
            // not, the second check returns true and the rest are skipped.
            if (verifyPermission(context, PERMISSION_CAMERA) || verifyPermission(context, PERMISSION_AUDIO_SETTINGS) || verifyPermission(context, PERMISSION_RECORD_AUDIO) // Audio access permissions.
                    || verifyPermission(context, PERMISSION_INTERNET) // Internet access required.
                    || verifyPermission(context, PERMISSION_READ_PHONE_STATE)
                    || verifyPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE)
                    || verifyPermission(context, PERMISSION_READ_EXTERNAL_STORAGE)
                    || verifyPermission(context, PERMISSION_ACCESS_WIFI_STATE)
                    || verifyPermission(context, PERMISSION_CALL_PHONE)
                    || verifyPermission(context, PERMISSION_ACCESS_COARSE_LOCATION)
                    || verifyPermission(context, PERMISSION_ACCESS_FINE_LOCATION)) {

                // The context must actually be an Activity, and showAllPermissionsDialog needs a
                // FragmentActivity; any other Context throws ClassCastException here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context),
                        PERMISSION_CAMERA)) {
                    showAllPermissionsDialog(((FragmentActivity) context));
                } else {
                    showAllPermissionsDialog(((FragmentActivity) context));
                }
            } else
                requiredPermissions = false;
        }
        Logger.log("requiredPermissions :: " + requiredPermissions);
        // True means a permission was missing and a request was issued, or the context was null.
        // False means all eleven checked permissions are granted.
        return requiredPermissions;
    }

    // Permission Sepration
    public enum Permissions {
        /**
         * Every constant has a case in both getPermissionDeniedMsg and getPermissionByDirection,
         * so a new constant needs a case in each.
         */
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION,
        ACCESS_WIFI_STATE,
        CALL_PHONE,
        CAMERA,
        INTERNET,
        MODIFY_AUDIO_SETTINGS,
        READ_EXTERNAL_STORAGE,
        READ_PHONE_STATE,
        RECORD_AUDIO,
        WRITE_EXTERNAL_STORAGE,
        BLUETOOTH_ADMIN
    }

    /**
     * Builds the label plus the permissionDeniedMsg suffix; null returns just "Permission". Some
     * constants share a label: both location constants give "Location permission". For example,
     * CAMERA gives "Camera permission is denied, give permission in settings".
     */
    public static String getPermissionDeniedMsg(Permissions permission) {
        if (permission != null) {
            switch (permission) {
                case CAMERA:
                    return "Camera permission" + permissionDeniedMsg;

                case MODIFY_AUDIO_SETTINGS:
                    return "Audio access permission" + permissionDeniedMsg;

                case ACCESS_COARSE_LOCATION:
                    return "Location permission" + permissionDeniedMsg;

                case ACCESS_FINE_LOCATION:
                    return "Location permission" + permissionDeniedMsg;

                case ACCESS_WIFI_STATE:
                    return "Internet access permission" + permissionDeniedMsg;

                case RECORD_AUDIO:
                    return "Microphone permission" + permissionDeniedMsg;

                case CALL_PHONE:
                    return "Phone permission" + permissionDeniedMsg;

                case READ_EXTERNAL_STORAGE:
                    return "Storage permission" + permissionDeniedMsg;

                case READ_PHONE_STATE:
                    return "Phone permission" + permissionDeniedMsg;

                case WRITE_EXTERNAL_STORAGE:
                    return "Storage permission" + permissionDeniedMsg;

                case INTERNET:
                    return "Internet permission" + permissionDeniedMsg;

                case BLUETOOTH_ADMIN:
                    return "Bluetooth permission" + permissionDeniedMsg;

                default:
                    break;
            }
        }
        return "Permission";
    }

    /**
     * True only when the activity is non-null, the name passes TextUtils.isValidValues, and the
     * permission is not granted.
     */
    private static boolean shouldAskPermission(Activity activity, String permission) {
        return (activity != null
                && TextUtils.isValidValues(permission)
                && PermissionUtil.shouldAskPermission()
                && ActivityCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Show dialog leading to the app settings.
     *
     * @param activity   - Current activity
     * @param permission - Message to show in the dialog
     */
    private static void getSettingsPopUp(FragmentActivity activity, String permission) {
        // The dialog offers a single option, so index 0 is the only choice that opens the system
        // settings.
        if (activity != null && TextUtils.isValidValues(permission)) {
            DialogUtil.showOptionDialog(activity, permission, new String[]{"Go to Settings"}, which -> {
                if (which == 0) {
                    Intent intent2 = new Intent();
                    intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI carrying this app's package name makes the settings action
                    // open this app's details page.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent2.setData(uri);
                    activity.startActivity(intent2);
                }
            });
        }
    }

    /**
     * Show dialog with permission popup.
     *
     * @param context
     */
    private static void showAllPermissionsDialog(FragmentActivity context) {
        Logger.log("showAllPermissionsDialog");
        if (context != null) {
            // Requests eleven permissions in one prompt; BLUETOOTH_ADMIN is not among them.
            ActivityCompat.requestPermissions(context, new
                    String[]{PERMISSION_CAMERA, PERMISSION_AUDIO_SETTINGS, PERMISSION_RECORD_AUDIO,
                    PERMISSION_INTERNET, PERMISSION_READ_PHONE_STATE, PERMISSION_READ_EXTERNAL_STORAGE,
                    PERMISSION_WRITE_EXTERNAL_STORAGE, PERMISSION_ACCESS_WIFI_STATE, PERMISSION_CALL_PHONE,
                    PERMISSION_ACCESS_FINE_LOCATION, PERMISSION_ACCESS_COARSE_LOCATION}, CALLING_PERMISSIONS_CALL_BACK);
            // requestPermissions returns before the user answers, so this runs while the system
            // prompt is still pending.
            DialogUtil.setPermissionDialog(context);
        }
    }

    /**
     * Verify permission is given or not
     *
     * @param mContext   - Context
     * @param permission - String
     * @return - Is permission denied or not
     */
    private static boolean verifyPermission(Context mContext, String permission) {
        // Returns true when the permission is missing, the opposite of what the name suggests;
        // callers such as checkNewPermissions depend on that.
        return (mContext != null
                && TextUtils.isValidValues(permission)
                && ContextCompat.checkSelfPermission(mContext, permission)
                != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asking the permission again
     *
     * @param anActivity       - Current Activity
     * @param permissionsToAsk - Permissions
     */
    public static void askPermissionsAgain(FragmentActivity anActivity, String[] permissionsToAsk) {
        Logger.log("showAllPermissionsDialog");
        // permissionsToAsk must be non-null; an empty array does nothing.
        if (anActivity != null && permissionsToAsk.length > 0) {
            ActivityCompat.requestPermissions(anActivity, permissionsToAsk, CALLING_PERMISSIONS_CALL_BACK);
            DialogUtil.setPermissionDialog(anActivity);
        }
    }

    /**
     * Checking specific permission.
     *
     * @param anActivity - Current Activity
     * @param permission - Permission to check
     * @param listener   - Notified when the permission is granted
     */
    public static void checkPermission(Activity anActivity, Permissions permission, PermissionAskListener listener) {
        // If any argument is null, nothing happens and the listener is never called.
        if (anActivity != null && permission != null && listener != null) {
            // getPermissionByDirection always returns one element, so the loop below runs exactly
            // once.
            String[] permissionNeedsToBeAsk = PermissionUtil.getPermissionByDirection(permission);
            if (permissionNeedsToBeAsk.length > 0) {
                for (String aPermissionName : permissionNeedsToBeAsk) {
                    if (PermissionUtil.shouldAskPermission(anActivity, aPermissionName)) {
                        // The rationale flag is true after an earlier denial without "don't ask
                        // again", and then the permission is requested again. It is false both
                        // after a permanent denial and before the first request ever, so both of
                        // those cases go to the settings dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(anActivity, aPermissionName)) {
                            PermissionUtil.onPermissionPreviouslyDenied(((FragmentActivity) anActivity), new String[]{aPermissionName});
                        } else {
                            PermissionUtil.onPermissionDisabled(((FragmentActivity) anActivity), PermissionUtil.getPermissionDeniedMsg(permission));
                        }
                    } else {
                        // Called synchronously, and only when the permission is already granted; a
                        // grant made later through the system prompt does not reach this listener.
                        listener.onPermissionGranted();
                    }
                }
            }
        }

    }

    /**
     * Give permission related permission name which needs to get the permission.
     *
     * @param permission - Enum
     * @return - Permissions
     */
    private static String[] getPermissionByDirection(Permissions permission) {
        // A null value would throw here; checkPermission rules that out before calling.
        switch (permission) {
            case CAMERA:
                return getRespectivePerm(PERMISSION_CAMERA);

            case MODIFY_AUDIO_SETTINGS:
                return getRespectivePerm(PERMISSION_AUDIO_SETTINGS);

            case ACCESS_COARSE_LOCATION:
                return getRespectivePerm(PERMISSION_ACCESS_COARSE_LOCATION);

            case ACCESS_FINE_LOCATION:
                return getRespectivePerm(PERMISSION_ACCESS_FINE_LOCATION);

            case ACCESS_WIFI_STATE:
                return getRespectivePerm(PERMISSION_ACCESS_WIFI_STATE);

            case RECORD_AUDIO:
                return getRespectivePerm(PERMISSION_RECORD_AUDIO);

            case CALL_PHONE:
                return getRespectivePerm(PERMISSION_CALL_PHONE);

            case READ_EXTERNAL_STORAGE:
                return getRespectivePerm(PERMISSION_READ_EXTERNAL_STORAGE);

            case READ_PHONE_STATE:
                return getRespectivePerm(PERMISSION_READ_PHONE_STATE);

            case WRITE_EXTERNAL_STORAGE:
                return getRespectivePerm(PERMISSION_WRITE_EXTERNAL_STORAGE);

            case INTERNET:
                return getRespectivePerm(PERMISSION_INTERNET);

            case BLUETOOTH_ADMIN:
                return getRespectivePerm(PERMISSION_BLUETOOTH_ADMIN);
        }
        // Reached only if an enum constant has no case above; it keeps the result at length one.
        return getRespectivePerm("");
    }

    private static String[] getRespectivePerm(String perm) {
        return new String[]{perm};
    }

    /**
     * Representing permission disabled
     *
     * @param anActivity - Current activity
     * @param errorMsg   - Error message
     */
    private static void onPermissionDisabled(FragmentActivity anActivity, String errorMsg) {
        if (anActivity != null && TextUtils.isValidValues(errorMsg)) {
            PermissionUtil.getSettingsPopUp(anActivity, errorMsg);
        }
    }

    /**
     * Permission previously denied
     *
     * @param anActivity  - Current Activity
     * @param permissions - Permissions
     */
    private static void onPermissionPreviouslyDenied(FragmentActivity anActivity, String[] permissions) {
        // permissions must be non-null; both callers build a one-element array.
        if (anActivity != null && permissions.length > 0) {
            PermissionUtil.askPermissionsAgain(anActivity, permissions);
        }
    }

    /**
     * Checking calling related permission
     *
     * @param anActivity - Activity
     * @return Boolean
     */
    public static boolean checkCallingPermissions(Activity anActivity) {
        // A one-element array lets the lambdas below write the result, since captured locals must
        // be effectively final.
        final boolean[] isAllGranted = {false};
        // Each check runs inside the previous one's granted callback. Because those callbacks fire
        // synchronously, the flag becomes true only if INTERNET, CAMERA and RECORD_AUDIO were all
        // granted already. Otherwise the first missing one opens a prompt or the settings dialog,
        // and the chain stops there.
        PermissionUtil.checkPermission(anActivity, Permissions.INTERNET, () ->
                PermissionUtil.checkPermission(anActivity, Permissions.CAMERA, () ->
                        PermissionUtil.checkPermission(anActivity, Permissions.RECORD_AUDIO, () ->
                                isAllGranted[0] = true)));
        return isAllGranted[0];
    }

    /**
     * Callback for a granted permission
     */
    public interface PermissionAskListener {
        /**
         * Called when the permission is granted
         */
        void onPermissionGranted();
    }
}
