// Stand-in for TedPermission 2.x (gun0912), not served here. check() reports granted at once when
// every permission is already held. Otherwise, on a FragmentActivity, a headless fragment asks the
// system for the missing ones; if some stay denied, the denied message is shown (with a button to
// the app's settings page when asked for) and the still-denied ones are reported on close or on
// return from the settings page. Without an activity the missing ones are reported as denied.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private String deniedMessage;
    private boolean gotoSettingButton;
    private String gotoSettingButtonText = "Settings";

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean hasSettingButton) {
        this.gotoSettingButton = hasSettingButton;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        this.gotoSettingButtonText = text;
        return this;
    }

    public void check() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "TedPermission").commitAllowingStateLoss();
        } else {
            listener.onPermissionDenied(denied);
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** After the system's answer: granted, or the denied message, or denied. */
    private void onRequestResult(RequestFragment fragment) {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty() || deniedMessage == null) {
            report(fragment);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity())
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setNegativeButton("Close", (dialog, which) -> report(fragment));
        if (gotoSettingButton) {
            builder.setPositiveButton(gotoSettingButtonText, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                fragment.startActivityForResult(intent, RequestFragment.SETTINGS_REQUEST);
            });
        }
        builder.show();
    }

    private void report(RequestFragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }

    /** Headless fragment that asks for the permissions and waits for the answers. */
    public static class RequestFragment extends Fragment {
        private static final int PERMISSION_REQUEST = 10;
        private static final int SETTINGS_REQUEST = 11;
        private TedPermission request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // Recreated by the system without its request: nothing left to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(request.getDeniedPermissions().toArray(new String[0]), PERMISSION_REQUEST);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST && request != null) {
                request.onRequestResult(this);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == SETTINGS_REQUEST && request != null) {
                request.report(this);
            }
        }
    }
}
