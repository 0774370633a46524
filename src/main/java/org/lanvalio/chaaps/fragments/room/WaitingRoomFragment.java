/*
 * Runs the waiting room shown after check-in. It greets the patient, shows provider info from
 * SearchRoomModel (fetching it first if the cached data is not valid) and offers reason, voice and
 * document screens. Call state is polled through performPing on view creation, on each start and
 * on several local broadcasts; PingDataModel then decides whether the join button shows, and a
 * completed or ended session triggers an automatic checkout. Checkout, from the menu or automatic,
 * clears call data and returns to DashboardFragment. isUserCheckedOut makes a later onStart repeat
 * that navigation.
 */
package org.lanvalio.chaaps.fragments.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.VoiceRecorderDialogFragment;
import org.lanvalio.chaaps.fragments.chat.ChatFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.models.CheckInDetailDataModel;
import org.lanvalio.chaaps.models.PingDataModel;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.pusher.PusherMessage;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LocalBroadcastUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.ReceiverUtil;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class WaitingRoomFragment extends BaseFragment {
	private final String TAG = TagUtil.getTag(this);

	private boolean mIsServiceStarted = false;
	/**
	 * Set before the checkout request and cleared in its callback, so a second checkout request
	 * made while one is pending is dropped.
	 */
	private boolean performingCheckout = false;
	/**
	 * Set only after a successful checkout, so onStart can send the user to the dashboard instead
	 * of pinging a session that is already over.
	 */
	private boolean isUserCheckedOut;

	/**
	 * Routes local broadcasts by action: a chat action shows the nav badge, the three call-related
	 * actions re-ping, and a status update copies the provider status from the PusherMessage under
	 * "indexKey". View changes are posted to mUiHandler; performPing is called directly because
	 * its own callback already posts.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ReceiverUtil.isIntentActExist(intent, "telemedChatOption")) {
				mUiHandler.post(() -> showView(R.id.navBadgeTextView));
			} else if (ReceiverUtil.isIntentActExist(intent, "telemedCallOption")
					|| ReceiverUtil.isIntentActExist(intent, "update_ping_for_call")
					|| ReceiverUtil.isIntentActExist(intent, "action_incoming_call_ignored")) {
				performPing();
			} else if (ReceiverUtil.isIntentActExist(intent, "telemedUserStatusUpdate")) {
				mUiHandler.post(() -> {
					PusherMessage pusherMessage = (PusherMessage) intent.getSerializableExtra("indexKey");
					if (pusherMessage != null) {
						SearchRoomModel.getInstance().setProviderStatus(pusherMessage.userNewStatus);
						mAQuery.id(R.id.providerStatusTv).text(SearchRoomModel.getInstance().getProviderStatus());
					}
				});
			}
		}
	};

	public static WaitingRoomFragment getInstance() {
		return new WaitingRoomFragment();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Sets the waiting flag in shared preferences on every creation, before any view exists.
		DocToMeApplication.prefs.saveBoolPref("waitingPrefKey", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_room_waiting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getAct(), view);
		// Hidden until a ping reports a call in progress; a click hands the current OpenVidManager
		// session values to handleCallDirection with the "direction_waiting" direction.
		mAQuery.id(R.id.btn_join_call).gone().clicked(v -> {
			if (hasInternetIssue())
				return;
			
			CallingUtil.handleCallDirection(getAct(), "direction_waiting", OpenVidManager.getInstance().getPatUserName(), OpenVidManager.getInstance().getSessionId(), OpenVidManager.getInstance().getVisitKey(), OpenVidManager.getInstance().getVezoId());
		});
		// Cached provider data is used when valid; otherwise a search is made by VezoId, and the
		// callback populates the view only if both the response code and the returned data are
		// valid.
		if (SearchRoomModel.getInstance().isValidData())
			populateProviderInfo(true);
		else
			CallingUtil.getInstance().performSearchRoom(getAct(), OpenVidManager.getInstance().getVezoId(), false, true, () -> {
				if (ServiceUtil.isValidCode(SearchRoomModel.getInstance().response.code) && SearchRoomModel.getInstance().isValidData())
					populateProviderInfo(true);
				else
					showToast(ServiceUtil.getServiceMsg(SearchRoomModel.getInstance().response.message));
			});

		mAQuery.id(R.id.ll_send_msg).clicked(v ->pushScreen(ChatFragment.getInstance("directionChat")));
		mAQuery.id(R.id.userNameTv).text("Welcome " + OpenVidManager.getInstance().getPatUserFirstName() + "!");
		// Starts with the wait message; the first ping callback switches it to the join message if
		// a call is already running.
		setProviderWaitMsg(false);
		mAQuery.id(R.id.ll_checkin_reason).clicked(v -> invokeReasonScreen());
		mAQuery.id(R.id.ll_record_audio).clicked(v -> invokeVoiceScreen());
		mAQuery.id(R.id.ll_attach_doc).clicked(v -> {
			if (DocToMeApplication.prefs.isDocAttached())
				DialogUtil.showConformationDialog(getAct(), NONE, getStr(R.string.previous_doc_attached), b -> {
					if (DialogUtil.isAccept(b))
						invokeAttachmentScreen();
				});
			else
				invokeAttachmentScreen();
		});

		// Pings immediately; since onStart follows onViewCreated, a fresh view is pinged twice,
		// once here and once in onStart.
		performPing();
		PusherUtil.initPusherListener(getAct(), OpenVidManager.getInstance().getSessionId());
	}

	private void setProviderWaitMsg(boolean isCallInProgress) {
		mAQuery.id(R.id.providerMsgTv).text(getStr(isCallInProgress ? R.string.join_call_msg : R.string.provider_wait_msg));
	}

	private void performPing() {
		CallingUtil.getInstance().performPing(getAct(), () -> mUiHandler.post(() -> {
			Logger.log(TAG + "performPing");
			updateJoinCallMenu(PingDataModel.getInstance().isCallInProgress());

			// A completed call, or a code and message that CallingUtil.isSessionEnded accepts,
			// leads to a non-user checkout; otherwise only the full-screen progress dialog is
			// dismissed, via a second post.
			if (PingDataModel.getInstance().isCallCompleted() || CallingUtil.isSessionEnded(PingDataModel.getInstance().response.code, PingDataModel.getInstance().response.message))
				performCheckout(false);
			else
				mUiHandler.post(() -> ServiceProgressDialog.dismissFullScreenDialog());
		}));
	}

	private void updateJoinCallMenu(boolean isCallInProgress) {
		// Ping callbacks can arrive after the fragment lost its activity; the guard skips all view
		// updates in that case.
		if (isNotValidAct())
			return;

		setProviderWaitMsg(isCallInProgress);

		// Always hidden first, so a false result hides the button and a true one shows it,
		// whatever its previous state.
		goneView(R.id.btn_join_call);
		if (isCallInProgress)
			showView(R.id.btn_join_call);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.join_call_menu, menu);

		SpannableString s = new SpannableString(getStr(R.string.leave_session));
		// Colours the whole "leave session" title, from index 0 to its length, in the leave
		// colour.
		s.setSpan(new ForegroundColorSpan(getColor(R.color.leave_call_red)), 0, s.length(), 0);
		menu.findItem(R.id.action_checkout).setTitle(s);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Without internet no confirmation dialog opens; the base result is returned either way.
		if (item.getItemId() == R.id.action_checkout && !hasInternetIssue()) {
			DialogUtil.showConformationDialog(getAct(), getStr(R.string.leave_session), getStr(R.string.leave_session_msg), b -> {
				if (DialogUtil.isAccept(b)) {
					performCheckout(true);
				}
			});
		}

		return super.onOptionsItemSelected(item);
	}

	private void performCheckout(boolean isUserInitiated) {
		if (performingCheckout)
			return;
		performingCheckout = true;

		// The callback returns early when the activity is gone, before performingCheckout is
		// reset.
		CallingUtil.getInstance().performCheckOutRoom(getAct(), isUserInitiated, () -> {
			if (isNotValidAct())
				return;

			performingCheckout = false;
			// Success is judged from the general code and message in Constants, not from a
			// response model; an ended session counts as a successful checkout.
			if (ServiceUtil.isGeneralCodeValid() || CallingUtil.isSessionEnded(Constants.getGeneralCode(), Constants.getGeneralMsg())) {
				// Set before navigating so a restart after this point repeats the dashboard
				// navigation in onStart.
				isUserCheckedOut = true;
				CallingUtil.getInstance().clearCallData(getAct());
				updateNavigation();
			} else
				mUiHandler.post(() -> ServiceProgressDialog.dismissFullScreenDialog());
		});
	}

	private void updateNavigation() {
		// Taken first: once popped, this fragment has no activity left to push the dashboard with.
		FragmentActivity activity = getAct();
		Util.popupSpecificFragment(activity, WaitingRoomFragment.class.getName());
		Util.popupSpecificFragment(activity, CheckInRoomFragment.class.getName());
		// Posted so the replacement runs after both pops have been requested on the captured
		// activity.
		mUiHandler.post(() -> BaseActivity.replaceFragment(activity, DashboardFragment.getInstance()));
	}

	private void invokeAttachmentScreen() {
		if (hasInternetIssue())
			return;

		// Detail data is cleared before the permission check, so it is gone even if the permission
		// is then denied.
		CheckInDetailDataModel.getInstance().onClearData();
		TedPermission.with(getAct()).setPermissionListener(new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				Logger.log(TAG + "TedPermission onPermissionGranted");
				// The attachment screen opens only once read access to external storage is
				// granted; a denial is only logged, with a settings button offered.
				pushScreen(AddAttachmentFragment.getInstance());
			}

			@Override
			public void onPermissionDenied(List<String> deniedPermissions) {
				Logger.log(TAG + "TedPermission onPermissionDenied");
			}
		}).setGotoSettingButton(true)
		  .setGotoSettingButtonText(getStr(R.string.go_to_settings))
		  .setDeniedMessage(getStr(R.string.permission_msg))
		  .setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE).check();
	}

	private void invokeVoiceScreen() {
		if (hasInternetIssue())
			return;

		// Created before the confirmation so both branches push the same instance.
		VoiceRecorderDialogFragment voiceRecorderDialogFragment = VoiceRecorderDialogFragment.getInstance();

		if (DocToMeApplication.prefs.isAudioRecorded())
			DialogUtil.showConformationDialog(getAct(), NONE, getStr(R.string.previous_voice_recorder), b -> {
				// The activity and fragment manager are checked again inside the dialog callback
				// because the answer can come after the fragment has been detached.
				if (DialogUtil.isAccept(b) && isValidAct() && getFragmentManager() != null)
					pushScreen(voiceRecorderDialogFragment);
			});
		else {
			if (isValidAct() && getFragmentManager() != null)
				pushScreen(voiceRecorderDialogFragment);
		}
	}

	private void invokeReasonScreen() {
		if (hasInternetIssue())
			return;

		// Same pattern as voice and attachment: an existing reason needs confirmation before the
		// add screen is opened again.
		if (DocToMeApplication.prefs.isReasonAdded())
			DialogUtil.showConformationDialog(getAct(), NONE, getStr(R.string.previous_reason_msg), b -> {
				if (DialogUtil.isAccept(b))
					pushScreen(AddReasonFragment.getInstance());
			});
		else
			pushScreen(AddReasonFragment.getInstance());
	}

	@Override
	public void showHideKeyboard(boolean isKeyboardShown) {
		handleKeyboard(isKeyboardShown, R.id.emergency_layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		hideNavigationIcon();

		// After checkout the receiver is not registered and no ping is sent; the fragment only
		// navigates away.
		if (isUserCheckedOut) {
			updateNavigation();
			return;
		}

		performPing();
		NavToolBar.getInstance().showToolbar();
		// Registered on every start and removed in onDestroyView or on back press; the five
		// actions match the branches of mUpdateReceiver.
		LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "telemedChatOption", "telemedUserStatusUpdate", "telemedCallOption", "update_ping_for_call", "action_incoming_call_ignored");
		// Refreshed on each start so ticks reflect items added on screens pushed from here.
		updateAddedItemsTick();
	}

	private void updateAddedItemsTick() {
		updateTickVisibility(R.id.img_check_reason_tick, DocToMeApplication.prefs.isReasonAdded());
		updateTickVisibility(R.id.img_voice_record_tick, DocToMeApplication.prefs.isAudioRecorded());
		updateTickVisibility(R.id.img_doc_attached_tick, DocToMeApplication.prefs.isDocAttached());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the base teardown so no broadcast reaches views being destroyed.
		ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCustomBackPress() {
		// Back is only handled normally when ChatFragment is on top; otherwise the receiver is
		// dropped and the task sent to the background, leaving the waiting room on the stack for
		// onStart to re-register when the app returns.
		if (Util.isFragmentOnTop(getAct(), ChatFragment.class.getName()))
			super.onCustomBackPress();
		else {
			ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
			getAct().moveTaskToBack(true);
		}
	}

	private void updateTickVisibility(int tickIcon, boolean isTickVisible) {
		if (isTickVisible)
			showView(tickIcon);
		else
			goneView(tickIcon);
	}
}
