/*
 * Shows the provider's practices as a single-choice list and moves to the room list for the chosen
 * one. onViewCreated clears any saved practice and requests the list, and onResume either renders
 * the cached PracticeListModel data or requests it again. getPracticeListAPI loads through
 * PracticeUtil with a guard against overlapping requests, and its callback either renders the list
 * or shows an empty-state message. With exactly one practice the room list opens directly;
 * otherwise tapping a row checks it and enables Continue, which opens that practice.
 */
package org.lanvalio.chaaps.fragments.provider.practice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.adapterUtil.ListViewAdapter;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.user.LogoutUtil;
import org.lanvalio.chaaps.util.user.PracticeUtil;

public class PracticeListFragment extends BaseFragment {

    public static PracticeListFragment getInstance() {
        return new PracticeListFragment();
    }

    /**
     * True while a list request is pending; getPracticeListAPI starts no new request until the
     * callback resets it.
     */
    private boolean mLoadDataCheck = false;
    /**
     * Stops populateProviderPractices from opening the room list more than once for a single
     * practice; reset each time the view is created.
     */
    private boolean mSinglePracticeOpened = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPracticeListView;
    private ListViewAdapter<PracticeData> practiceAdapter;

    /**
     * HTML shown in the empty view when loading fails; the callback renders it with
     * TextUtils.fromHtml and a LinkMovementMethod so its link can be tapped.
     */
    private String PRACTICE_EMPTY_MSG = String.format("You are part of no practices. Please contact %s support or email us at <a href='mailto:support@" + Constants.APP_TITLE + ".com'>support@" + Constants.APP_TITLE + ".com</a> to get an invitation to create or join practice", Constants.APP_TITLE);
    private Button mBtnContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideNavigationIcon();
        NavToolBar.getInstance().lockLeftDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has already requested the list, so if that request is still pending,
        // mLoadDataCheck makes this call skip a second one.
        if (PracticeListModel.getInstance().isValidData()) {
            populateProviderPractices();
        } else {
            getPracticeListAPI(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the chosen practice in both preferences and AppData, so each visit to this screen
        // starts with no practice selected.
        DocToMeApplication.prefs.setSelectedPractice(null);
        AppData.getInstance().setSelectedPractice(null);
        mSinglePracticeOpened = false;

        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mBtnContinue = getBtn(R.id.btn_continue);
            mBtnContinue.setOnClickListener(v -> handleContinueBtnClick());
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.practiceSwipeView);
            mPracticeListView = Util.getListViewWithEmptyView(mAQuery);
            mPracticeListView.setDivider(null);
            // The empty text stays blank until the load result is known; only a failed load fills
            // it.
            Util.setListViewEmptyViewText(mAQuery, "");
            getPracticeListAPI(true);
            // The tapped row's old state is read before clearAllChecks and then inverted. Tapping
            // an unchecked row leaves only that row checked; tapping the checked row leaves none
            // checked, and Continue is then disabled.
            mPracticeListView.setOnItemClickListener((adapterView, view1, i, l) -> {
                PracticeData practiceData = (PracticeData) adapterView.getItemAtPosition(i);
                boolean isChecked = practiceData.isChecked;
                clearAllChecks();
                practiceData.isChecked = !isChecked;
                if (isValidAdapter())
                    practiceAdapter.notifyDataSetChanged();

                updateContinueBtn();
            });
            // Pull-to-refresh passes false, so no loading indicator is requested; the callback
            // stops the swipe spinner.
            RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> getPracticeListAPI(false));
            RefreshLayoutUtil.setRefreshScrollListener(mPracticeListView, mSwipeRefreshLayout);

