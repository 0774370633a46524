/*
 * Shows the waiting screen for a scheduled call session, with all text taken from the shared
 * TokenModel singleton. When the view is created, it builds an HTML message from the session
 * title, a status line and the scheduled date and time, renders it into the waiting text view, and
 * applies the right-reserve layout helper. The status line depends on TokenModel's in-progress
 * flag. The lifecycle methods only call through to the base class, except onStart, which also
 * hides the navigation icon.
 */
package org.lanvalio.chaaps.fragments.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.TokenModel;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class CallWaitingFragment extends BaseFragment {
    private final String TAG = TagUtil.getTag(this);

    public static CallWaitingFragment getInstance() {
        return new CallWaitingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be bound to the inflated view here, because the text and layout calls below
        // look up their views through it.
        mAQuery = new AQuery(getAct(), view);

        String waitingText = NONE;
        // If the session is not yet in progress, the host has not started it, so the text says it
        // is waiting for the host; otherwise the text reports the host as offline.
        if (!TokenModel.getInstance().isStatusInProgress()) {
            String info = getTitle() + "Waiting for " + TokenModel.getInstance().getHostName() + " to start the call.<br>";
            waitingText = info + getSchedule();
        } else {
            String info = getTitle() + TokenModel.getInstance().getHostName() + " is offline. Please wait...<br>";
            waitingText = info + getSchedule();
        }

        // The message holds <b> and <br> tags, so it goes through fromHtml to be shown with bold
        // and line breaks rather than as raw markup.
        mAQuery.id(R.id.waitingTextView).text(TextUtils.fromHtml(waitingText));
        Util.setRightReserve(mAQuery);
    }

    private String getSchedule() {
        return "Scheduled for " + TokenModel.getInstance().getDateTime();
    }

    private String getTitle() {
        // Returns the title wrapped in bold tags and ending in a break, so the status line always
        // starts on its own line; the title value is inserted without escaping.
        return "<b>Session: " + TokenModel.getInstance().getTitle() + "</b><br>";
    }

    @Override
    public void onStart() {
        super.onStart();
        hideNavigationIcon();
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
}
