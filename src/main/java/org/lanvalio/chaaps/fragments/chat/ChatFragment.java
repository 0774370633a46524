/*
 * Shows chat messages either as a dialog with a black no-title theme or as an embedded fragment,
 * listing stored messages and adding new ones as they are sent or pushed. The direction argument
 * set by getInstance decides which extra buttons appear and how back navigation is wired.
 * onViewCreated registers the push receiver and fills the list from ChatUtil's offline store.
 * setMessage saves every sent or received message to that store before showing it, so reloading on
 * each onStart rebuilds the same list. OpenVidManager's chat-open flag is set while the fragment
 * is in use; onDestroyView clears it, stops the clear timer and notifies the close listener.
 */
package org.lanvalio.chaaps.fragments.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.listeners.CustomBackPressListener;
import org.lanvalio.chaaps.models.ChatMessage;
import org.lanvalio.chaaps.pusher.PusherMessage;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogFragmentBase;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.ReceiverUtil;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;

public class ChatFragment extends DialogFragmentBase implements CustomBackPressListener {
    private static final int REQUEST_LOGIN = 0;
    private final String TAG = TagUtil.getTag(this);
    private ListView mMessageListView;
    private MessageAdapter mMessageAdapter;
    private ChatFragCloseListener mChatFragCloseListener;
    /**
     * Stays NONE when no arguments were given; only "ChatDirectCall" and "DirectFromNotify" change
     * the layout or back handling, and any other value behaves like NONE.
     */
    private String mDirection = NONE;
    /**
     * Drops pushes while OpenVidManager reports the chat closed; onPause clears that flag and
     * onStart and onResume set it again.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!OpenVidManager.getInstance().isChatOpen()) {
                return;
            }
            if (ReceiverUtil.isIntentActExist(intent, "telemedChatOption")) {
                try {
                    // The push arrives as a serialized PusherMessage under "indexKey"; a wrong
                    // type throws ClassCastException, which is caught and logged. Pushed messages
                    // are stored with added false, so they render as the other party's.
                    PusherMessage pusherMessage = (PusherMessage) intent.getSerializableExtra("indexKey");
                    if (pusherMessage != null) {
                        setMessage(pusherMessage.message, pusherMessage.senderName, pusherMessage.dateTime, false);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    /**
     * Keeps the direction in the arguments bundle, which Android restores when it recreates the
     * fragment, so onCreate reads it back from there.
     */
    public static ChatFragment getInstance(String direction) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the chat open from creation, before onViewCreated registers the receiver, so
        // pushes arriving once it is registered are not dropped.
        OpenVidManager.getInstance().updateChat(true);
        if (getArguments() != null) {
            mDirection = getArguments().getString("direction_key");
        }
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isFromCall() {
        return TextUtils.areTwoStringEqual(mDirection, "ChatDirectCall");
    }

    private boolean isFromNotify() {
        return TextUtils.areTwoStringEqual(mDirection, "DirectFromNotify");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so pushes reach the list only while
        // the view exists.
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "telemedChatOption");

        mAQuery = new AQuery(getAct(), view);
        mAQuery.id(R.id.sendMsgBtn).clicked(view1 -> {
            sendMessage();
        });

        this.mMessageListView = mAQuery.id(R.id.messages_listview).getListView();
        this.mMessageAdapter = new MessageAdapter(getAct());
        mMessageListView.setAdapter(mMessageAdapter);

        // Setting Offline Chat
        loadOfflineChat();

        // Start Clearing Chat
        performClearChat();

        // The cancel button is hidden by default and shown only for the notification direction.
        goneView(R.id.cancelBtn);
        if (isFromNotify()) {
            showView(R.id.cancelBtn);
            // Opened from a notification the chat is embedded, where dismiss() would leave its
            // back-stack entry; the button leaves the way back does.
            mAQuery.id(R.id.cancelBtn).clicked(view1 -> onBackBtnClick());

        }

        if (isFromCall()) {
            showView(R.id.topActionBar, R.id.returnToCallTv);
            // Return-to-call dismisses directly, with no discard confirmation even if text was
            // typed.
            mAQuery.id(R.id.returnToCallTv).clicked(getOnClickListener());
        }

