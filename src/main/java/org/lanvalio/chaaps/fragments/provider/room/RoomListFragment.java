/*
 * Shows the provider's telemedicine sessions for the selected room and leads to adding, viewing,
 * editing, sharing or deleting them. Loading runs in two stages. loadRoomList asks PracticeUtil
 * for rooms, and on success fills the room selector and calls loadSessionsList. loadSessionsList
 * loads the selected room's sessions and builds the list from TeleMListModel. mLoadDataCheck stops
 * a second room load while one is pending. showingHudProgress records whether this fragment opened
 * the progress HUD, so hideProgress and onResume know whether to close or reshow it.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.provider.room.models.AddSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMListModel;
import org.lanvalio.chaaps.fragments.provider.room.utils.ITelemedDeleteListener;
import org.lanvalio.chaaps.fragments.provider.room.utils.SessionTypeEnum;
import org.lanvalio.chaaps.fragments.provider.room.utils.TeleMUtil;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.adapterUtil.ListViewAdapter;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.user.PracticeUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class RoomListFragment extends BaseFragment {

    /**
     * HTML text put in the list's empty view when the room list fails to load; LinkMovementMethod
     * makes its link clickable.
     */
    public static final String PAT_EMPTY_MSG = "You have no Telemedicine Room. Please login to <a href='https://portal.example'> portal.example </a> and create your room from vezo. ";
    private static final String SESSION_EMPTY_MSG = "There is no Session in room";
    private ListView mPracticeListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True from the start of a room-list request until a load callback clears it; while it is set,
     * loadRoomList only refreshes the room view.
     */
    private boolean mLoadDataCheck = false;
    // if using a dialog
    private boolean showingHudProgress = false;

    /**
     * Called when another room is chosen in the room selector; it reloads that room's sessions
     * with the HUD.
     */
    private OnDoneListener onRoomSelectListener = () -> loadSessionsList(true);

    public static RoomListFragment getInstance() {
        return new RoomListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invalid practice closes this screen; the same check runs again in onStart.
        pushBack();
        isInRoomList = true;
        CallingUtil.getInstance().updateFcmForProvider(getActivity(), null);
    }

    private void pushBack() {
        if (!AppData.getInstance().isValidPractice()) { //session invalid
            popupBack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, true);
        NavToolBar.getInstance().unLockLeftDrawer();
        pushBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no valid activity, no views or listeners are set up.
        if (!isValidAct()) return;
        mAQuery = new AQuery(getAct(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.practiceSwipeView);
        goneView(R.id.rl_room_selection);

        mPracticeListView = Util.getListViewWithEmptyView(mAQuery);
        mPracticeListView.setDivider(null);

        mAQuery.id(R.id.img_add_session).visible().clicked(view1 -> openAddFragment());
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // Decides whether the first room load shows the HUD. If rooms and sessions are both cached
        // and AddSessionDataModel still holds data, that data is cleared and the load shows the
        // HUD. If both are cached and it holds nothing, the cached room and list are shown at
        // once, and the HUD appears only when RoomListModel.refreshModel is true. Without both
        // caches the HUD is always shown.
        boolean isFromResume = true;
        if (RoomListModel.getInstance().isValidData() && TeleMListModel.getInstance().isValidData()) {
            if (AddSessionDataModel.getInstance().isValidData()) {
                AddSessionDataModel.getInstance().onClearData();
            } else {
                isFromResume = RoomListModel.getInstance().refreshModel;
                populateTopRoomView();
                onValidSessionListData();
            }
        }
        loadRoomList(isFromResume, false);

        mPracticeListView.setOnItemClickListener((parent, view12, position, id) -> {
            TeleMItemModel selectedRoom = (TeleMItemModel) parent.getItemAtPosition(position);
            if (selectedRoom != null) {
                isInRoomList = false;
                pushScreen(SessionDetailFragment.getInstance(selectedRoom));
            }
        });
        // Returns true to consume the long press only when the row has a session.
        mPracticeListView.setOnItemLongClickListener((parent, view1, position, id) -> {
            TeleMItemModel selectedSession = (TeleMItemModel) parent.getItemAtPosition(position);
            if (selectedSession != null) {
                handleLongclick(selectedSession);
                return true;
            }
            return false;

        });
        // A swipe reloads without the HUD, because the swipe indicator already shows progress.
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadRoomList(false, false));
        RefreshLayoutUtil.setRefreshScrollListener(mPracticeListView, mSwipeRefreshLayout);

        setAddButtonsClick();
    }

    /**
     * Both buttons pop this fragment before pushing the chosen add-session screen.
     */
    private void setAddButtonsClick() {
        mAQuery.id(R.id.scheduleSessionTv).clicked(view -> {
            popupBack();
            pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, null));
        });
        mAQuery.id(R.id.instantSessionTv).clicked(view -> {
            popupBack();
            pushScreen(InstantSessionFragment.getInstance());
        });
    }

    /**
     * showLoader controls this fragment's HUD; forceShowLoader is passed on to PracticeUtil. A
     * logged-out user closes the screen. A cached room selection is redrawn even when a load is
     * already pending.
     */
    private void loadRoomList(boolean showLoader, boolean forceShowLoader) {
        if (DocToMeApplication.isNotLoggedIn()) {
            popupBack();
            return; // if user not in or able to login
        }
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            populateTopRoomView();
        }
        if (mLoadDataCheck) {
            return; // already started loading
        }
        mLoadDataCheck = true; // prevent parallel loading
        if (showLoader) {
            showProgress();
        }

        PracticeUtil.getInstance().loadRoomList(getAct(), forceShowLoader, data -> {
            mLoadDataCheck = false; // no parallel loading going on here

            // On success no second HUD is opened: the HUD opened here is closed by hideProgress in
            // loadSessionsList's callback.
            if (data == AppHint.successCode) {
                populateTopRoomView();
                loadSessionsList(false);
            } else { // if no data
                hideProgress();
                // On failure it closes any HUD, stops the swipe indicator and puts the HTML
                // message in the empty view.
                mLoadDataCheck = false;
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                TextView emptyView = mAQuery.id(android.R.id.empty).getTextView();
                emptyView.setText(TextUtils.fromHtml(PAT_EMPTY_MSG));
                emptyView.setMovementMethod(new LinkMovementMethod());
            }
        });
    }

    private void populateTopRoomView() {
        populateRoomField(onRoomSelectListener);
    }

    final void showProgress() {
        showingHudProgress = true;
        ServiceProgressDialog.showProgressHud(getAct());
    }

    /**
     * Does nothing without a selected room. It also asks ProviderUtil to load telemedicine
     * providers before requesting the room's sessions by vezoId. When sessions load, the list and
     * the add icon are shown. Otherwise the add-session panel replaces the list.
     */
    final void loadSessionsList(boolean showLoader) {
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            if (showLoader)
                showProgress();
            ProviderUtil.getInstance().loadTelMedProvider(getAct(), null);
            PracticeUtil.getInstance().loadRoomSessions(getAct(), RoomDataModel.getInstance().selectedRoom.vezoId, showLoader, data -> {
                // Clearing the room-load guard here as well means a later loadRoomList is never
                // blocked by a finished session load.
                mLoadDataCheck = false; // no parallel loading going on here
                hideProgress();
                if (data == AppHint.successCode) {
                    onValidSessionListData();
                } else { // if no data
                    goneView(R.id.img_add_session);
                    showView(R.id.ll_add_session_view);
                    goneViews(mPracticeListView);
                }
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }
    }

    private void onValidSessionListData() {
        goneView(R.id.ll_add_session_view);
        showViews(mPracticeListView);
        showView(R.id.img_add_session);
        populateListAdapter();
    }

    /**
     * The HUD is dismissed only if this fragment opened it. The full-screen dialog, such as the
     * one InstantSessionFragment opens before starting a call, is always dismissed.
     */
    private void hideProgress() {
        if (showingHudProgress) {
            showingHudProgress = false;
            ServiceProgressDialog.dismissProgressHud();
        }
        ServiceProgressDialog.dismissFullScreenDialog();
    }


    /**
     * Skipped when the fragment is detached. With valid session data it builds an adapter over
     * response.data; otherwise it opens SessionOptionFragment.
     */
    private void populateListAdapter() {
        if (getActivity() != null) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            if (TeleMListModel.getInstance().isValidData()) {
                ListViewAdapter<TeleMItemModel> adapter = new ListViewAdapter<TeleMItemModel>(getAct(), TeleMListModel.getInstance().response.data) {
                    @Override
                    public View getMyView(int position, View convertView, ViewGroup parent, TeleMItemModel listItem) {
                        SessionViewHolder holder;
                        // Each recycled row inflates its layout and looks up its TextViews once,
                        // then caches them in the row's tag for later reuse.
                        if (convertView == null) {
                            holder = new SessionViewHolder();
                            convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.session_list_item, parent);
                            holder.tvSessionName = ListItemUtil.getTV(convertView, R.id.tv_session_name);
                            holder.tvDateTime = ListItemUtil.getTV(convertView, R.id.tv_datetime);
                            holder.tvProvider = ListItemUtil.getTV(convertView, R.id.tv_provider);
                            holder.tvPatient = ListItemUtil.getTV(convertView, R.id.tv_patient);
                            holder.tvSessionId = ListItemUtil.getTV(convertView, R.id.tv_session_id);
                            holder.tvStatus = ListItemUtil.getTV(convertView, R.id.tv_status);
                            convertView.setTag(holder);
                        } else {
                            holder = (SessionViewHolder) convertView.getTag();
                        }
                        populateSessionItem(listItem, holder);
                        return convertView;
                    }

                };
                mPracticeListView.setAdapter(adapter);
            } else {
                pushScreen(SessionOptionFragment.getInstance());
            }
        }
    }

    /**
     * Offers copy, share and edit, plus Delete only for a session whose status is scheduled. The
     * chosen label is matched by its text, so the labels added here and the switch cases must stay
     * identical.
     */
    private void handleLongclick(TeleMItemModel selectedSession) {
        if (selectedSession == null) return;
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add("Copy Link");
        stringArrayList.add("Share");
        stringArrayList.add("Edit");
        if (TeleMUtil.isStatusSchedule(selectedSession.getStatus())) {
            stringArrayList.add("Delete");
        }
        DialogUtil.showOptionsDialog(getAct(), NONE, stringArrayList, position -> {
            switch (stringArrayList.get(position)) {
                case "Share":
                    Util.shareString(getAct(), "Share link!", selectedSession.getVisitUrl());
                    break;
                case "Copy Link":
                    KeyBoardUtil.copyToClipBoard(getAct(), NONE, selectedSession.getVisitUrl());
                    showToast("Invite URL Copied!");
                    break;
                case "Delete":
                    // After a delete, the list reloads only when the general response code is
                    // valid; the general message is shown as a toast either way.
                    TeleMUtil.getInstance().handleSessionDeleteClick(getAct(), selectedSession, false, new ITelemedDeleteListener() {
                        @Override
                        public void onItemDeleted() {
                            if (ServiceUtil.isGeneralCodeValid()) {
                                loadSessionsList(false);
                            }
                            showToast(Constants.getGeneralMsg());
                        }

                        @Override
                        public void showProgressForListing() {
                            showProgress();
                        }
                    });
                    break;
                case "Edit":
                    pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, selectedSession));
                    break;
            }

        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears inherited items so the menu holds only this screen's items.
        menu.clear();
        inflater.inflate(R.menu.menu_room, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            // A manual refresh shows the HUD and also forces PracticeUtil's own loader.
            if (isValidAct())
                loadRoomList(true, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openAddFragment() {
        isInRoomList = false;
        pushScreen(SessionOptionFragment.getInstance());
    }

    /**
     * With no room selected, back sends the whole task to the background instead of leaving this
     * screen.
     */
    @Override
    public void onCustomBackPress() {
        if (!RoomDataModel.getInstance().isValidSelectedRoom()) {
            getAct().moveTaskToBack(true);
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the HUD if a load started by this fragment had not finished when it was paused.
        if (showingHudProgress) {
            ServiceProgressDialog.showProgressHud(getAct());
        }
    }
}
