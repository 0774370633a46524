/*
 * Base fragment that gives screens shared lifecycle wiring and view helpers. While started or
 * resumed it registers itself as BaseActivity's back-press handler and as the keyboard callback,
 * and it forwards network changes to an optional per-fragment listener. It also offers helpers to
 * read arguments, look up views and toggle their visibility through AQuery, and set up the toolbar
 * through the NavToolBar singleton. Other methods fill a room selector, a provider header and
 * session rows from singleton models. Many helpers dereference mAQuery, which this class never
 * assigns, so it must be set before they run.
 */
package org.lanvalio.chaaps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.provider.room.RoomDataModel;
import org.lanvalio.chaaps.fragments.provider.room.RoomListModel;
import org.lanvalio.chaaps.fragments.provider.room.SessionViewHolder;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.fragments.provider.room.utils.TeleMUtil;
import org.lanvalio.chaaps.listeners.CustomBackPressListener;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.listeners.OnPassDataListener;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.ColorUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.DirectionUtil;
import org.lanvalio.chaaps.util.FragmentUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NetworkUtil;
import org.lanvalio.chaaps.util.SecurityUtils;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.keyboard.KeyBoardCallBackListener;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;

public class BaseFragment extends Fragment implements KeyBoardCallBackListener, CustomBackPressListener {

    public static final long DELAY_TIME = 300;
    protected static final long DELAY_F_TIME = 450;
    protected static final long DELAY_TIME_S = 200;
    private static final String TAG = "BaseFragment::: ";
    /**
     * Static, so one toolbar back listener is shared by every instance and the last call to
     * setToolbarBackListener replaces it; the back-arrow click reads it at click time.
     */
    private static ToolbarBackPressListener mToolbarBackListener;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread the
     * caller is on.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public String NONE = "";
    protected View mVuiController;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected AQuery mAQuery;
    protected ViewScaler mViewScaler;
    /**
     * Dismissed in onPause, if set, so the popup does not stay open over a paused screen.
     */
    PopupMenu roomPopup;
    protected boolean isInRoomList = false;
    private Toast mToast;
    /**
     * Counts the taps in the current 3-second window for the screenshot gesture; startMillis marks
     * when that window opened, and zero means no window yet.
     */
    private int count = 0;
    private long startMillis = 0;
    private int maxClicks =10;

    private OnNetWorkListener mNetworkListener;
    private OnPassDataListener mOnPassDataListener;

    public static void setToolbarBackListener(ToolbarBackPressListener toolbarBackListener) {
        mToolbarBackListener = toolbarBackListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created in onCreate, so code that scales views (setBtnWidth, tab padding) needs onCreate
        // to have run first.
        mViewScaler = new ViewScaler(getActivity());
        TextUtils.setTabLabelPadding(mViewScaler);

        // Network changes arrive through this lambda and reach a subclass only if it registered
        // through setNetworkListener; with none set they are dropped.
        NetworkUtil.setNetworkListener(getAct(),
                isConnected -> updateNetworkListener(isConnected));
    }

    private void updateNetworkListener(boolean isConnected) {
        if(mNetworkListener!=null){
            mNetworkListener.networkInfo(isConnected);
        }
    }
    protected void setNetworkListener(OnNetWorkListener networkListener) {
        mNetworkListener = networkListener;
    }

    public interface OnNetWorkListener{
        public void networkInfo(boolean isConnected);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The back-press callback in BaseActivity is static and holds one listener. The last
        // fragment to start or resume owns it until onPause clears it.
        BaseActivity.setOnCustomBackPressListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing here pairs with the registration in onStart/onResume, so back presses are not
        // routed to a fragment that is no longer in the foreground.
        BaseActivity.setOnCustomBackPressListener(null);   //To remove callback being given to BaseActivity
        if (roomPopup != null) {
            roomPopup.dismiss();
        }
        // Lets DialogUtil react to the fragment leaving the foreground at the same point the popup
        // is dismissed.
        DialogUtil.onPauseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setVersionTextClicks(view);
    }

