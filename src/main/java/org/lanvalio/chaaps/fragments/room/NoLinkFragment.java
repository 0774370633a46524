/*
 * Shows the no-link screen. It inflates the layout and calls getFcmToken on view creation, and on
 * each start it hides the navigation icon while showing the toolbar.
 */
package org.lanvalio.chaaps.fragments.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;

public class NoLinkFragment extends BaseFragment {
    private final String TAG = TagUtil.getTag(this);

    public static NoLinkFragment getInstance() {
        return new NoLinkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_link, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Passes null as the callback, so this screen does not wait on the token.
        CallingUtil.getInstance().getFcmToken(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideNavigationIcon();
        NavToolBar.getInstance().showToolbar();
    }

}
