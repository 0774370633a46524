/*
 * Shows an incoming-call screen with the caller's name and accept and decline actions. The name
 * travels in the argument bundle built by getInstance and is read in onCreate before onViewCreated
 * puts it on screen. Accepting pops this fragment, stops the incoming-call service and starts the
 * call from stored preferences. Declining rejects the call and runs moveAppToBackStack. A local
 * broadcast "action_incoming_call_ignored", registered in onCreate and unregistered in onDestroy,
 * runs that same path. The toolbar is hidden in onStart and shown again in onDestroy.
 */
package org.lanvalio.chaaps.fragments.openVidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.ReceiverUtil;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;

public class IncomingCallFragment extends BaseFragment {
  private final String TAG = TagUtil.getTag(this);
  
  public static final String CALLER_NAME_KEY = "caller_name_key";
  private String mCallerName;
  
  public static IncomingCallFragment getInstance(String callerName) {
    IncomingCallFragment fragment = new IncomingCallFragment();
    Bundle args = new Bundle();
    args.putString(CALLER_NAME_KEY, callerName);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the argument check fails, mCallerName stays null and the caller-info text is later set
    // with that null.
    if(isValidArgs()) {
      mCallerName = getArgStr(CALLER_NAME_KEY);
    }
    // Registered in onCreate rather than onStart so an ignored call is heard for the whole
    // fragment lifetime; onDestroy is the matching unregister.
    LocalBroadcastUtil.getInstance().registerLocalReceiver(
        getAct(), broadcastReceiver, "action_incoming_call_ignored");
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_incoming_call, container, false);
    return v;
  }
  
  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    
    mAQuery = new AQuery(getAct(), v);
    
    // The fragment is popped and the ringing service stopped before the call starts, so the
    // incoming screen is gone when the call screen comes up.
    mAQuery.id(R.id.ll_accept_call).clicked(v1 -> {
      popupBackDefault();
      closeIncomingCallService();
      CallingUtil.getInstance().startCallFromPrefs(getAct(),
          "direction_main_activity");
    });
    // Reject first, then leave through the same background path used when the call is ignored.
    mAQuery.id(R.id.ll_decline_call).clicked(v1 -> {
      CallingUtil.getInstance().performRejectCall(getAct(), null);
      moveAppToBackStack();
    });
    mAQuery.id(R.id.tv_call_info).text(mCallerName);
  }
  
  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(ReceiverUtil.isIntentActExist(intent, "action_incoming_call_ignored")) {
        // Posted to mUiHandler so the navigation runs as a later UI task, not inside onReceive.
        mUiHandler.post(() -> moveAppToBackStack());
      }
    }
  };
  
  // region ================ Move to background ==================
  private void moveAppToBackStack() {
    // Shared by decline and the ignored broadcast: stop the service, pop this fragment, let
    // MainActivity's static instance handle its direction, then send the app back.
    closeIncomingCallService();
    popupBackDefault();
    MainActivity.sMainInstance.handleDirection();
    CallingUtil.getInstance().moveAppToBackOnLoc(getAct());
  }
  
  private void closeIncomingCallService() {
    OpenVidManager.getInstance().stopIncomingCallService(getAct());
  }
  // endregion ================ Move to background ==================
  
  // region ================ Fragment life cycle ==================
  @Override
  public void onStart() {
    super.onStart();
    NavToolBar.getInstance().hideToolbar();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) { }
  
  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate.
    ReceiverUtil.unregisterReceiver(getAct(), broadcastReceiver);
    // Undoes the hideToolbar from onStart, so screens shown after this one get the toolbar back.
    NavToolBar.getInstance().showToolbar();
    super.onDestroy();
  }
  // endregion ================ Fragment life cycle ==================
}
