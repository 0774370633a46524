/*
 * Runs one video call screen on top of a WebRTC session. onCreate builds the audio manager on a
 * worker thread, startCall hides the main view and starts FloatingVoipService with a static
 * reference back to this fragment, and the public afterSessionCreated, viewToConnectedState,
 * createRemoteParticipantVideo, setRemoteMediaStream and onParticipantLeft calls then build up the
 * video views. currentLargeTrack, currentLargeView and oldSmallGlView together record which track
 * fills the large renderer, which row was taken out of views_container for it, and where that
 * track goes back to. Leaving runs leaveCall, then leaveSession, then the CallingUtil callback and
 * clearEverything, and only then navigates; the mIsLeavePerformed and leavingSession flags make
 * repeat calls no-ops.
 */
package org.lanvalio.chaaps.fragments.openVidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.chat.ChatFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.CallBackgroundListener;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.CallEventsFragmentListener;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.FloatingVoipService;
import org.lanvalio.chaaps.fragments.openVidu.utils.LocalParticipant;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenViduCallEngine;
import org.lanvalio.chaaps.fragments.openVidu.utils.RemoteParticipant;
import org.lanvalio.chaaps.fragments.openVidu.utils.Session;
import org.lanvalio.chaaps.fragments.provider.room.SessionDetailFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.listeners.CustomButtonsDialogCallBack;
import org.lanvalio.chaaps.listeners.OnLoadDataListener;
import org.lanvalio.chaaps.models.LeaveSessionModel;
import org.lanvalio.chaaps.pusher.PusherMessage;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.util.CustomThread;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NetworkUtil;
import org.lanvalio.chaaps.util.ReceiverUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.testAudio.AppRTCAudioManager;
import org.lanvalio.chaaps.util.volley.ServiceUtil;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class CallFragment extends BaseFragment implements View.OnClickListener {

	private static final String LEAVE_CALL_MSG = "Leaving call, please wait.";
	private static final String BUNDLE_NAME_KEY = "bundle_name_key";
	private static final String BUNDLE_SESSION_KEY = "bundle_session_key";
	public static final String BUNDLE_ROOM_KEY = "bundle_vezo_room_key";
	public static final String TAG = "CallFragment::: ";
	public static final int TV_DISPLAY_TIME = 5000;

	/**
	 * Set by the end_call broadcast. While it is set, onStart pops the fragment and the view-swap
	 * click handlers do nothing.
	 */
	private boolean isCallLeft;
	private LocalParticipant mLocalParticipant;

	private String mLocalParticipantName;

	public CallBackgroundListener callBackgroundListener;
	public CallEventsFragmentListener callEventsFragmentListener;

	/**
	 * These flags track the local participant's state. They flip only after LocalParticipant has
	 * toggled, and afterSessionCreated and onStart apply them again to the participant.
	 */
	private boolean mIsMicOn = true;
	private boolean mIsCamOn = true;
	private boolean mIsCamSwitch = false;

	/**
	 * Set only through the audio manager's device callback, so it stays null, and change_speaker
	 * is ignored, until the manager has been started.
	 */
	private AppRTCAudioManager.AudioDevice mSelectedAudioDevice;
	private ImageView mSpeakerImgV;

	// Life cycle members.
	private AppRTCAudioManager mAudioManager;

	/**
	 * One EGL context is shared by the large renderer, the local renderer and every remote
	 * renderer. It is released in onDestroy.
	 */
	private EglBase rootEglBase;
	private SurfaceViewRenderer localVideoView;
	private SurfaceViewRenderer largeVideoView;

	/**
	 * The row currently removed from views_container because its track is shown large. It is
	 * peer_container when the local preview is large.
	 */
	private View currentLargeView;
	/**
	 * The small renderer that currentLargeTrack is sent back to when another row is promoted.
	 */
	private SurfaceViewRenderer oldSmallGlView;
	private VideoTrack currentLargeTrack;
	private LinearLayout views_container;
	/**
	 * True until the first remote stream arrives. That stream's row is then promoted
	 * automatically. It is reset by reconnectTest, and by onParticipantLeft when the last
	 * promotable remote leaves.
	 */
	private boolean firstParticipant = true;
	private TextView tempText;
	// Already-connected session conditions.
	private TextView main_participant;
	private TextView mTvMainLargeText;
	private ImageView start_finish_call;
	private LinearLayout mLlSpeechText;
	private RelativeLayout mRlCallControls;
	private ScrollView mParticipantScroll;
	/**
	 * True while the participant list and call controls are slid in. toggleParticipantVideoView
	 * flips it.
	 */
	private boolean isRemoteVideosVisible;
	private ImageView btnSwitchCamera;
	private ImageView btnCameraOnOff;
	private ImageView btnToggleMic;

	private String mSessionId;
	private Session session;
	private RelativeLayout peer_container;
	private boolean reconnectingCall;
	private boolean haveToReconnect;
	/**
	 * Guard for leaveSession. initAudioManager also checks it, so that a manager built after
	 * leaving starts is dropped.
	 */
	private boolean leavingSession = false;

	/**
	 * Makes leaveCall run once. It is reset in onCreate, so a new instance can leave again.
	 */
	private boolean mIsLeavePerformed = false;
	/**
	 * Set only when the network drops while the app is in the background. It stops leaveCall from
	 * popping at once and moves the pop to onResume.
	 */
	private boolean mInternetFailed = false;
	/**
	 * Set when leave finishes while the app is in the background, so that onResume performs
	 * switchScreen later.
	 */
	private boolean mIsPopPending = false;
	/**
	 * Records a chat open request made while chat history was still loading. The load callback in
	 * viewToConnectedState replays it.
	 */
	private boolean isChatOpenedWhileLoading;

	private boolean isChatLoading;
	private String mVezoRoomKey;

	private ChatFragment chatFragment;
	private InviteGuestDialogFragment inviteGuestDialog;

	private String mDirection;
	/**
	 * Registered in onCreate for end_call, change_speaker and toggle_mic. Intents with no action
	 * or an invalid action are ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null || !TextUtils.isValidValues(intent.getAction())) {
				return;
			}
			Logger.log(TAG + intent.getAction());
			switch (intent.getAction()) {
				case "end_call":
					isCallLeft = true;
					leaveCall();
					break;
				// Cycles the output device. It starts at next() of the current device and, while
				// the manager is available, keeps calling next() until the manager's device set
				// contains the result, for at most as many steps as AudioDevice has values.
				// Example: if next() gives a device that is absent, the loop moves one more step
				// and checks again. The choice is applied only if it differs from the current
				// device.
				case "change_speaker": {
					if (mSelectedAudioDevice == null) {
						break;
					}
					AppRTCAudioManager.AudioDevice device = mSelectedAudioDevice.next();
					if (isValidAudioManager()) {
						for (AppRTCAudioManager.AudioDevice audioDevice : AppRTCAudioManager.AudioDevice.values()) {
							if (mAudioManager.getAudioDevices().contains(device)) {
								break;
							}
							device = device.next();
						}
					}
					if (mSelectedAudioDevice != device) {
						updateSelectedAudioDevice(device);
					}
					break;
				}
				case "toggle_mic":
					toggleMic();
					break;
			}
		}
	};

	/**
	 * Registered in onStart and unregistered by unregisterBroadcast. Every UI change is posted to
	 * mUiHandler.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ReceiverUtil.isIntentActExist(intent, "telemedCallOption")) {
				try {
					PusherMessage message = (PusherMessage) intent.getSerializableExtra("indexKey");
					if (message != null) {
						if (message.msgType.equalsIgnoreCase("telemed_call_finished")) {
							showToast(NONE + message.message);
							// Marks the call as ended by the other side, so switchScreen clears
							// call data and opens the dashboard instead of the waiting room.
							mCallEnded = true;
							mUiHandler.post(() -> leaveCall());
						} else if (message.msgType.equalsIgnoreCase("telemed_call_joined")) {
							showToast(NONE + message.message);
						} else if (message.msgType.equalsIgnoreCase("telemed_call_left")) {
							showToast(NONE + message.message);
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (ReceiverUtil.isIntentActExist(intent, "telemedChatOption")) {
				mUiHandler.post(() -> showView(R.id.navBadgeTextView));
			} else if (ReceiverUtil.isIntentActExist(intent, "chat_open_in_call")) {
				mUiHandler.post(() -> onMessageIconClick());
			}
		}
	};

	private Timer mSearchTimer;
	private boolean mCallEnded = false;

	/**
	 * Packs the caller name, session id, room key and direction into the arguments. onCreate reads
	 * them back.
	 */
	public static CallFragment getInstance(String direction, String callerName, String callSessionId, String roomKey) {
		CallFragment callFragment = new CallFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_NAME_KEY, callerName);
		bundle.putString(BUNDLE_SESSION_KEY, callSessionId);
		bundle.putString(BUNDLE_ROOM_KEY, roomKey);
		setArgumentForDirection(bundle, direction);
		callFragment.setArguments(bundle);
		return callFragment;
	}

	/**
	 * Nothing is written to the bundle and super is not called. After recreation, the fields start
	 * from their defaults and only the arguments are read again.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		// Intentionally does not save any state.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get setting keys.
		mLocalParticipantName = getArgStr(BUNDLE_NAME_KEY);
		mSessionId = getArgStr(BUNDLE_SESSION_KEY);
		mVezoRoomKey = getArgStr(BUNDLE_ROOM_KEY);
		mDirection = getArgDirStr();

		// Runs asynchronously. The manager is started either here or in afterSessionCreated,
		// whichever finds both the session and the manager present.
		initAudioManager();
		LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), broadcastReceiver, "end_call",
				"change_speaker",
				"toggle_mic");

		OpenVidManager.getInstance().updateIsCallFragOpen(true);
		mIsLeavePerformed = false;
	}

	/**
	 * AppRTCAudioManager.create runs off the UI thread, and the result is handed over on
	 * mUiHandler. It starts here only if a session already exists; otherwise afterSessionCreated
	 * starts it once the session is set.
	 */
	private void initAudioManager() {
		logFunctionCalls("initAudioManager");
		CustomThread.getInstance().startThreadCall(() -> {
			// Create and start configuring the audio manager.
			AppRTCAudioManager audioManager = AppRTCAudioManager.create(getAct());
			Logger.log("Starting the audio manager...");
			mUiHandler.post(() -> {
				if (leavingSession) {
					return;
				}

				mAudioManager = audioManager;
				if (session != null) {
					mAudioManager.start(this::onAudioManagerDevicesChanged);
				}
			});
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_call, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		logFunctionCalls("onViewCreated");
		mAQuery = new AQuery(getActivity(), view);
		views_container = getLinearLayout(R.id.views_container);
		start_finish_call = getImgView(R.id.start_finish_call);
		btnSwitchCamera = getImgView(R.id.switch_camera);
		btnCameraOnOff = getImgView(R.id.toggle_camera_on);
		btnToggleMic = getImgView(R.id.btn_toggle_mic);
		mSpeakerImgV = getImgView(R.id.imageViewSoundControl);
		registerForContextMenu(mSpeakerImgV);
		localVideoView = getSurfaceView(R.id.local_gl_surface_view);
		largeVideoView = getSurfaceView(R.id.main_large_local_gl_surface_view);
		main_participant = getTV(R.id.main_participant);
		mTvMainLargeText = getTV(R.id.main_large_text);
		peer_container = getRelativeLayout(R.id.peer_container);
		mLlSpeechText = getLinearLayout(R.id.ll_message_layout);
		mRlCallControls = getRelativeLayout(R.id.rl_call_control);

		// The local preview row gets the same size as the remote rows and stays hidden until
		// afterSessionCreated shows it.
		setVideoLayoutParam(peer_container);
		goneViews(peer_container);

		applyButtonClickEffect(mSpeakerImgV);
		applyButtonClickEffect(btnToggleMic);
		applyButtonClickEffect(btnCameraOnOff);
		applyButtonClickEffect(btnSwitchCamera);
		applyButtonClickEffect(start_finish_call);

		setClickListenerForCallControls(this);

		goneView(R.id.callControlLayout);
		initViews();
		// startCall is delayed by 300 ms so that initViews has set up the renderers before the
		// connecting state and the floating service begin.
		mUiHandler.postDelayed(() -> startCall(), 300);

		isRemoteVideosVisible = true;

		setMenuForCall();
	}

	/**
	 * Passing null removes every control's listener. slideOut does this so that hidden controls
	 * cannot be tapped, and slideIn restores the listener.
	 */
	private void setClickListenerForCallControls(View.OnClickListener listener) {
		btnSwitchCamera.setOnClickListener(listener);
		mAQuery.id(R.id.imageViewSoundControl).clicked(listener);
		btnCameraOnOff.setOnClickListener(listener);
		btnToggleMic.setOnClickListener(listener);
		//msg icon
		mAQuery.id(R.id.imageViewChat).clicked(listener);
		start_finish_call.setOnClickListener(listener);
	}

	/**
	 * For a logged-in user whose chat history is still loading, the request is remembered and the
	 * method returns. The close listener hides the badge and clears chatFragment, so the next tap
	 * creates a new dialog.
	 */
	private void onMessageIconClick() {
		if (DocToMeApplication.isLoggedIn() && isChatLoading) {
			showToast("Loading Chat...");
			isChatOpenedWhileLoading = true;
			return;
		}
		chatFragment = ChatFragment.getInstance("ChatDirectCall");
		chatFragment.setChatFragCloseListener(() -> {
			goneView(R.id.navBadgeTextView);
			chatFragment = null;
		});
		chatFragment.show(getAct().getSupportFragmentManager(), ChatFragment.class.getName());
		goneView(R.id.navBadgeTextView);
	}

	/**
	 * Guests get a yes/cancel dialog. Logged-in users get three buttons: the first does nothing,
	 * the second sets performCheckoutOnCallLeave, and the third sets landOnSessionDetail before
	 * leaving. leaveCall and leaveSession read those flags later.
	 */
	private void leaveCallConfirmation() {
		if (DocToMeApplication.isNotLoggedIn()) {
			DialogUtil.showCustomConformationDialog(getAct(), getStr(R.string.yes_leave_call),
					getStr(R.string.cancel), NONE, getStr(R.string.leave_call_confirmation),
					true, btn -> {
						if (DialogUtil.isAccept(btn)) {
							leaveCall();
						}
					});
		} else {
			DialogUtil.showThreeBtnDialog(getAct(), getStr(R.string.leave_call_msg), new CustomButtonsDialogCallBack() {
				@Override
				public void onBtn1Clicked() {
				}

				@Override
				public void onBtn2Clicked() {
					performCheckoutOnCallLeave = true;
					leaveCall();
				}

				@Override
				public void onBtn3Clicked() {
					landOnSessionDetail = true;
					leaveCall();
				}
			});
		}
	}

	/**
	 * Skipped when no MainActivity instance exists. The completion callback only logs the result.
	 */
	private void checkOutForProvider() {
		if (MainActivity.sMainInstance == null) {
			return;
		}
		ProviderUtil.getInstance().performCheckout(MainActivity.sMainInstance,
				OpenVidManager.getInstance().getVisitKey(), OpenVidManager.getInstance().getVezoId(), false, () -> {
					if (ServiceUtil.isGeneralCodeValid()) {
						Logger.log("Checkout successfully");
					}
					Logger.log("Checkout successfully msg :: " + Constants.getGeneralMsg());
				});
	}

	/**
	 * When set for the session-detail direction, leaveCall only dismisses the loading dialog and
	 * does not pop SessionDetailFragment.
	 */
	boolean landOnSessionDetail = false;

	/**
	 * popupBackDefault and moveAppToBackOnLoc run at once, and the screen change waits until
	 * leaveSession's callback has finished the server-side leave.
	 */
	private void leaveCall() {
		if (mIsLeavePerformed) {
			return;
		}
		mIsLeavePerformed = true;
		ServiceProgressDialog.showFullScreenLoading(getAct(), LEAVE_CALL_MSG);
		logFunctionCalls("leaveCall");

		// Removes the click listener so the local preview cannot be swapped into the large view
		// during teardown.
		peer_container.setOnClickListener(null);
		leaveSession(false, () -> mUiHandler.post(() -> {
			unregisterBroadcast();
			if (CallingUtil.isDirectionSessionDetail(mDirection)) {
				PusherUtil.unSubscribePusher();
				if (landOnSessionDetail) {
					ServiceProgressDialog.dismissFullScreenDialog();
				} else if (Util.isFragmentOnTop(getAct(), SessionDetailFragment.class.getName())) {
					Util.popupSpecificFragment(getAct(), SessionDetailFragment.class.getName());
				}
			} else {
				// Navigation while in the background is deferred through mIsPopPending until
				// onResume.
				if (!DocToMeApplication.prefs.isAppInBackground()) {
					switchScreen();
				} else {
					mIsPopPending = true;
				}
			}
		}));
		if (!mInternetFailed) {
			popupBackDefault();
		}
		CallingUtil.getInstance().moveAppToBackOnLoc(getAct());
	}

	/**
	 * Posted to the UI thread. mCallEnded decides between clearing call data and opening the
	 * dashboard, or opening the waiting room.
	 */
	private void switchScreen() {
		mUiHandler.post(() -> {
			if (mCallEnded) {
				CallingUtil.getInstance().clearCallData(getAct());
			}
			BaseActivity.replaceFragment(MainActivity.sMainInstance,
					mCallEnded ? DashboardFragment.getInstance()
							 : WaitingRoomFragment.getInstance());
		});
	}

	/**
	 * Schedules a single CallTimerTask 2000 ms later on a new Timer.
	 */
	private void showEndProgress() {
		try {
			mTimer = new Timer();
			CallTimerTask task = new CallTimerTask();
			mTimer.schedule(task, 2000);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Runs on the Timer thread. It cancels its own timer first, so the task fires once, and posts
	 * the toolbar change to the UI handler.
	 */
	private class CallTimerTask extends TimerTask {
		@Override
		public void run() {
			stopCallTimer();
			mUiHandler.post(() -> NavToolBar.getInstance().showToolbar());
			ServiceProgressDialog.dismissFullScreenDialog();
		}
	}

	private Timer mTimer = null;

	private void stopCallTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}


	private SurfaceViewRenderer getSurfaceView(int id) {
		return (SurfaceViewRenderer) getView(id);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.start_finish_call:
				leaveCallConfirmation();
				break;
			case R.id.toggle_camera_on:
				toggleCameraOnOff();
				break;
			case R.id.switch_camera:
				switchCameraPressed();
				break;
			case R.id.btn_toggle_mic:
				toggleMic();
				break;
			case R.id.imageViewSoundControl:
				onSoundSwitchClick();
				break;
			case R.id.imageViewChat:
				onMessageIconClick();
				break;
		}
	}

	private void onSoundSwitchClick() {
		logFunctionCalls("onSoundSwitchClick");
		// The sound icon was registered for a context menu in onViewCreated, so this opens the
		// device list built by onCreateContextMenu.
		getAct().openContextMenu(mAQuery.id(R.id.imageViewSoundControl).getView());
	}

	private void shareSessionId() {
		logFunctionCalls("shareSessionId");
		Util.shareString(getAct(), "Share link!", OpenVidManager.getInstance().getVisitUrl());
	}

	@Override
	public void onResume() {
		super.onResume();
		logFunctionCalls("onResume");
		NavToolBar.getInstance().hideToolbar();
		// Completes the pops that were deferred while the app was in the background: first the one
		// from a network failure, then the pending screen switch.
		if (mInternetFailed) {
			mInternetFailed = false;
			popupBackDefault();
		}
		if (mIsPopPending) {
			mIsPopPending = false;
			switchScreen();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		logFunctionCalls("onStart");
		// The call was ended by broadcast while the fragment was stopped, so it is popped and no
		// receivers or listeners are registered.
		if (isCallLeft) {
			popupBack();
			return;
		}
		OpenVidManager.getInstance().updateIsCallFragOpen(true);
		BaseActivity.setOnCustomBackPressListener(this);
		NavToolBar.getInstance().hideToolbar();
		CallingUtil.getInstance().putScreenOnFlag(getAct());
		if (reconnectingCall) {
			reconnectTest();
		} else {
			// On return to the foreground, this reports the call as no longer in the background
			// and pushes the stored camera flag to the participant. It pairs with the true sent
			// from onStop.
			mUiHandler.post(() -> {
				if (isValidLocalParticipant()) {
					notifyCallInBackground(false);
					mLocalParticipant.setCameraOnOff(mIsCamOn);
					onCamOnOff();
				}
			});
		}
		LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver,
				"telemedCallOption", "chat_open_in_call", "telemedChatOption");
		logFunctionCalls("onStart end");
		OpenVidManager.getInstance().callStarted = true;

		setNetworkListener(this::handleNetWorkError);
	}

	/**
	 * Only disconnects are handled. In the background, the first disconnect sets mInternetFailed
	 * and later ones return early. In the foreground, leaveCall runs each time, but its own guard
	 * makes the repeats no-ops.
	 */
	public void handleNetWorkError(boolean connected) {
		if (!connected) {
			if (DocToMeApplication.prefs.isAppInBackground()) {
				if (mInternetFailed) {
					return;
				}
				mInternetFailed = true;
			}
			showToast("Call disconnected due to network failure.");
			leaveCall();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		logFunctionCalls("onPause");
	}

	/**
	 * After one second it resets firstParticipant, clears all remote rows and views, leaves the
	 * room, updates the count, and runs startCall again.
	 */
	private void reconnectTest() {
		logFunctionCalls("reconnectTest");
		mUiHandler.postDelayed(() -> {
			firstParticipant = true;
			reconnectingCall = true;
			// clear all view
			views_container.removeAllViews();
			if (session != null) {
				session.clearRemoteParticipantsViews();
				session.leaveRoom();
				updateGroupCount();
			}
			startCall();
			logFunctionCalls("reconnectTest end");
		}, 1000);
	}

	private void toggleMic() {
		logFunctionCalls("toggleMic");
		// Taps made before a local participant exists are ignored, which keeps mIsMicOn in step
		// with the participant.
		if (isValidLocalParticipant()) {
			mLocalParticipant.toggleMicOnOff();
			mIsMicOn = !mIsMicOn;
			onMicChanged();
			// show other participant mic on off
			if (isCallEventListenerValid()) {
				callEventsFragmentListener.onMicToggle();
			}
			logFunctionCalls("toggleMic end");
		}
	}

	private boolean isCallEventListenerValid() {
		return callEventsFragmentListener != null;
	}

	private void onMicChanged() {
		logFunctionCalls("onMicChanged");
		mAQuery.id(R.id.btn_toggle_mic).image(CallingUtil.getMicImage(mIsMicOn));
	}

	private void toggleCameraOnOff() {
		logFunctionCalls("toggleCameraOnOff");
		if (isValidLocalParticipant()) {
			logFunctionCalls("toggleCameraOnOff valid");
			mLocalParticipant.toggleCameraOnOff();
			mIsCamOn = !mIsCamOn;
			onCamOnOff();
		}
	}

	private boolean isValidLocalParticipant() {
		return mLocalParticipant != null;
	}

	/**
	 * Also disables the switch-camera button while the camera is off.
	 */
	private void onCamOnOff() {
		logFunctionCalls("onCamOnOff");
		mAQuery.id(R.id.toggle_camera_on).image(mIsCamOn ? R.drawable.ic_video : R.drawable.ic_video_slash);
		mAQuery.id(R.id.switch_camera).image(mIsCamOn ? R.drawable.ic_switch_camera_normal : R.drawable.ic_switch_camera_disabled);
		mAQuery.id(R.id.switch_camera).enabled(mIsCamOn);
	}

	private void switchCameraPressed() {
		logFunctionCalls("switchCameraPressed");
		if (isValidLocalParticipant()) {
			// The callback reports the new mirroring. The large renderer is mirrored only while it
			// shows the local preview, which is when currentLargeView is peer_container.
			mLocalParticipant.switchCamera((isMirrored) -> {
				localVideoView.setMirror(isMirrored);
				if (currentLargeView == peer_container) {
					largeVideoView.setMirror(isMirrored);
				}
			});
			mIsCamSwitch = !mIsCamSwitch;
			logFunctionCalls("switchCameraPressed end");
		}

	}

	/**
	 * Hides ll_main_view until viewToConnectedState shows it again, then starts the floating
	 * service.
	 */
	private void startCall() {
		logFunctionCalls("startCall");
		if (isNotValidAct()) {
			return;
		}
		viewToConnectingState();
		showFloatingView();
		logFunctionCalls("startCall end");
	}

	/**
	 * Reads the current session from OpenViduCallEngine and creates the local participant
	 * rendering into largeVideoView. The local track starts out large, with localVideoView as its
	 * small renderer to return to. The audio manager is started here if the worker thread in
	 * initAudioManager has already delivered it.
	 */
	public void afterSessionCreated() {
		logFunctionCalls("afterSessionCreated");
		session = OpenViduCallEngine.Instance().getCurrentSession();
		mLocalParticipant = new LocalParticipant(mLocalParticipantName, session,
				getAct().getApplicationContext(), largeVideoView);

		NetworkUtil.setNetworkListener(getAct(), this::handleNetWorkError);

		mLocalParticipant.startCamera();

		mUiHandler.post(() -> {
			main_participant.setText(mLocalParticipant.getMeName());
			mTvMainLargeText.setText(NONE);
		});

		if (isValidAudioManager()) {
			mAudioManager.start(this::onAudioManagerDevicesChanged);
		}

		mUiHandler.post(() -> {
			if (isValidLocalParticipant() && mLocalParticipant.getVideoTrack() != null) {
				logFunctionCalls("afterSessionCreated handler start");
				mLocalParticipant.getVideoTrack().addSink(largeVideoView);
				currentLargeTrack = mLocalParticipant.getVideoTrack();
				oldSmallGlView = localVideoView;
				currentLargeView = peer_container;
				showViews(currentLargeView);
				// The local row leaves the list while its track is large. This keeps the rule that
				// the large row is never inside views_container.
				removeRemoteView(peer_container);
				logFunctionCalls("afterSessionCreated handler end");
			}

			// Brings the local preview back to the large view. The previous large track first goes
			// back to its small renderer and its row returns to the list, and then the local track
			// takes its place.
			peer_container.setOnClickListener(view -> {
				logFunctionCalls("afterSessionCreated peer_container.setOnClickListener");
				if (isCallLeft) {
					logFunctionCalls("isCallLeft");
					return;
				}
				if (isNotValidAct()) {
					logFunctionCalls("isNotValidAct");
					return;
				}
				try {
					removeRemoteView(view);
					if (currentLargeTrack != null) {
						currentLargeTrack.removeSink(largeVideoView);
						currentLargeTrack.addSink(oldSmallGlView);
						views_container.addView(currentLargeView);
						logFunctionCalls("afterSessionCreated track replaces");
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				localVideoView.setMirror(mLocalParticipant.getMirroring());
				largeVideoView.setMirror(mLocalParticipant.getMirroring());
				currentLargeTrack = mLocalParticipant.getVideoTrack();
				// The track is removed from the small renderer before being added to the large
				// one, so it is drawn in only one place.
				currentLargeTrack.removeSink(localVideoView);
				currentLargeTrack.addSink(largeVideoView);
				currentLargeView = peer_container;
				oldSmallGlView = localVideoView;
				mTvMainLargeText.setText(mLocalParticipantName);
				// The master mic icon only reflects a remote participant, so it is hidden while
				// the local preview is large.
				goneView(R.id.masterMicImgV);
			});

			logFunctionCalls("afterSessionCreated handler end");
		});

		OpenViduCallEngine.Instance().setSessionId(mSessionId);
		// Applies the fragment's current camera and mic flags to the new participant.
		mLocalParticipant.setCameraOnOff(mIsCamOn);
		mLocalParticipant.setMicOnOff(mIsMicOn);

		logFunctionCalls("afterSessionCreated end");
	}

	/**
	 * The set of available devices is not used here; only the selected device updates the icon and
	 * the listener.
	 */
	private void onAudioManagerDevicesChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
		logFunctionCalls("onAudioManagerDevicesChanged");
		onAudioDeviceSelected(device);
	}

	private void onAudioDeviceSelected(AppRTCAudioManager.AudioDevice audioDevice) {
		logFunctionCalls("onAudioDeviceSelected");
		mSelectedAudioDevice = audioDevice;
		setSpeakerImg(audioDevice.getResId());
		if (isCallEventListenerValid()) {
			callEventsFragmentListener.onAudioSrcChange(mSelectedAudioDevice);
		}
		logFunctionCalls("onAudioDeviceSelected end");
	}

	private void removeRemoteView(View view) {
		views_container.removeView(view);
	}

	/**
	 * Posts an error toast and releases the renderers through viewToDisconnectedState.
	 */
	private void connectionError() {
		Runnable runnable = () -> {
			showToast("Error connecting ");
			viewToDisconnectedState();
		};
		mUiHandler.post(runnable);
	}

	private void initViews() {
		logFunctionCalls("initViews");
		mParticipantScroll = (ScrollView) mAQuery.id(R.id.sv_participants).getView();
		rootEglBase = EglBase.create();
		// Both renderers share rootEglBase. The large one uses software scaling with balanced
		// aspect; the local one uses the hardware scaler and aspect fit, and is drawn as a media
		// overlay above the large surface.
		largeVideoView.init(rootEglBase.getEglBaseContext(), null);
		// Mirrored by default, matching the local preview.
		largeVideoView.setMirror(true);
		largeVideoView.setEnableHardwareScaler(false /* enabled */);
		largeVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
		localVideoView.init(rootEglBase.getEglBaseContext(), null);
		localVideoView.setMirror(true);
		localVideoView.setEnableHardwareScaler(true /* enabled */);
		localVideoView.setZOrderMediaOverlay(true);

		localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

		showViews(localVideoView);
		// Tapping the large video slides the participant list and controls out or back in.
		mAQuery.id(R.id.main_large_window).clicked(view -> {
			toggleParticipantVideoView();
		});
		logFunctionCalls("initViews end");
	}

	/**
	 * The participant scroll slides left by its own width, and the controls slide down by twice
	 * their height. Example: controls 100 px tall move 200 px.
	 */
	private void toggleParticipantVideoView() {
		if (isRemoteVideosVisible) {
			slideOut(mParticipantScroll, false);
			slideOut(mRlCallControls, true);
		} else {
			slideIn(mParticipantScroll, false);
			slideIn(mRlCallControls, true);
		}
		isRemoteVideosVisible = !isRemoteVideosVisible;
	}

	/**
	 * Clears and releases both renderers, which then cannot draw until init runs again. It also
	 * hides the call controls.
	 */
	private void viewToDisconnectedState() {
		logFunctionCalls("viewToDisconnectedState");
		mUiHandler.post(() -> {
			localVideoView.clearImage();
			localVideoView.release();
			largeVideoView.clearImage();
			largeVideoView.release();

			goneView(R.id.callControlLayout);
			logFunctionCalls("viewToDisconnectedState end");
		});
	}

	private void viewToConnectingState() {
		logFunctionCalls("viewToConnectingState");
		mUiHandler.post(() -> {
			goneView(R.id.ll_main_view);
			logFunctionCalls("viewToConnectingState end");
		});
	}

	/**
	 * Shows the main view and the controls and dismisses the loading dialog. The group count tap
	 * only slides the panels back in, never out. For logged-in users it loads chat history and
	 * then replays any chat open that was requested during the load.
	 */
	public void viewToConnectedState() {
		logFunctionCalls("viewToConnectedState");
		mUiHandler.post(() -> {
			showView(R.id.ll_main_view);
			showView(R.id.callControlLayout);
			ServiceProgressDialog.dismissFullScreenDialog();

			mAQuery.id(R.id.groupTextView).clicked(view -> {
				if (!isRemoteVideosVisible) {
					toggleParticipantVideoView();
				}
			});
			if (DocToMeApplication.isLoggedIn()) {
				isChatLoading = true;
				ChatUtil.getInstance().loadChatFromApi(getAct(), OpenVidManager.getInstance().getVisitKey(), () -> {
					isChatLoading = false;
					if (isChatOpenedWhileLoading) {
						isChatOpenedWhileLoading = false;
						onMessageIconClick();
					}
				});
			}
			logFunctionCalls("viewToConnectedState end");
		});
	}

	/**
	 * Builds one row per remote participant on the UI thread. The row gets a generated id and the
	 * same size as the local row, and its renderer uses the shared EGL context. The participant
	 * keeps references to the row, the renderer, the name label and the mic icon.
	 */
	public void createRemoteParticipantVideo(final RemoteParticipant participant) {
		logFunctionCalls("createRemoteParticipantVideo");
		Runnable runnable = () -> {
			if (isNotValidAct()) {
				return;
			}
			logFunctionCalls("createRemoteParticipantVideo handler start");
			View rowView = getAct().getLayoutInflater().inflate(R.layout.peer_video, null);
			setVideoLayoutParam(rowView);
			rowView.setId(View.generateViewId());
			views_container.addView(rowView);
			SurfaceViewRenderer videoView = rowView.findViewById(R.id.local_gl_surface_view);
			participant.setVideoView(videoView);
			videoView.setMirror(false);
			// Remote renderers share the EGL context of the large and local ones.
			videoView.init(rootEglBase.getEglBaseContext(), null);
			videoView.setZOrderMediaOverlay(true);
			participant.setParticipantNameText((TextView) rowView.findViewById(R.id.main_participant));
			participant.setMicImageView((ImageView) rowView.findViewById(R.id.opponentMicImgV));
			participant.setView(rowView);
			participant.updateMic(participant.isMicEnable());
			participant.getParticipantNameText().setText(participant.getParticipantName());

			rowView.setOnClickListener(v -> {
				// Rows whose stream has not arrived yet cannot be promoted.
				if (participant.getVideoTrack() == null) {
					return;
				}
				if (isCallLeft) {
					return;
				}
				// Move the current large track back to its small view.
				if (currentLargeTrack != null) {
					try {
						currentLargeTrack.removeSink(largeVideoView);
						currentLargeTrack.addSink(oldSmallGlView);
						// The local preview row goes back at index 0, so it stays first, and
						// remote rows are appended at the end. onParticipantLeft relies on this
						// order when it picks index 1.
						if (currentLargeView == peer_container) {
							views_container.addView(currentLargeView, 0);
						} else {
							views_container.addView(currentLargeView);
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				// tempConnectionId is cleared during the swap and then set to the promoted
				// participant. updateRemoteMic compares against it to decide whether the master
				// mic icon is shown.
				mLocalParticipant.setTempConnectionId(NONE);
				currentLargeTrack = participant.getVideoTrack();
				currentLargeTrack.removeSink(videoView);
				currentLargeTrack.addSink(largeVideoView);
				largeVideoView.setMirror(false);

				videoView.setMirror(false);
				removeRemoteView(v);
				currentLargeView = v;
				oldSmallGlView = videoView;
				mTvMainLargeText.setText(participant.getParticipantName());
				mLocalParticipant.setTempConnectionId(participant.getConnectionId());
				updateRemoteMic(participant.getConnectionId(), participant.isMicEnable());
			});
			logFunctionCalls("createRemoteParticipantVideo handler end");
		};
		mUiHandler.post(runnable);
	}

	/**
	 * Needs at least one video track in the stream and uses only the first. The track is sent to
	 * the participant's own row renderer right away.
	 */
	public void setRemoteMediaStream(MediaStream stream, final RemoteParticipant participant) {
		logFunctionCalls("setRemoteMediaStream");
		VideoTrack videoTrack = stream.videoTracks.get(0);
		participant.setVideoTrack(videoTrack);
		videoTrack.addSink(participant.getVideoView());

		mUiHandler.post(() -> {
			participant.getVideoView().setVisibility(View.VISIBLE);
			// display remote guest first auto
			if (firstParticipant) {
				firstParticipant = false;
				participant.getView().performClick();
				session.publishLocalVideo(true);
			}
			updateGroupCount();
			logFunctionCalls("setRemoteMediaStream end");
		});
	}

	/**
	 * Runs once per instance. Local session, engine state and audio manager are torn down at once.
	 * The server-side leave runs through CallingUtil, and only a valid response together with
	 * performCheckoutOnCallLeave triggers the checkout. clearEverything and the listener run in
	 * that callback.
	 */
	public void leaveSession(boolean isHiddenSession, OnLoadDataListener listener) {
		if (leavingSession) {
			return;
		}
		logFunctionCalls("leaveSession");

		leavingSession = true;
		OpenVidManager.getInstance().callStarted = false;
		if (this.session != null) {
			this.session.leaveSession();
			this.session = null;
			OpenViduCallEngine.Instance().setCurrentCallSession(null);
		}
		if (this.isValidAudioManager()) {
			mAudioManager.stop();
			mAudioManager = null;
		}
		if (isHiddenSession) {
			viewToDisconnectedState();
		}

		OpenVidManager.getInstance().setTranscriptionListener(null);

		CallingUtil.getInstance().leaveSession(getAct(), () -> {
			if (ServiceUtil.isValidCode(LeaveSessionModel.getInstance().response.code)) {
				if (performCheckoutOnCallLeave) {
					checkOutForProvider();
				}
			}
			clearEverything();
			if (listener != null) listener.onLoadSuccess();
		});
		logFunctionCalls("leaveSession end");
	}

	@Override
	public void onDestroy() {
		logFunctionCalls("onDestroy");
		// When leaveCall has already run, the guard in leaveSession makes this a no-op.
		leaveSession(false, null);
		ReceiverUtil.unregisterReceiver(getAct(), broadcastReceiver);
		clearEverything();
		NavToolBar.getInstance().showToolbar();
		CallingUtil.getInstance().clearScreenOnFlag();
		OpenVidManager.getInstance().updateIsCallFragOpen(false);
		if (chatFragment != null) {
			chatFragment.dismiss();
			chatFragment = null;
		}
		if (inviteGuestDialog != null) {
			inviteGuestDialog.dismiss();
			inviteGuestDialog = null;
		}
		// Released last, after the session that fed the renderers has been left.
		if (rootEglBase != null) {
			rootEglBase.release();
			rootEglBase = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs from both onDestroy and the leave callback, so it can run twice. Visitor ids are
	 * cleared only for logged-in users.
	 */
	private void clearEverything() {
		logFunctionCalls("clearEverything");
		CallingUtil.stopVoipService(getAct());
		if (DocToMeApplication.isLoggedIn()) {
			OpenVidManager.getInstance().setVisitorUUID(NONE);
			OpenVidManager.getInstance().setVisitorID(NONE);
		}
		ServiceProgressDialog.dismissFullScreenDialog();
	}

	@Override
	public void onDestroyView() {
		logFunctionCalls("onDestroyView");
		CallingUtil.getInstance().clearScreenOnFlag();
		unregisterBroadcast();
		NavToolBar.getInstance().showToolbar();
		super.onDestroyView();
	}

	private void unregisterBroadcast() {
		logFunctionCalls("unregisterBroadcast");
		ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
	}

	@Override
	public void onStop() {
		logFunctionCalls("onStop");

		// Does not report the background state when the fragment stops because the call is being
		// left.
		if (!leavingSession) {
			notifyCallInBackground(true);
		}
		super.onStop();
	}

	private void notifyCallInBackground(boolean isInBackground) {
		if (callBackgroundListener != null) {
			callBackgroundListener.onCallIsInBackground(isInBackground);
		}
	}

	/**
	 * The static reference is set before the service starts, so the service can find the fragment
	 * from its first call.
	 */
	private void showFloatingView() {
		logFunctionCalls("showFloatingView");
		Intent intent = new Intent(getAct(), FloatingVoipService.class);
		FloatingVoipService.callFragment = this;
		getAct().startService(intent);
		logFunctionCalls("showFloatingView end");
	}

	/**
	 * Adds one item per device the manager reports, titled with the device name and using the
	 * sound icon's id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		logFunctionCalls("onCreateContextMenu");
		menu.setHeaderTitle("Audio Source");
		if (isValidAudioManager()) {
			mAudioManager.getAudioDevices().forEach(audioDevice -> {
				menu.add(0, v.getId(), 0, audioDevice.getName());
			});
		}
	}

	/**
	 * Items are matched to devices by title, so two devices with the same name would both be
	 * selected, the last one winning.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		logFunctionCalls("onContextItemSelected");
		if (isValidAudioManager()) {
			mAudioManager.getAudioDevices().forEach(audioDevice -> {
				if (item.getTitle().equals(audioDevice.getName())) {
					updateSelectedAudioDevice(audioDevice);
				}
			});
		}
		return super.onContextItemSelected(item);
	}

	private void updateSelectedAudioDevice(AppRTCAudioManager.AudioDevice device) {
		logFunctionCalls("updateSelectedAudioDevice");
		if (isValidAudioManager()) {
			mAudioManager.selectAudioDevice(device);
		}
	}

	private boolean isValidAudioManager() {
		return mAudioManager != null;
	}

	/**
	 * If the leaving participant is shown large, index 1 is promoted, which is normally the first
	 * remote row since the local row sits at index 0. Otherwise the local preview is promoted and
	 * firstParticipant is reset. Example: list [local, A] gives A; list [local] gives the local
	 * preview. Removing the row 400 ms later lets the promotion tap run first.
	 */
	public void onParticipantLeft(RemoteParticipant participant) {
		logFunctionCalls("onParticipantLeft");
		mUiHandler.post(() -> {
			if (isNotValidAct()) {
				return;
			}
			if (currentLargeView == participant.getView()) {
				if (views_container.getChildCount() > 1) {
					views_container.getChildAt(1).performClick();
				} else {
					peer_container.performClick();
					firstParticipant = true;
				}
			}
			updateGroupCount();
		});
		mUiHandler.postDelayed(() -> views_container.removeView(participant.getView()), 400);
		logFunctionCalls("onParticipantLeft end");
	}

	private void updateGroupCount() {
		if (session != null && isValidAct()) {
			// Added 1 for local participant
			int groupCount = 1 + session.getParticipantCount();
			mAQuery.id(R.id.groupTextView).
					text(NONE + groupCount).
					visibility(groupCount > 0 ? View.VISIBLE : View.INVISIBLE);
			OpenVidManager.getInstance().setGroupCount(groupCount + NONE);
		}
		logFunctionCalls("updateGroupCount");
	}

	private void setSpeakerImg(int resId) {
		logFunctionCalls("setSpeakerImg");
		mAQuery.id(R.id.imageViewSoundControl).image(resId);
	}

	/**
	 * After 200 ms the master mic icon is hidden, then shown again only if the muted stream
	 * belongs to the participant currently shown large.
	 */
	public void updateRemoteMic(final String streamId, final boolean micOnOff) {
		mUiHandler.postDelayed(() -> {
			logFunctionCalls("updateRemoteMic");
			goneView(R.id.masterMicImgV);
			if (isValidLocalParticipant() && !micOnOff &&
					TextUtils.areTwoStringEqual(mLocalParticipant.getTempConnectionId(), streamId)) {
				showView(R.id.masterMicImgV);
			}
		}, 200);
	}

	private void setVideoLayoutParam(View rowView) {
		logFunctionCalls("setVideoLayoutParam");
		// Each row is 140 dp wide and 150 dp tall, converted to pixels; the 20 bottom margin is in
		// pixels.
		final float scale = ViewScaler.convertDpToPixel(140);
		final float mTnPx = ViewScaler.convertDpToPixel(150);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) scale, (int) mTnPx);
		params.setMargins(0, 0, 0, 20);
		rowView.setLayoutParams(params);
	}

	/**
	 * Returns null when there is no caption container or the message is invalid. Otherwise it
	 * appends a caption row and returns its text view.
	 */
	private TextView addViewInSpeechLayout(String name, String message) {
		if (mLlSpeechText == null || !TextUtils.isValidValues(message)) {
			return null;
		}
		LinearLayout parentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.speech_text_item_single, null);
		LinearLayout linearLayout = parentLayout.findViewById(R.id.ll_item_bg);
		TextView tvUserType = parentLayout.findViewById(R.id.tv_user_type);
		TextView tvChatMsg = parentLayout.findViewById(R.id.tv_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvUserType.setText(name);
		linearLayout.setLayoutParams(params);
		tvChatMsg.setText(name + ": " + message);
		mLlSpeechText.addView(parentLayout);
		return tvChatMsg;
	}

	private void logFunctionCalls(String functionName) {
		Logger.log(TAG + "func: " + functionName);
	}

	int count = 0;
	/**
	 * Holds the caption views on screen, at most three. Adding a fourth removes the oldest from
	 * the list and from its parent first; removeWithUi uses super.remove, so it skips the logging
	 * override.
	 */
	private ArrayList<TextView> queueTv = new ArrayList<TextView>() {

		@Override
		public synchronized boolean add(TextView o) {
			logFunctionCalls("queueTv add queue size = " + super.size());
			if (super.size() >= 3) {
				this.removeWithUi(0);
				return super.add(o);
			}
			return super.add(o);
		}

		@Override
		public synchronized TextView remove(int index) {
			logFunctionCalls("queueTv remove");
			return super.remove(index);
		}

		public TextView removeWithUi(int index) {
			TextView tv = super.remove(index);
			try {
				((ViewGroup) tv.getParent()).removeView(tv);
			} catch (Exception e) {
				Logger.logException(e);
			}
			return tv;
		}
	};

	/**
	 * Captions flagged isOnlyIfMicOn are dropped while the local mic is off. Each caption is
	 * removed 5000 ms after it is shown, unless the queue cap evicts it sooner.
	 */
	public void addSpeechText(String name, String message, boolean isOnlyIfMicOn) {
		if (isNotValidAct()) {
			return;
		}
		if (isOnlyIfMicOn && !mIsMicOn) {
			return;
		}
		mUiHandler.post(() -> {
			TextView tvChatMsg = addViewInSpeechLayout(name, message);
			queueTv.add(tvChatMsg);

			mUiHandler.postDelayed(() -> {
				updateTextViewList(tvChatMsg);
			}, 5000);
		});


	}

	private void updateTextViewList(TextView mTextView) {
		if (isNotValidAct()) {
			return;
		}
		try {
			if (queueTv.size() > 0) {
				// This removes by object through ArrayList.remove(Object), not the overridden
				// remove(int). The parent removal is posted to the view itself.
				queueTv.remove(mTextView);
				mTextView.post(() -> {
					ViewGroup viewGroup = ((ViewGroup) mTextView.getParent());
					viewGroup.removeView(mTextView);
				});
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCustomBackPress() {
		// Back presses are ignored until a session exists. After that, they ask for leave
		// confirmation.
		if (session == null) {
			return;
		}
		leaveCallConfirmation();
	}

	private static void applyButtonClickEffect(View view) {
		// Pressing draws a semi-transparent black overlay on the drawable, and release or cancel
		// clears it. Returning false lets the normal click still fire.
		view.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					ImageView view1 = (ImageView) v;
					view1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					view1.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					ImageView view1 = (ImageView) v;
					view1.getDrawable().clearColorFilter();
					view1.invalidate();
					break;
				}
			}
			return false;
		});
	}

	/**
	 * fillAfter keeps the view at its end position. When the animation ends, the view is gone and
	 * all call controls lose their listener.
	 */
	private void slideOut(final View view, boolean isVertical) {
		int xByDirection = isVertical ? 0 : -view.getWidth();
		int yByDirection = isVertical ? view.getHeight() * 2 : 0;

		TranslateAnimation animate = new TranslateAnimation(0, xByDirection, 0, yByDirection);
		animate.setDuration(250);
		animate.setFillAfter(true);
		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				goneViews(view);
				setClickListenerForCallControls(null);
			}
		});
		view.startAnimation(animate);
	}

	/**
	 * Starts from the offset used by slideOut. At the start, the control listener is restored and
	 * the view is shown so that it is visible while it moves in.
	 */
	private void slideIn(final View view, boolean isVertical) {
		int xByDirection = isVertical ? 0 : -view.getWidth();
		int yByDirection = isVertical ? view.getHeight() * 2 : 0;

		TranslateAnimation animate = new TranslateAnimation(xByDirection, 0, yByDirection, 0);
		animate.setDuration(250);
		animate.setFillAfter(true);
		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				setClickListenerForCallControls((view) -> onClick(view));
				showViews(view);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
		view.startAnimation(animate);
	}

	/**
	 * The popup is rebuilt on each tap, and items are dispatched by title. Invite Guests appears
	 * only for logged-in users.
	 */
	private void setMenuForCall() {
		mAQuery.id(R.id.img_custom_menu).clicked(view -> {
			PopupMenu popup = new PopupMenu(getAct(), view);
			popup.getMenu().add("Share");
			if (DocToMeApplication.isLoggedIn()) {
				popup.getMenu().add("Invite Guests");
			}
			popup.setOnMenuItemClickListener(item -> {
				switch (item.getTitle().toString()) {
					case "Invite Guests":
						handleInviteGuestsClick();
						break;
					case "Share":
						shareSessionId();
						break;
				}
				return true;
			});
			popup.show();
		});
	}

	/**
	 * The reference is kept so onDestroy can dismiss an open dialog; the done listener runs the
	 * invite service and clears it.
	 */
	private void handleInviteGuestsClick() {
		inviteGuestDialog = InviteGuestDialogFragment.newInstance();
		inviteGuestDialog.show(getAct().getSupportFragmentManager(), InviteGuestDialogFragment.class.getName());

		inviteGuestDialog.setDoneListener(() -> {
			ProviderUtil.getInstance().performInviteService(getAct());
			inviteGuestDialog = null;
		});
	}

	/**
	 * Set by the second button of the leave dialog. Only a successful leave response in
	 * leaveSession's callback acts on it.
	 */
	private boolean performCheckoutOnCallLeave;
}
