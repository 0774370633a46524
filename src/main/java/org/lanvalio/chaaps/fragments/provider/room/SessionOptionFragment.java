/*
 * Offers a choice between scheduling a telemedicine session and starting an instant one. Each
 * option first pops this chooser and then pushes the chosen screen, so the chooser does not stay
 * beneath it on the back stack. The schedule option opens AddTeleMSessionFragment in schedule mode
 * with no existing session.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.provider.room.utils.SessionTypeEnum;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.util.TagUtil;

public class SessionOptionFragment extends BaseFragment {
    private final String TAG = TagUtil.getTag(this);
    /**
     * A no-op listener handed to populateRoomField, so selecting a room triggers nothing extra on
     * this screen.
     */
    private OnDoneListener onRoomSelectListener = () -> {};

    public static SessionOptionFragment getInstance() {
        return new SessionOptionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_option, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mAQuery.id(R.id.scheduleSessionTv).clicked(v -> {
            popupBack();
            pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, null));
        });
        mAQuery.id(R.id.instantSessionTv).clicked(v -> {
            popupBack();
            pushScreen(InstantSessionFragment.getInstance());
        });
        populateRoomField(onRoomSelectListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, true);
    }
}
