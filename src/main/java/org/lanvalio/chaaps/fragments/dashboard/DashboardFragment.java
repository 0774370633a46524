/*
 * Lets a user reach a call session by entering a session ID. The ID field is masked as it is
 * typed, and pressing Continue or the keyboard's confirm action first asks for camera, microphone
 * and internet permissions. Once those are granted, the fragment looks up the room through
 * CallingUtil, copies the consent flag and visit data from the SearchRoomModel singleton into
 * OpenVidManager, and opens the check-in screen. The fragment also enables or disables the join
 * button as network availability changes, shows a one-time alert after repeated wrong PINs, and
 * offers a login menu item that leads to the provider login screen.
 */
package org.lanvalio.chaaps.fragments.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.loginProvider.LoginProviderFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.services.UserService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.maskFormatter.MaskFormatter;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class DashboardFragment extends BaseFragment {
    /**
     * Mask pattern handed to MaskFormatter for the session ID field; the separator below is the
     * character placed between its groups.
     */
    public static final String SESSION_ID_MASK = "rrr-rrrr-rrr";
    public static final char SEPERATOR_CHARACTER = '-';
    private final String TAG = TagUtil.getTag(this);
    private EditText mEtSessionId;

    public static DashboardFragment getInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mEtSessionId = getET(R.id.et_session_id);
        mEtSessionId.setHint("Session ID");
        // Clearing the field is posted to mUiHandler instead of done directly, so it runs after
        // the current view setup has finished.
        mUiHandler.post(() -> {
            mEtSessionId.setText(NONE);
        });

        mEtSessionId.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard action starts the lookup only when KeyBoardUtil accepts the action ID
            // and the field holds a valid string; returning false otherwise lets the system handle
            // the action as usual.
            if ((KeyBoardUtil.getEditorValidate(actionId) && TextUtils.isValidEtString(mEtSessionId))) {
                handleContinueClick();
                return true;
            }
            return false;
        });

        // The formatter is attached as a text watcher, so the mask is applied on every edit,
        // including the text cleared above.
        MaskFormatter maskFormatter = new MaskFormatter(SESSION_ID_MASK, mEtSessionId, SEPERATOR_CHARACTER);
        mEtSessionId.addTextChangedListener(maskFormatter);
        Util.setRightReserve(mAQuery);
        mAQuery.id(R.id.btn_continue).clicked(v -> {
            handleContinueClick();
        });

        // Availability changes go to updateJoinBtn, which posts the enable/disable through
        // mUiHandler.
        setNetworkListener(isAvailable -> {
            updateJoinBtn(isAvailable);
        });

        // UserService.WRONG_PIN is a static flag. It is reset before the alert is built, so the
        // alert appears only once per flag set, even if the view is created again.
        if (UserService.WRONG_PIN) {
            UserService.WRONG_PIN = false;
            showPinAlert();
        }
    }

    private void showPinAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setTitle("PIN Verification Failed!");
        builder.setMessage("You have performed 3 failed attempts, due to this you have been logged out.");
        // Both dismiss and cancel are called on the same dialog; either one alone closes it.
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            dialog.cancel();
        });
        DialogUtil.show(builder.create(), getAct());
    }

    private void handleContinueClick() {
        // Only a grant moves on to the room lookup; a denial is just logged, and TedPermission
        // shows its own denied message with a button that opens the settings.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger.log(TAG + "TedPermission onPermissionGranted");
                handleVerifyVisitKey();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Logger.log(TAG + "TedPermission onPermissionDenied");
            }

        };
        TedPermission.with(getAct()).setPermissionListener(permissionlistener)
                .setGotoSettingButton(true)
                .setGotoSettingButtonText("Go to Setting")
                .setDeniedMessage("If you reject permission, you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET)
                .check();
    }

    private void updateJoinBtn(boolean isAvailable) {
        mUiHandler.post(() -> {
            mAQuery.id(R.id.btn_join_call).enabled(isAvailable);
        });
    }

    private void handleVerifyVisitKey() {
        // The entered text includes any separators that the mask formatter inserted.
        String strName = mEtSessionId.getText().toString();
        if (!TextUtils.isValidValues(strName)) {
            showToast("Enter session ID");
            return;
        }

        // hasInternetIssue comes from BaseFragment; when it returns true, the lookup is skipped
        // with no further message from this method.
        if (hasInternetIssue()) {
            return;
        }
        // The callback reads its result from the SearchRoomModel singleton, which the search is
        // expected to have filled in by then. OpenVidManager must receive the consent key and
        // visit data before CheckInRoomFragment is pushed.
        CallingUtil.getInstance().performSearchRoom(getAct(), strName, true, true, () -> {
            if (ServiceUtil.isValidCode(SearchRoomModel.getInstance().response.code)) {
                OpenVidManager.getInstance().setConsentCheck(SearchRoomModel.getInstance().getConsentKey());
                String visitKey = SearchRoomModel.getInstance().getVisitKey();
                String vezoId = SearchRoomModel.getInstance().getVezoId();
                String visitUrl = SearchRoomModel.getInstance().getVisitUrl();
                OpenVidManager.getInstance().setTempData(visitKey, vezoId, visitUrl);
                pushScreen(CheckInRoomFragment.getInstance());
            } else {
                showToast(ServiceUtil.getServiceMsg(SearchRoomModel.getInstance().response.message));
            }
        });
        // This runs right after the search starts, not after it returns, so the keyboard hides
        // while the request is still pending.
        KeyBoardUtil.hideKeyboard(mEtSessionId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any full-screen progress dialog left from an earlier screen is closed on return, through
        // mUiHandler.
        mUiHandler.post(() -> {
            ServiceProgressDialog.dismissFullScreenDialog();
        });
        hideNavigationIcon();
        NavToolBar.getInstance().showToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        handleKeyboard(isShow, R.id.emergency_layout);
    }

    // Menu Items
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items from other screens do not remain next to the
        // login item.
        menu.clear();
        inflater.inflate(R.menu.menu_login, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_login) {
            // The true return consumes the login item even when isValidAct fails and no screen is
            // pushed.
            if (isValidAct()) {
                pushScreen(LoginProviderFragment.getInstance());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