        // The group label appears only when OpenVidManager holds a valid group count; otherwise it
        // is gone and takes no space.
        if (TextUtils.isValidValues(OpenVidManager.getInstance().getGroupCount())) {
            mAQuery.id(R.id.groupTextView).visible().text(OpenVidManager.getInstance().getGroupCount());
        } else {
            goneView(R.id.groupTextView);
        }
    }

    private View.OnClickListener getOnClickListener() {
        return view -> {
            KeyBoardUtil.hideKeyboard(getEditText());
            dismiss();
        };
    }

    private void loadOfflineChat() {
        // The reload runs when the handler gets to the posted task. The adapter is cleared first
        // because this runs from both onViewCreated and onStart, so without clearing, a restart
        // would append the stored messages a second time. An empty or invalid store leaves the
        // current rows as they are.
        mUiHandler.post(() -> {
            ArrayList<ChatMessage> offlineChat = ChatUtil.getInstance().getOfflineMessages();
            if (ListUtil.isValidList(offlineChat)) {
                mMessageAdapter.clearChat();
                for (ChatMessage message : offlineChat) {
                    mMessageAdapter.add(message);
                    // Selecting the last row keeps the list scrolled to the newest message.
                    mMessageListView.setSelection(mMessageListView.getCount() - 1);
                }
            }
        });
    }

    private void performClearChat() {
        // Starts ChatUtil's clear timer, whose callback posts an adapter refresh only when the
        // list has rows; stopChatClearService stops the same timer.
        ChatUtil.getInstance().startClearChat(() -> {
            if (mMessageAdapter.getCount() > 0) {
                this.mUiHandler.post(() -> mMessageAdapter.clearChatData());
            }
        });
    }

    private void sendMessage() {
        // When a connectivity problem is reported, nothing is sent and the typed text stays in the
        // box.
        if (hasInternetIssue()) return;

        // Concatenation turns the field's CharSequence into a String before trimming. For example,
        // "  hi " is sent as "hi", while "   " trims to nothing and is ignored.
        String messageAEtString = NONE + mAQuery.id(R.id.messageEditText).getText();
        String messageStr = messageAEtString.trim();
        // Just make sure you are sending a message that isn't empty.
        if (messageStr.length() > 0) {
            // The send button stays disabled and the status text visible until performSendChat
            // calls back, so the same message cannot be tapped off twice.
            mAQuery.id(R.id.sendMsgBtn).enabled(false);
            showView(R.id.statusTv);
            mAQuery.id(R.id.messageEditText).text(NONE);

            // The date and time sent with the message come from these device-clock helpers, while
            // the locally stored copy uses getCurrentServerDateTimeSS.
            String currDate = DateTimeUtil.getCurrentDate(true);
            String currTime = DateTimeUtil.getCurrentTimeAMPM();

            ChatUtil.getInstance().performSendChat(getAct(), messageStr, currDate, currTime, () -> {
                goneView(R.id.statusTv);
                mAQuery.id(R.id.sendMsgBtn).enabled(true);

                // The own message is shown only after the send callback, with added true and
                // member NONE; the adapter labels it "You".
                setMessage(messageStr, NONE, DateTimeUtil.getCurrentServerDateTimeSS(), true);
            });
        }
    }

    private void setMessage(String message, String member, String dateTime, boolean added) {
        Logger.log("setMessage");
        ChatMessage chatMessage = new ChatMessage(message, member, added);
        chatMessage.setDateTime(dateTime);
        // The message reaches the list only when saveOfflineMessage succeeds. This keeps the rows
        // and the offline store in step, so loadOfflineChat rebuilds the same rows, and a failed
        // save keeps the message out of view.
        if (ChatUtil.getInstance().saveOfflineMessage(chatMessage)) {
            this.mUiHandler.post(() -> {
                this.mMessageAdapter.add(chatMessage);
                this.mMessageListView.setSelection(this.mMessageListView.getCount() - 1);
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        KeyBoardUtil.showKeyboard(getEditText());
        OpenVidManager.getInstance().updateChat(true);
        DialogUtil.setDialogFragmentLayout(getDialog());
        // From a call the toolbar icon is left alone, since return-to-call is the way out there.
        if (!isFromCall()) {
            NavToolBar.getInstance().setNavigationIcon(R.drawable.back_arrow, view -> {
                onBackBtnClick();
            });
        }
        loadOfflineChat();
        if (getDialog() != null) {
            // As a dialog, the back key is consumed here by returning true and routed through
            // onBackBtnClick. When embedded with no dialog, BaseActivity forwards back presses to
            // onCustomBackPress instead.
            getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackBtnClick();
                    return true;
                }
                return false;
            });
        } else {
            BaseActivity.setOnCustomBackPressListener(this);
        }
    }

    /**
     * Typed but unsent text makes back ask for confirmation and leave only on accept; with an
     * empty field it leaves at once.
     */
    private void onBackBtnClick() {
        KeyBoardUtil.hideKeyboard(getEditText());
        if (TextUtils.isValidEtString(getEditText())) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, i -> {
                if (DialogUtil.isAccept(i)) {
                    popupBackDefault();
                }
            });
        } else {
            popupBackDefault();
        }
    }

    private EditText getEditText() {
        return mAQuery.id(R.id.messageEditText).getEditText();
    }

    /**
     * Clears the chat-open flag so the receiver drops later pushes, and stops the timer started by
     * performClearChat.
     */
    private void stopChatClearService() {
        OpenVidManager.getInstance().updateChat(false);
        ChatUtil.getInstance().stopChatTimer();
    }

    private void saveChatLocal() {
        String json = mMessageAdapter.getDataAsObject();
        DocToMeApplication.prefs.putStrKey("ChatPreferenceKey", json);
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before super.onDestroyView, while the edit text and receiver are still
        // reachable; the close listener, if one is set, is told last.
        KeyBoardUtil.hideKeyboard(getEditText());
        stopChatClearService();
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        if (mChatFragCloseListener != null) {
            mChatFragCloseListener.onChatClosed();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        OpenVidManager.getInstance().updateChat(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        OpenVidManager.getInstance().updateChat(true);
    }

    /**
     * Only one listener is held, so a later call replaces it; with null, onDestroyView notifies no
     * one.
     */
    public void setChatFragCloseListener(ChatFragCloseListener chatFragCloseListener) {
        this.mChatFragCloseListener = chatFragCloseListener;
    }

    @Override
    public void onCustomBackPress() {
        onBackBtnClick();
    }
}
