/*
 * Hosts the app's fragment screens and routes launch and later intents to them. onCreate picks a
 * first screen through setHomePage unless the intent carries one of the call or home-update
 * actions; handleIntentForCall then routes by action, and onNewIntent repeats that routing for
 * every later intent before clearing its action. The static sMainInstance is refreshed in
 * onCreate, onStart, onResume and onNewIntent, so the static helpers getFile and checkPermissions
 * reach the live activity. Drawer clicks arrive through performClickWithTag, and
 * replaceChildFragment reuses a screen's back-stack entry by class-name tag before adding a new
 * one.
 */
package org.lanvalio.chaaps.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.chat.ChatFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.dashboard.util.CheckAppUpdate;
import org.lanvalio.chaaps.fragments.openVidu.IncomingCallFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.listeners.OnWindowFocusPassListener;
import org.lanvalio.chaaps.models.CheckInRoomModel;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.util.AppCenterUtil;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.navDrawer.NavItemData;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.settings.SettingsFragment;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.user.LogoutUtil;

public class MainActivity extends BaseActivity implements BaseFragment.ToolbarBackPressListener {

    public static final String TAG = "MainActivity::: ";
    /**
     * Static handle to the latest instance; getFile dereferences it, so it must not run before an
     * instance reaches onCreate.
     */
    public static MainActivity sMainInstance;
    /**
     * Cached log directory, built lazily by getFile and rebuilt if it no longer exists on disk.
     */
    private static File mLogFile;
    /**
     * Static, so one listener serves every instance; setting a new one replaces the previous one.
     */
    private static OnWindowFocusPassListener mWindowFocusPassListener;
    /**
     * True only between onResume and onPause.
     */
    public boolean isActVisible = false;
    /**
     * Begun in onCreate and begun again in performClickWithTag, which is the only place it is
     * committed.
     */
    private FragmentTransaction mFragmentTransaction;
    /**
     * Only cleared here, after the result for request code 12 arrives.
     */
    private boolean mIsEnableForPerm;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutUtil.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
        sMainInstance = this;
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // For action_update_home, handleIntentForCall calls handleDirection itself, so skipping it
        // here keeps setHomePage from running twice; for the two call actions the call screens are
        // shown instead of a home page.
        if (!isComingFromLink()) {
            handleDirection();
        }

        registerAppCenter();