    // Tapping the emergency layout maxClicks times within 3 seconds lifts the screenshot block
    private void setVersionTextClicks(View view) {
        // Layouts without the emergency view skip the gesture entirely.
        if (view.findViewById(R.id.emergency_layout) == null)
            return;
        view.findViewById(R.id.emergency_layout).setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                long clickTime = System.currentTimeMillis();
                // A tap more than 3000 ms after the window's first tap starts a new window with
                // count 1; the window is measured from the first tap, not the previous one.
                if (startMillis != 0
                        && (clickTime - startMillis <= 3000)) {
                    count++;
                    // With maxClicks 10, a hint shows only while 1 to 5 taps remain, at counts 5
                    // through 9, e.g. count 7 gives "3 times more to enable screenshots".
                    if (maxClicks - count < 6 && (maxClicks - count) > 0) {
                        showUpdateToast(maxClicks - count + " times more " + "to enable screenshots");
                    }
                } else {
                    startMillis = clickTime;
                    count = 1;
                }

                // On the tenth tap in the window, clearSecurityFlags reports whether it changed
                // anything, which picks the toast text.
                if (count == maxClicks) {
                    if (isValidAct()) {
                        boolean unset = SecurityUtils.clearSecurityFlags(getAct());
                        if (unset)
                            showUpdateToast("Screenshots are enabled");
                        else
                            showUpdateToast("Screenshots are already enabled");
                    }
                }
                // Consuming ACTION_DOWN makes the view receive the rest of the gesture; any other
                // action returns false.
                return true;
            }
            return false;
        });
    }

    private void showUpdateToast(String msg) {
        // A single Toast is reused: created with the first message, then only its text is
        // replaced, so rapid taps update one toast instead of queueing many.
        mUiHandler.post(() -> {
            if (mToast == null)
                mToast = Toast.makeText(getAct(), msg, Toast.LENGTH_LONG);

            ToastUtil.setToastGravity(mToast);
            mToast.setText(msg);
            mToast.show();
        });
    }

    public void showToast(String msg) {
        if (isActValidForToast())
            ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    private boolean isActValidForToast() {
        // Toasts are skipped while detached or while the activity is being destroyed or finishing.
        if (getActivity() == null
                || getActivity().isDestroyed()
                || getActivity().isFinishing()
        )
            return false;
        return true;
    }

    protected void showLongToast(String msg) {
        if (isActValidForToast())
            ToastUtil.getInstance().showLongToastMsg(getActivity(), msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume because the keyboard and back-press hooks hold one
        // listener each, and another fragment may have taken them meanwhile.
        KeyBoardUtil.setKayBoardCallBackListener(this);
        BaseActivity.setOnCustomBackPressListener(this);
    }


    /**
     * The title is set immediately but the navigation icon is posted to the UI handler, so the
     * icon change lands after the caller's current work on the main thread.
     */
    protected void setActionBarTitle(String title, boolean isVisible) {
        NavToolBar.getInstance().setToolBarTitle(title);
        mUiHandler.post(() -> setNavigationAction(isVisible));
    }

    protected void hideNavigationIcon() {
        mUiHandler.post(() -> NavToolBar.getInstance().hideNavIcon());
    }

    protected void closeLeftDrawer() {
        mUiHandler.post(() -> NavToolBar.getInstance().closeLeftDrawer());
    }

    protected void lockLeftDrawer() {
        mUiHandler.post(() -> NavToolBar.getInstance().lockLeftDrawer());
    }

    private void setNavigationAction(boolean isVisible) {
        // true shows the drawer icon, which opens the left drawer; false shows the back arrow,
        // which calls the static toolbar listener. Both dismiss any progress dialog first.
        if (isVisible) {
            NavToolBar.getInstance().setNavigationIcon(R.drawable.side_drawer,
                    view -> {
                        BaseService.dismissProgressDialog();
                        NavToolBar.getInstance().openLeftDrawer();
                    });
        } else {
            NavToolBar.getInstance().showNavIcon();
            NavToolBar.getInstance().setNavigationIcon(R.drawable.back_arrow_top,
                    view -> {
                        BaseService.dismissProgressDialog();
                        // Exceptions thrown by the toolbar back listener are logged rather than
                        // propagated into the click handler.
                        try {
                            if (mToolbarBackListener != null)
                                mToolbarBackListener.onToolbarBackPress();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
        }
    }

    protected void setTitleBarBelowText(String title) {

        // Writes the text into this fragment's own view and also into the toolbar's secondary
        // title.
        mAQuery.id(R.id.belowTitleTextView).text(title);
        NavToolBar.getInstance().setBelowTitle(title);
    }

    protected void hideTitleBarBelowTv() {
        NavToolBar.getInstance().hideBelowTitleTv();
    }

    private void someDelay() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected boolean isValidAct() {
        return getAct() != null;
    }

    protected boolean isNotValidAct() {
        return getAct() == null;
    }

    /**
     * Returns null when the fragment is not attached; isValidAct and isNotValidAct are the null
     * checks on it.
     */
    protected FragmentActivity getAct() {
        return getActivity();
    }

    @Override
    public void onCustomBackPress() {
        // Back presses routed from BaseActivity use popupBack, so they never pop the last
        // back-stack entry.
        popupBack();
    }

    /**
     * Unlike popupBack, pops whatever is on top without checking the entry count.
     */
    public void popupBackDefault() {
        if (getActivity() == null)
            return;
        if (getActivity().getSupportFragmentManager() == null)
            return;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected void popupBack() {
        if (isNotValidAct())
            return;
        if (getAct().getSupportFragmentManager() == null)
            return;

        Logger.log("popupBack");

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Runs only with more than one entry, so the bottom entry stays. With 3 entries, the entry
        // at index 2 is read and its name is used as the fragment tag.
        int count = fm.getBackStackEntryCount();
        if (count > 1) {
            try {
                FragmentManager.BackStackEntry last = fm.getBackStackEntryAt(count - 1);
                String fragmentTag = last.getName();
                Fragment currentFragment = fm.findFragmentByTag(fragmentTag);
                FragmentTransaction ft = fm.beginTransaction();
                // When a fragment is found under that tag it is removed in its own committed
                // transaction before the stack is popped; otherwise only the pop happens.
                if (currentFragment != null && ft != null) {
                    ft.remove(currentFragment);
                    ft.commit();
                }
                fm.popBackStack();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Shows nothing when the activity is null or when TextUtils.getFormatText yields an empty
     * string; otherwise a short toast is shown on the UI thread at the top of the screen, offset
     * 120 pixels down.
     */
    public static void showToast(Activity activity, String msg ) {
        if (activity == null)
            return;
        String messageToast = TextUtils.getFormatText(msg);
        if (!messageToast.isEmpty()) {
            activity.runOnUiThread(
                    () -> {
                        Toast toast = Toast.makeText(activity, messageToast, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, 120);
                        toast.show();
                    }
            );
        }
    }

    /**
     * Works on resource ids through mAQuery, while goneViews and showViews take view instances and
     * share updateVisibility.
     */
    protected void goneView(int... ids) {
        for (int i : ids) {
            mAQuery.id(i).gone();
        }
    }

    protected void showView(int... ids) {
        for (int i : ids) {
            mAQuery.id(i).visible();
        }
    }

    protected void goneViews(View... ids) {
        updateVisibility(ids, true);
    }

    private void updateVisibility(View[] ids, boolean isGone) {
        for (View view : ids) {
            view.setVisibility(isGone ? View.GONE : View.VISIBLE);
        }
    }

    protected void showViews(View... ids) {
        updateVisibility(ids, false);
    }

    protected void handleKeyboard(boolean isShow, int keyboardHeight) {
        FragmentUtil.handleKeyboard(mAQuery, isShow, keyboardHeight);
    }

    /**
     * Keyboard visibility callback from KeyBoardUtil; it does nothing here.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
    }

    protected void setKeyBoardListener() {
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    protected boolean isValidArgs() {
        return getArguments() != null;
    }

    /**
     * getArguments must be non-null here and in the other arg readers below except getArgDirStr;
     * call isValidArgs first when arguments may be absent.
     */
    protected Serializable getSerialize(String key) {
        return getArguments().getSerializable(key);
    }

    protected String getArgStr(String key) {
        return getArguments().getString(key);
    }

    protected int getArgInt(String key) {
        return getArguments().getInt(key);
    }

    protected TextView getTV(int resId) {
        return mAQuery.id(resId).getTextView();
    }

    protected Button getBtn(int resId) {
        return mAQuery.id(resId).getButton();
    }

    protected EditText getET(int resId) {
        return mAQuery.id(resId).getEditText();
    }

    protected CheckBox getCheckBox(int resId) {
        return mAQuery.id(resId).getCheckBox();
    }

    protected View getView(int resId) {
        return mAQuery.id(resId).getView();
    }

    protected ImageView getImgView(int resId) {
        return mAQuery.id(resId).getImageView();
    }

    /**
     * The view under resId must really be a Switch, or the cast throws ClassCastException; the
     * same holds for the layout getters below.
     */
    protected Switch getSwitch(int resId) {
        return (Switch) getView(resId);
    }

    protected LinearLayout getLinearLayout(int resId) {
        return (LinearLayout) getView(resId);
    }

    protected RelativeLayout getRelativeLayout(int resId) {
        return (RelativeLayout) getView(resId);
    }
    protected FrameLayout getFrameLayout(int resId) {
        return (FrameLayout) getView(resId);
    }

    /**
     * Falls back to NONE when the fragment has no arguments; if arguments exist but lack
     * "direction_key", getString returns null.
     */
    protected String getArgDirStr() {
        return isValidArgs() ? getArguments().getString(
                "direction_key") : NONE;
    }

    protected boolean getArgBool(String key) {
        return getArguments().getBoolean(key);
    }

    /**
     * Does nothing while detached; otherwise BaseActivity.replaceFragment does the transaction.
     */
    protected void pushScreen(Fragment fragment) {
        if (isValidAct())
            BaseActivity.replaceFragment(getAct(), fragment);
    }

    protected boolean hasInternetIssue() {
        // When offline this shows the failure dialog and returns true, so callers can return early
        // before making a request.
        if (!NetworkUtil.isInternetConnected(getAct())) {
            NetworkUtil.internetFailedDialog(getAct());
            return true;
        }
        return false;
    }

    protected void discardDialog(OnDoneListener listener) {
        DialogUtil.showConformationDialog(getAct(),
                DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                response -> {
                    // performDone runs only when the user accepts; a rejected dialog or a null
                    // listener does nothing.
                    if (DialogUtil.isAccept(response) && listener != null) {
                        listener.performDone();
                    }
                });
    }

    /**
     * Returns NONE instead of throwing when the fragment is detached.
     */
    protected String getStr(int id) {
        return isValidAct() ? getAct().getString(id) : NONE;
    }

    public static void setArgumentForDirection(Bundle bundle, String direction) {
        DirectionUtil.setArgumentForDirection(bundle, direction);
    }

    protected void populateRoomField(OnDoneListener listener) {

        String roomName = NONE;
        // An existing valid selection wins; otherwise the list model's room object becomes the
        // shared selectedRoom. That changes the RoomDataModel singleton for every screen that
        // reads it. With neither valid the label shows NONE.
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            roomName = RoomDataModel.getInstance().selectedRoom.getRoomName();
        } else if (RoomListModel.getInstance().isValidData()) {
            RoomDataModel.getInstance().selectedRoom = RoomListModel.getInstance().getRoomObj();
            roomName = RoomDataModel.getInstance().selectedRoom.getRoomName();
        }
        showView(R.id.rl_room_selection);
        mAQuery.id(R.id.tv_room_name).text(roomName);
        // The dropdown image is hidden when the list has exactly one room, matching the click
        // handler, which ignores taps in that case.
        mAQuery.id(R.id.topRoomNameImgV).visibility(RoomListModel.getInstance().hasOneObj() ? View.GONE : View.VISIBLE);
        mAQuery.id(R.id.ll_room_view).clicked(view -> {
            if (RoomListModel.getInstance().isValidData()) {

                if (RoomListModel.getInstance().hasOneObj()) {
                    return;
                }

                TeleMUtil.getInstance().showRoomSelectionDialog(getAct(),
                        RoomListModel.getInstance().response.data,
                        model -> {
                            // The label updates and the listener fires only for a non-null choice;
                            // listener is called without a null check, so it must be non-null once
                            // a room can be picked.
                            if (model != null) {
                                mAQuery.id(R.id.tv_room_name).text(model.getRoomName());
                                listener.performDone();
                            }
                        });
            }
        });
    }

    protected void populateProviderInfo(boolean isChangeBtnEnable) {
        // Posted to the UI handler, so the header fills on the main thread even if called from a
        // background callback.
        mUiHandler.post(() -> {

            mAQuery.id(R.id.tvSearchedProviderName).text(SearchRoomModel.getInstance().getUserName());
            // The role view is hidden first and shown again only when a speciality is present, so
            // a previous provider's role never stays on screen.
            goneView(R.id.tvSearchedProviderRole);

            if (TextUtils.isValidValues(SearchRoomModel.getInstance().getUserSpeciality())) {
                mAQuery.id(R.id.tvSearchedProviderRole).visible().text(SearchRoomModel.getInstance().getUserSpeciality());
            }

            mAQuery.id(R.id.providerStatusTv).text(SearchRoomModel.getInstance().getProviderStatus());
            mAQuery.id(R.id.providerTopLayout).visible();

            RoundedImageView img = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getImageView();
            // The attachment URL template is formatted with the provider's UUID, and the default
            // contact drawable is passed for the image.
            BaseService.downloadImageWithVolley(String.format(AppUrls.readAttachmentUrl(),
                    SearchRoomModel.getInstance().getUserUUId()), img, R.drawable.male_contact_picture_circle);
        });
    }

    public interface ToolbarBackPressListener {
        public void onToolbarBackPress();
    }

    /**
     * Returns 0 while detached, which callers receive as a color value.
     */
    protected int getColor(int resId) {
        if (isValidAct())
            return ColorUtil.getColor(getAct(), resId);
        return 0;
    }

    protected void setBtnWidth(int id) {

        // Sets the button's layout width to half the screen width in pixels, as computed by
        // ViewScaler.
        int width = mViewScaler.getPixelsFromPercentageOfWidth(50);
        mAQuery.id(id).getButton().
                getLayoutParams().width = width;
    }

    protected boolean isValidWindow() {
        return isValidAct() && getAct().getWindow() != null;
    }

    protected void populateSessionItem(TeleMItemModel itemObj, SessionViewHolder holder) {
        // Title and status are written only when valid; the provider and patient rows below are
        // hidden first and shown only when their data is present.
        if (TextUtils.isTextValid(itemObj.getTitle())) {
            holder.tvSessionName.setText(itemObj.getTitle());
        }
        String sessionTime = TeleMUtil.getFormattedTime(itemObj.getDatetime());
        holder.tvDateTime.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon("Time", sessionTime)));


        if (TextUtils.isTextValid(itemObj.getStatus())) {
            holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(itemObj.getStatus()));
            // Scheduled sessions get the schedule background and every other status the instant
            // background.
            holder.tvStatus.setBackgroundResource(TeleMUtil.isStatusSchedule(itemObj.getStatus()) ?
                    R.drawable.status_schedule_bg : R.drawable.status_instant_bg);
        }

        goneViews(holder.tvProvider);
        if (TextUtils.isTextValid(itemObj.getUserName())) {
            showViews(holder.tvProvider);
            holder.tvProvider.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon("Provider", itemObj.getUserName())));
        }

        goneViews(holder.tvPatient);
        if (itemObj.patient != null) {
            showViews(holder.tvPatient);
            holder.tvPatient.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon("Patient", itemObj.getPatientDetail())));
        }

        holder.tvSessionId.setText(itemObj.getVisitKeyWithDash());
        // Tapping the session id copies the visit URL to the clipboard with NONE as the clip
        // label, then confirms with a toast.
        holder.tvSessionId.setOnClickListener(view -> {
            KeyBoardUtil.copyToClipBoard(getAct(), NONE, itemObj.getVisitUrl());
            showToast("Invite URL Copied!");
        });
    }

    /**
     * Hook for subclasses to disable speech input on the given fields.
     *
     * @param mTvInput fields to disable
     */
    protected void disableSpeechView(EditText... mTvInput) {

    }

    /**
     * Hook for subclasses to enable speech input on the given fields.
     *
     * @param mTvInput fields to enable
     */
    protected void enableSpeechView(EditText... mTvInput) {

    }

    public void setDataPassListener(OnPassDataListener onPassDataListener) {
        mOnPassDataListener = onPassDataListener;
    }

    /**
     * Data is handed on only if a listener was registered through setDataPassListener; otherwise
     * it is silently dropped.
     */
    public void setTransferData(Object otherOBJ) {
        if (mOnPassDataListener != null)
            mOnPassDataListener.setSelectedData(otherOBJ);
    }

}
