/*
 * Shows one telemedicine session passed in as a serialized argument and lets the provider start or
 * join it, end it, edit it, delete it or copy its link. getInstance stores the item under
 * "indexKey", and onCreate reads it back into mTeleMedItemModel and clears the shared chat.
 * onViewCreated then wires the buttons, fills the header, loads the chat and renders patient
 * contacts and invited guests. Starting, checking out and deleting raise RoomListModel's
 * refreshModel flag. Checkout and delete also pop back when Constants' general code and message
 * report success or an ended session.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMParticipants;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.fragments.provider.room.utils.ITelemedDeleteListener;
import org.lanvalio.chaaps.fragments.provider.room.utils.SessionTypeEnum;
import org.lanvalio.chaaps.fragments.provider.room.utils.TeleMUtil;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.WebSchemeUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class SessionDetailFragment extends BaseFragment {
    private final String TAG = TagUtil.getTag(this);
    /**
     * The session shown; it is replaced when the edit screen passes back an updated
     * TeleMItemModel.
     */
    private TeleMItemModel mTeleMedItemModel;
    /**
     * Containers for the patient contact rows and the invited guest rows; each is emptied before
     * it is filled.
     */
    private LinearLayout mContactsLayout, mGuestLayout;
    /**
     * Cached in onCreateOptionsMenu so onPrepareOptionsMenu can toggle it without a lookup.
     */
    private MenuItem deleteMenu;

    public static SessionDetailFragment getInstance(TeleMItemModel sessionItem) {
        SessionDetailFragment sessionDetailFragment = new SessionDetailFragment();
        Bundle args = new Bundle();
        // onCreate reads the same key, so the two must change together.
        args.putSerializable("indexKey", sessionItem);
        sessionDetailFragment.setArguments(args);
        return sessionDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mTeleMedItemModel = (TeleMItemModel) getSerialize("indexKey");
        }
        // Clears chat held by the shared ChatUtil before onViewCreated loads this session's chat.
        ChatUtil.getInstance().clearChat();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mContactsLayout = getLinearLayout(R.id.patContactsLayout);
        mGuestLayout = getLinearLayout(R.id.invitedGuestLayout);
        // The label is start_session when the status equals SCHEDULED_KEY ignoring case, and
        // join_session for any other status.
        mAQuery.id(R.id.startSessionBtn).text(getStr(TextUtils.areTwoStringEqualIgnoreCase(mTeleMedItemModel.status, AppHint.SCHEDULED_KEY) ? R.string.start_session : R.string.join_session)).clicked(v -> {
            if (hasInternetIssue())
                return;
            if (mTeleMedItemModel != null) {
                // Flags the room list for reload before leaving for the call.
                updateRefreshCheck();
                // Visitor ID and UUID are reset to NONE and the current user's full name is set as
                // the patient username, together with this session's visit URL, before the call
                // starts.
                OpenVidManager.getInstance().setVisitorID(NONE);
                OpenVidManager.getInstance().setVisitorUUID(NONE);
                OpenVidManager.getInstance().setPatUsername(AppData.getInstance().getCurrentUserFullName());
                OpenVidManager.getInstance().setVisitUrl(mTeleMedItemModel.getVisitUrl());
                CallingUtil.getInstance().startCall(getAct(), "direction_session_detail", DocToMeApplication.prefs.getUserName(), mTeleMedItemModel.getVisitKey(), mTeleMedItemModel.getVezoId(), mTeleMedItemModel.getVisitKey());
            }
        });
        mAQuery.id(R.id.endSessionBtn).clicked(v -> {
            if (hasInternetIssue())
                return;
            // Ending needs confirmation; only an accept reaches checkOutSession, and any other
            // action leaves the session untouched.
            DialogUtil.showCustomConformationDialog(getAct(), "Leave and End Session", "Don't Leave", "End Telemed Session!", "Are you sure you want to Leave and End Session?"
                , false, confirmationDialogAction -> {
                    if (DialogUtil.isAccept(confirmationDialogAction)) {
                        checkOutSession();
                    }
                });
        });
        SessionViewHolder sessionViewHolder = new SessionViewHolder();
        sessionViewHolder.tvSessionName = getTV(R.id.tv_session_name);
        sessionViewHolder.tvDateTime = getTV(R.id.tv_datetime);
        sessionViewHolder.tvProvider = getTV(R.id.tv_provider);
        sessionViewHolder.tvPatient = getTV(R.id.tv_patient);
        sessionViewHolder.tvSessionId = getTV(R.id.tv_session_id);
        sessionViewHolder.tvStatus = getTV(R.id.tv_status);
        // Filling the header is posted to the UI handler, so it runs after onViewCreated returns.
        mUiHandler.post(() -> populateSessionItem(mTeleMedItemModel, sessionViewHolder));

        // Loads this session's chat by visit key into the shared ChatUtil; null is passed as the
        // third argument.
        ChatUtil.getInstance().loadChatFromApi(getAct(), mTeleMedItemModel.getVisitKey(),null);
        if (ListUtil.isValidList(mTeleMedItemModel.patientContacts)) {
            // The title takes getCount's suffix, so two contacts read "Patient Contacts".
            mAQuery.id(R.id.patContactsTitleTv).text("Patient Contact" + getCount(mTeleMedItemModel.patientContacts)).visible();
            populatePatContacts(mTeleMedItemModel.patientContacts, true);
        }
        if (ListUtil.isValidList(mTeleMedItemModel.participants)) {
            mAQuery.id(R.id.invitedGuestTitleTv).text("Invited Guest" + getCount(mTeleMedItemModel.participants)).visible();
            // Participants are mapped to PatientContact rows, copying only email and phone, so
            // guests go through the same renderer with no name or type copied.
            final ArrayList<PatientContactsModel.PatientContact> patientContactsList = new ArrayList<>();
            for (TeleMParticipants participants: mTeleMedItemModel.participants) {
                final PatientContactsModel.PatientContact listItem = new PatientContactsModel.PatientContact();
                listItem.email = participants.email;
                listItem.phone = participants.phone;
                patientContactsList.add(listItem);
            }
            populatePatContacts(patientContactsList, false);
        }
    }

    /**
     * Returns NONE for a list of exactly one item and "s" otherwise; for example, three
     * participants give "Invited Guests".
     */
    private String getCount(ArrayList<?> list) {
        return ListUtil.isSizeOne(list) ? NONE : "s";
    }

    /**
     * Populates the patient contact or invited guest list.
     */
    private void populatePatContacts(ArrayList<PatientContactsModel.PatientContact> contactsList, boolean isPatientContact) {
        // The target layout is emptied and then shown, so a second call replaces the rows instead
        // of appending to them.
        if (isPatientContact) {
            mContactsLayout.removeAllViews();
            showView(R.id.patContactsLayout);
        } else {
            mGuestLayout.removeAllViews();
            showView(R.id.invitedGuestLayout);
        }

        for (PatientContactsModel.PatientContact contact : contactsList) {
            // Each row is inflated with a null parent and is attached only by the addView at the
            // end of the loop.
            View itemView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.patient_contact_item, null);
            TextView tvTitle = ListItemUtil.getTV(itemView, R.id.tvTitle);
            // The title starts hidden and is shown only when isValidValues accepts name and type;
            // for example, name "X" with type "spouse" becomes "X - Spouse" in the default
            // typeface.
            tvTitle.setVisibility(View.GONE);
            if (TextUtils.isValidValues(contact.name, contact.type)) {
                String title = contact.name + "";
                if (TextUtils.isTextValid(contact.type))
                    title += " - " + TextUtils.makeFirstLetterCapital(contact.type);

                tvTitle.setText(title);
                tvTitle.setTypeface(Typeface.DEFAULT);
                tvTitle.setVisibility(View.VISIBLE);
            }

            // Email and phone each add one labelled line to the row's ll_contacts; a contact with
            // neither gets a row with no contact lines.
            if (TextUtils.isTextValid(contact.email)) {
                TextView checkbox = getCheckbox(true, contact.email);
                final LinearLayout contacts = ListItemUtil.getLinearLayout(itemView, R.id.ll_contacts);
                contacts.addView(checkbox);
            }

            if (TextUtils.isTextValid(contact.phone)) {
                // Phones are shown through the ten-digit mask rather than as stored.
                TextView checkbox = getCheckbox(false, PhoneNumberMaskUtil.getMaskedText10Digit(contact.phone));
                final LinearLayout contacts = ListItemUtil.getLinearLayout(itemView, R.id.ll_contacts);
                contacts.addView(checkbox);
            }

            if (isPatientContact) {
                mContactsLayout.addView(itemView);
            } else {
                mGuestLayout.addView(itemView);
            }
        }
    }

    /**
     * Builds a plain TextView, not a checkbox, prefixed "Email: " or "Phone: ", with 3 pixels of
     * horizontal padding.
     */
    private TextView getCheckbox(boolean isEmail, String s) {
        TextView checkBox = new TextView(getAct());
        checkBox.setPadding(3, 0 ,3, 0);
        checkBox.setText((isEmail ? "Email: " : "Phone: ") + s);
        return checkBox;
    }

    private void checkOutSession() {
        // The callback treats the checkout as done when the general code is valid or CallingUtil
        // reads the code and message as an ended session; only then is the list flagged and the
        // screen popped.
        ProviderUtil.getInstance().performCheckout(getAct(), mTeleMedItemModel.getVisitKey(), mTeleMedItemModel.getVezoId(), true, () -> {
            if (ServiceUtil.isGeneralCodeValid() || CallingUtil.isSessionEnded(Constants.getGeneralCode(), Constants.getGeneralMsg())) {
                updateRefreshCheck();
                popupBack();
            }
            // The general message is toasted on success and on failure alike.
            showToast(Constants.getGeneralMsg());
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, false);
        // After one second the full-screen progress dialog is dismissed; the isValidAct check
        // makes this do nothing once the activity is no longer valid.
        mUiHandler.postDelayed(() -> {
            if (isValidAct()) {
                ServiceProgressDialog.dismissFullScreenDialog();
            }
        }, 1000);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other screens before this screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_session_option, menu);
        deleteMenu = menu.findItem(R.id.action_delete);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete is visible only while TeleMUtil reports the status as scheduled, and only when
        // both the cached item and the model exist.
        if (deleteMenu != null && mTeleMedItemModel != null) {
            deleteMenu.setVisible(TeleMUtil.isStatusSchedule(mTeleMedItemModel.getStatus()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_edit) {
            // Edit reuses the schedule-session form, prefilled with this session; a TeleMItemModel
            // passed back replaces the shown model, and any other data is ignored.
            final AddTeleMSessionFragment addTeleMSessionFragment = AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, mTeleMedItemModel);
            addTeleMSessionFragment.setDataPassListener(data -> {
                if (data instanceof TeleMItemModel) {
                    mTeleMedItemModel = ((TeleMItemModel) data);
                }
            });
            pushScreen(addTeleMSessionFragment);
            return true;
        } else if (itemId == R.id.action_delete) {
            TeleMUtil.getInstance().handleSessionDeleteClick(getAct(), mTeleMedItemModel, true, new ITelemedDeleteListener() {
                // No progress is shown here; only the deletion callback acts.
                @Override
                public void showProgressForListing() {
                }

                @Override
                public void onItemDeleted() {
                    // Uses the same success test and toast as checkOutSession.
                    if (ServiceUtil.isGeneralCodeValid() || CallingUtil.isSessionEnded(Constants.getGeneralCode(), Constants.getGeneralMsg())) {
                        updateRefreshCheck();
                        popupBack();
                    }
                    showToast(Constants.getGeneralMsg());
                }
            });
            return true;
        } else if (itemId == R.id.action_copy) {
            // The toast is shown before the copy is made.
            showToast("Link copied to clipboard");
            String base = DocToMeApplication.prefs.getBaseUrl();
            // Every "api-" in the base URL is replaced by WebSchemeUtil.TELEMED, and then "/" plus
            // the dashed visit key is appended to form the link.
            base = base.replace("api-", WebSchemeUtil.TELEMED);
            KeyBoardUtil.copyToClipBoard(getAct(), NONE, base + String.format("/%s", mTeleMedItemModel.getVisitKeyWithDash()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateRefreshCheck() {
        // Sets the flag on whichever RoomListModel instance is current; a later clear discards it.
        RoomListModel.getInstance().refreshModel = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