        CheckAppUpdate.checkAppUpdate(getThis());
        // Runs after the home screen is chosen, so a call or chat screen from the launch intent
        // goes above it.
        handleIntentForCall(getIntent());
        CallingUtil.getInstance().getFcmToken(null);
        // Called after sMainInstance is set above, because checkPermissions passes that static
        // field.
        checkPermissions();

    }

    /**
     * True only for a non-null intent whose action is one of the three listed; launching with
     * action_vezo_call, for example, skips setHomePage and the call starts in handleIntentForCall.
     */
    private boolean isComingFromLink() {
        return getIntent() != null &&
                (
                        TextUtils.areTwoStringEqual(getIntent().getAction(), "action_update_home")
                                || TextUtils.areTwoStringEqual(getIntent().getAction(), "action_vezo_call_incoming")
                                || TextUtils.areTwoStringEqual(getIntent().getAction(), "action_vezo_call")
                );

    }

    private void registerAppCenter() {
        AppCenterUtil.initAppCenter(this.getApplication());
        AppCenterUtil.updateCrashes(true);
    }

    public void handleDirection() {
        setHomePage();
    }

    private void checkPermissions() {
        CallingUtil.getInstance().checkPermissions(sMainInstance);
    }

    /**
     * Order: set the server URL, clear the search and check-in models, then pick the first screen.
     * The check-in room is chosen when a tempVezoId is pending, the waiting room when
     * waitingPrefKey is set, a logged-in provider's room list (or practice list while no practice
     * is selected) next, as the bottom of the emptied back stack, and the dashboard otherwise.
     */
    private void setHomePage() {
        BuildUtil.setServerUrl();

        // Both models are emptied before a screen is chosen, so whichever screen opens starts
        // without a previous search or check-in.
        SearchRoomModel.getInstance().onClearData();
        CheckInRoomModel.getInstance().onClearData();

        if (TextUtils.isValidValues(OpenVidManager.getInstance().tempVezoId)) {
            // Pops the waiting room first when it is on top, so the check-in room is not left
            // stacked above it.
            if (Util.isFragmentOnTop(getThis(), WaitingRoomFragment.class.getName())) {
                Util.popupSpecificFragment(getThis(), WaitingRoomFragment.class.getName());
            }
            replaceFragment(this, CheckInRoomFragment.getInstance());
        } else if (DocToMeApplication.prefs.getBoolPref("waitingPrefKey")) {
            replaceFragment(this, WaitingRoomFragment.getInstance());
        } else if (DocToMeApplication.isLoggedIn()) {
            // Empties the back stack so Back from the room list or practice list cannot return to
            // earlier screens.
            Util.flushStack(getThis());
            replaceFragment(this, AppData.getInstance().isValidPractice() ? RoomListFragment.getInstance() : PracticeListFragment.getInstance());
        } else {
            replaceFragment(this, DashboardFragment.getInstance());
        }
    }


    private void registerCustomReceiver(IntentFilter intentFilter, BroadcastReceiver receiver) {
        // Adds the category to the caller's own filter object before registering, so that object
        // is changed too.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateStaticInstance();
        // Replaces the stored intent, so the getIntent() calls below read the new one.
        setIntent(intent);
        // The extra holds a NavItemData whose position is used as the drawer tag.
        if (getIntent().hasExtra("drawerPassingKey")) {
            NavItemData navItemData = (NavItemData) getIntent().getSerializableExtra("drawerPassingKey");
            if (navItemData != null) {
                performClickWithTag(navItemData.getPosition());
            }
        }
        handleIntentForCall(intent);
        // Clears the action after routing, so a later getIntent() no longer carries the same call
        // or chat action.
        resetIntent(intent);

    }

    /**
     * Dispatches on the action string; a null intent returns at once and any other action is only
     * logged.
     */
    private void handleIntentForCall(Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.log(TAG + "handleIntentForCall: " + intent.getAction());
        if (TextUtils.areTwoStringEqual(intent.getAction(), "action_vezo_call")) {
            Logger.log(TAG + "handleIntentForCall   CallingUtil.ACTION_VEZO_CALL");
            // For a call being started, the incoming-call service is stopped and the waiting room
            // popped before the call starts from the values stored in prefs.
            OpenVidManager.getInstance().stopIncomingCallService(this);
            Util.popupSpecificFragment(getThis(), WaitingRoomFragment.class.getName());
            CallingUtil.getInstance().startCallFromPrefs(sMainInstance, "direction_main_activity");

        } else if (TextUtils.areTwoStringEqual(intent.getAction(), "action_update_home")) {
            handleDirection();
        } else if (TextUtils.areTwoStringEqual(intent.getAction(), "chatOpenIntentAction")) {
            // During a call, the chat request goes out as a local broadcast instead of replacing
            // the call screen with ChatFragment.
            if (CallingUtil.getInstance().isUserInCall()) {
                LocalBroadcastUtil.sendBroadcast(getThis(), "chat_open_in_call");
            } else {
                replaceFragment(this, ChatFragment.getInstance("DirectFromNotify"));
            }
        } else if (TextUtils.areTwoStringEqual(intent.getAction(), "action_vezo_call_incoming")) {
            // Lets the incoming-call screen appear over the lock screen, turn the display on and
            // keep it on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ;
            replaceFragment(this, IncomingCallFragment.getInstance(intent.getStringExtra("call_from")));
        }
    }

    /**
     * used for click the menu items of left drawer adapter
     */
    public void performClickWithTag(int navTag) {
        // Tag 0 switches practice, 1 opens the room list, 4 asks to log out and 5 opens settings. Any other tag only
        // pops back to the room list and closes the drawer. The screen changes go through
        // replaceFragment(), not through this transaction.
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every tag first pops back to the room list, so the chosen screen opens above it.
        Util.popupUntilPassingFragment(getThis(), RoomListFragment.class.getName());
        switch (navTag) {

            case 0:
                handleSwitchPractice();
                break;

            case 1:
                replaceFragment(getThis(), RoomListFragment.getInstance());
                break;

            case 5:
                replaceFragment(getThis(), SettingsFragment.newInstance());
                break;

            case 4:
                LogoutUtil.showLogoutDialog(getThis());
                break;

        }
        mFragmentTransaction.commit();
        // The drawer closes for every tag, including ones with no case.
        NavToolBar.getInstance().closeLeftDrawer();
    }


    /**
     * Rebuilds the drawer's rows for the signed-in user once a practice is chosen. The flag is
     * true when the practice changed.
     */
    public void loadUserProfileData(boolean isPracticeChanged) {
        // The row list is always rebuilt; the adapter is notified only when the flag is true and
        // the list and its adapter exist.
        NavItemModel.getInstance().populateNavDataList();
        RecyclerView navList = findViewById(R.id.navList);
        if (isPracticeChanged && navList != null && navList.getAdapter() != null) {
            navList.getAdapter().notifyDataSetChanged();
        }
    }

    private void handleSwitchPractice() {
        // Clears all stored data before returning to the practice list.
        DataUtil.clearAllData();
        Util.popupUntilPassingFragment(getThis(), PracticeListFragment.class.getName());
        replaceFragment(getThis(), PracticeListFragment.getInstance());
    }


    public void setWindowFocusPassListener(OnWindowFocusPassListener passListener) {
        mWindowFocusPassListener = passListener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded only while a listener has been set.
        if (mWindowFocusPassListener != null) {
            mWindowFocusPassListener.onWindowFocusChanged(hasFocus);
        }
    }

    private void updateStaticInstance() {
        sMainInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActVisible = true;
        registerCrashesForHockey();
        updateStaticInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateStaticInstance();
        // Registered on each start, so toolbar back presses reach onToolbarBackPress and then
        // onBackPressed.
        BaseFragment.setToolbarBackListener(getThis());
    }

    private MainActivity getThis() {
        return this;
    }

    /**
     * Uses the fragment's class name as tag. If that tag is on the back stack,
     * popBackStackImmediate(tag, 0) pops down to it and nothing is added. If not, and no fragment
     * holds the tag, the fragment replaces the container and joins the back stack under that tag.
     * If a fragment holds the tag but the pop failed, nothing changes. The fragment must be
     * non-null because getClass() is called on it, and failures in either step are logged rather
     * than thrown.
     */
    public static void replaceChildFragment(FragmentActivity applicationContext, Fragment fragment) {
        if (applicationContext == null) return;
        FragmentManager fragmentManager = applicationContext.getSupportFragmentManager();
        String tag = fragment.getClass().getName();
        boolean popupSuccess = false;
        try {
            popupSuccess = fragmentManager.popBackStackImmediate(tag, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (!popupSuccess && fragmentManager.findFragmentByTag(tag) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment, tag);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.setCustomAnimations(R.anim.slide_right, R.anim.no_change_for_x, R.anim.slide_left, R.anim.no_change_for_x);
                fragmentTransaction.addToBackStack(tag);
                // Allowing state loss means a commit after the state is saved does not throw.
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void registerCrashesForHockey() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skips saving the instance state.
    }

    @Override
    public void onDestroy() {
        Logger.log("Main Activity on Destroy");
        ChatUtil.getInstance().clearChat();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActVisible = false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event calls LockScreen.enableLock with this activity.
        LockScreen.enableLock(getThis());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 12 is handled; other codes are ignored.
        final int PERMISSION_REQUEST = 12;
        if (requestCode == PERMISSION_REQUEST) {
            // An empty result array, which Android returns when the request is interrupted, is
            // only logged.
            if (grantResults.length > 0) {
                boolean PERMISSION_DENIED = false;
                List<String> permissionList = new ArrayList<>();
                // Collects the names of the permissions not granted, for the log line below.
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        if (permissions.length >= index) {
                            permissionList.add(permissions[index]);
                        }
                        PERMISSION_DENIED = true;
                    }
                }

                Logger.log("onRequestPermissionsResult PERMISSION_DENIED :: " + PERMISSION_DENIED + "::" + permissionList.toString());
            } else {
                Logger.log("onRequestPermissionsResult permission denied ");
            }
            mIsEnableForPerm = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to each top-level fragment of the support manager; nested child
        // fragments are not called here.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null) {
            return;
        }
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns the cached directory while it exists; otherwise builds "tekemed" under the app's
     * files directory, creating it when it is missing.
     */
    public static File getFile() {
        if (mLogFile != null && mLogFile.exists()) return mLogFile;
        mLogFile = new File(sMainInstance.getFilesDir(), "tekemed");
        if (!mLogFile.exists()) {
            mLogFile.mkdir();
        }
        return mLogFile;
    }

    private void resetIntent(Intent intent) {
        // A null intent is ignored; otherwise its action is nulled and it is stored as the current
        // intent.
        if (intent != null) {
            intent.setAction(null);
            setIntent(intent);
        }
    }


    @Override
    public void onToolbarBackPress() {
        onBackPressed();
    }
}