            mPracticeListView.setClipToPadding(false);
            mPracticeListView.setPadding(3, 3, 3, 5);
            updateContinueBtn();
        }
    }


    /**
     * practiceAdapter is null until a list of several practices is rendered, and again after a
     * failed load.
     */
    private boolean isValidAdapter() {
        return practiceAdapter != null;
    }

    /**
     * Opens the first checked practice; the click handler keeps at most one checked. Nothing
     * happens without an adapter or a checked row.
     */
    private void handleContinueBtnClick() {
        if (isValidAdapter()) {
            for (PracticeData practiceData : practiceAdapter.getDataList()) {
                if (practiceData.isChecked) {
                    openRoomList(practiceData);
                    return;
                }
            }
        }
    }

    /**
     * Applies the chosen practice through PracticeUtil and starts the ACL load, then runs
     * popupBackDefault, sets isInRoomList and pushes RoomListFragment.
     */
    private void openRoomList(PracticeData practiceData) {
        PracticeUtil.getInstance().performPracticeOperation(getAct(), practiceData);
        ProviderUtil.getInstance().loadUserACL(getAct(), false, null);
        popupBackDefault();
        isInRoomList = true;
        pushScreen(RoomListFragment.getInstance());

    }

    /**
     * Continue is enabled only while some practice in the adapter is checked; with no adapter it
     * stays disabled. mBtnContinue must already be found, so this runs only after onViewCreated
     * has set it.
     */
    private void updateContinueBtn() {
        boolean isEnable = false;
        if (isValidAdapter()) {
            for (PracticeData practiceData : practiceAdapter.getDataList()) {
                if (practiceData.isChecked) {
                    isEnable = true;
                    break;
                }
            }
        }
        mBtnContinue.setEnabled(isEnable);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the logout item as the only entry.
        menu.clear();
        inflater.inflate(R.menu.menu_logout, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The logout item counts as handled even when no valid activity is there to show the
        // dialog.
        if (i == R.id.action_logout) {
            if (isValidAct()) {
                LogoutUtil.showLogoutDialog(getAct());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void getPracticeListAPI(boolean isLoadingNeeded) {
        // With cached data the list is shown at once and the request still runs, without the
        // loading indicator.
        if (PracticeListModel.getInstance().isValidData()) {
            isLoadingNeeded = false;
            populateProviderPractices();
        }
        if (!mLoadDataCheck) {
            mLoadDataCheck = true;
            PracticeUtil.getInstance().loadPracticeList(getAct(), isLoadingNeeded,
                    code -> {
                        mLoadDataCheck = false;
                        // On success the list is rebuilt from PracticeListModel; on any other code
                        // the empty message replaces the list and the adapter is dropped, which
                        // also disables Continue checks.
                        if (code == AppHint.successCode) {
                            populateProviderPractices();
                        } else {
                            TextView textView = mAQuery.id(android.R.id.empty).getTextView();
                            textView.setText(TextUtils.fromHtml(PRACTICE_EMPTY_MSG));
                            textView.setMovementMethod(new LinkMovementMethod());
                            practiceAdapter = null;
                            mPracticeListView.setAdapter(practiceAdapter);
                        }
                        // The swipe spinner is stopped for both outcomes.
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    });

        }
    }

    private void populateProviderPractices() {
        if (getActivity() != null) {
            // Exactly one practice: it is opened once and no list is built, so the early return
            // leaves practiceAdapter unchanged.
            if (PracticeListModel.getInstance().getPracticesData().size() == 1) {
                if (!mSinglePracticeOpened) {
                    mSinglePracticeOpened = true;
                    openRoomList(PracticeListModel.getInstance().getPracticesData().get(0));
                }
                return;
            } else {
                Util.setListViewEmptyViewText(mAQuery, "");
            }

            // A new adapter is made on every call, over the model's own list, so isChecked flags
            // live on the model's shared objects and survive a rebuild.
            practiceAdapter = new ListViewAdapter<PracticeData>(getActivity(), PracticeListModel.getInstance().getPracticesData()) {
                @Override
                public View getMyView(int i, View convertView, ViewGroup parent, PracticeData practiceBO) {
                    PracticeHolder holder;
                    // A new row inflates its views and keeps them in the tag; a recycled row
                    // reuses them.
                    if (convertView == null) {
                        holder = new PracticeHolder();
                        convertView = ListItemUtil.getInflatedLayout(PracticeListFragment.this.getActivity(), R.layout.practice_list_item, parent);
                        holder.tvPracticeName = (TextView) convertView.findViewById(R.id.tvPracticeName);
                        holder.tvPracticeAddress = (TextView) convertView.findViewById(R.id.tvPracticeAddress);
                        holder.imgLocation = (ImageView) convertView.findViewById(R.id.img_location);
                        holder.imgChecked = (ImageView) convertView.findViewById(R.id.img_checked);
                        convertView.setTag(holder);
                    } else {
                        holder = (PracticeHolder) convertView.getTag();
                    }
                    // Populate Provider Practice
                    if (TextUtils.isValidValues(new String[]{practiceBO.name}))
                        holder.tvPracticeName.setText(TextUtils.makeFirstLetterCapital(practiceBO.name));
                    else
                        holder.tvPracticeName.setText("");

                    // INVISIBLE rather than GONE keeps the check mark's space, so rows keep their
                    // layout when the selection changes.
                    holder.imgLocation.setImageResource(practiceBO.isChecked ? R.drawable.ic_practice_selected : R.drawable.ic_practice_normal);
                    holder.imgChecked.setVisibility(practiceBO.isChecked ? View.VISIBLE : View.INVISIBLE);

                    String address = PracticeUtil.getPracticeAddress(practiceBO);
                    holder.tvPracticeAddress.setText(address);

                    return convertView;
                }
            };
            mPracticeListView.setAdapter(practiceAdapter);

        }
    }

    public void clearAllChecks() {
        if (isValidAdapter()) {
            practiceAdapter.getDataList().forEach(practiceData -> practiceData.isChecked = false);
        }
    }

    private class PracticeHolder {
        TextView tvPracticeName, tvPracticeAddress;
        ImageView imgLocation;
        ImageView imgChecked;
    }

    @Override
    public void onDestroyView() {
        isValidAct();
        super.onDestroyView();
    }

    /**
     * Back sends the whole task to the background instead of leaving this screen.
     */
    @Override
    public void onCustomBackPress() {
        getAct().moveTaskToBack(true);
    }

}
