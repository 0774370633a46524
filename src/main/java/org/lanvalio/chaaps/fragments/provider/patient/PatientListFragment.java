/*
 * Shows the patient list held by the PatientListModel singleton in a ListView inside a
 * swipe-to-refresh layout. When the view is created, any cached list is drawn at once and
 * PracticeUtil is asked to load the list. The load callback either rebuilds the adapter from the
 * model or shows an empty-list message, and it ends the refresh in both cases. A pull to refresh
 * runs the same load, and mLoadDataCheck stops a second load from starting while one is still
 * pending.
 */
package org.lanvalio.chaaps.fragments.provider.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.adapterUtil.ListViewAdapter;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.user.PracticeUtil;

public class PatientListFragment extends BaseFragment {

    /**
     * Shown in the list's empty view only when a load returns a code other than
     * AppHint.successCode.
     */
    public static final String PAT_EMPTY_MSG    = "There are no patients yet";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPracticeListView;
    /**
     * True while a load request is outstanding; it is set before the request and cleared first
     * thing in the callback, so a later refresh can start a new load.
     */
    private boolean mLoadDataCheck = false;
    /**
     * Divider height in pixels, 1.7 percent of the height as computed by mViewScaler; it is also
     * reused as the list's top margin.
     */
    private int dividerH = 0;

    public static PatientListFragment getInstance() {
        PatientListFragment fragment = new PatientListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are wired and loading starts only while a valid activity is attached; otherwise
        // the inflated layout is left as is.
        if(isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.practiceSwipeView);
            mPracticeListView = Util.getListViewWithEmptyView(mAQuery);
            // Order matters here. ListView.setDivider resets the divider height from the drawable,
            // to zero for null, so the height must be set after it to keep a gap between rows with
            // no line drawn.
            mPracticeListView.setDivider(null);
            dividerH = mViewScaler.getPixelsFromPercentageOfHeight(1.7f);
            mPracticeListView.setDividerHeight(dividerH);

            int margin = dividerH;
            // The cast assumes the list's parent is a RelativeLayout. A top margin equal to the
            // row gap spaces the first row like the others.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPracticeListView.getLayoutParams();
            layoutParams.setMargins(0, margin, 0, 0);

            // The empty text starts blank so no message appears while the first load is running.
            Util.setListViewEmptyViewText(mAQuery, "");

            loadPatientList(true);

            mPracticeListView.setOnItemClickListener((parent, view1, position, id) -> {
            });

            // A pull to refresh runs the same load but passes false where the first load passes
            // true.
            RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> loadPatientList(false));
        }
    }

    /**
     * If the model already holds a valid list, it is drawn immediately and the flag sent to the
     * loader is forced to false. The load itself still runs unless one is pending, so cached rows
     * show first and are rebuilt on success.
     */
    private void loadPatientList(boolean image) {

        if (PatientListModel.getInstance().isValidData()){
            image = false;
            populateListAdapter();
        }

        if (!mLoadDataCheck) {
            mLoadDataCheck = true;

            PracticeUtil.getInstance().loadPatientList(getAct(), image, code -> {
                mLoadDataCheck = false;
                // On success the adapter is rebuilt from whatever list the model holds now.
                if (code == AppHint.successCode) { // ok
                    populateListAdapter();
                } else {
                    TextView tvLoader = (TextView)mAQuery.id(android.R.id.empty).getTextView();
                    tvLoader.setText(PAT_EMPTY_MSG);
                }

                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }
    }

    private void populateListAdapter() {
        // The load callback can arrive after the fragment has lost its activity; in that case
        // nothing is drawn.
        if (getActivity() != null) {

            Util.setListViewEmptyViewText(mAQuery, NONE);

            // A new adapter is built on each call, directly over the list in the singleton's
            // response. Callers reach this point only after isValidData or a success code.
            ListViewAdapter adapter = new ListViewAdapter<Patient>(getAct(), PatientListModel.getInstance().response.data.patients) {
                @Override
                public View getMyView(int position, View convertView, ViewGroup parent, Patient practiceList) {
                    PracticeHolder hold;

                    if (convertView == null) {
                        hold = new PracticeHolder();
                        convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.practice_list_item, parent);

                        hold.tvPracticeName = (TextView) convertView.findViewById(R.id.tvPracticeName);
                        hold.tvPracticeAddress = (TextView) convertView.findViewById(R.id.tvPracticeAddress);

                        convertView.setTag(hold);
                    } else {
                        hold = (PracticeHolder) convertView.getTag();
                    }

                    // Rows are recycled, so a missing name is cleared explicitly; otherwise the
                    // previous patient's name would stay in the row.
                    if (TextUtils.isValidValues(practiceList.name)) {
                        hold.tvPracticeName.setText(TextUtils.makeFirstLetterCapital(practiceList.name));
                    } else {
                        hold.tvPracticeName.setText("");
                    }

                    // The address line always shows the label with an empty value.
                    hold.tvPracticeAddress.setText(TextUtils.getDifferentFontText("Address: ", ""));

                    return convertView;
                }
            };

            mPracticeListView.setAdapter(adapter);
        }
    }

    private class PracticeHolder {

        TextView tvPracticeName;
        TextView tvPracticeAddress;
        ImageView profile;
    }
}
