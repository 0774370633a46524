/*
 * Runs the form where a provider creates or edits a telemedicine session: title, date and time,
 * host provider, an optional patient with pickable contacts, and external guests, sent to the
 * server through TeleMService. The form state lives in the AddTelemedSessionDataModel singleton
 * rather than in the fragment. onCreate clears or fills it, the views are filled from it after a
 * short delay, and onStop writes the text fields back, so a rebuilt view shows the same data. The
 * title follows the date and chosen patient until the user types in it. Saving checks the fields,
 * adds any pending guest, may ask about re-inviting, builds a JSON body and handles the reply in
 * saveTeleMedCallback.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.adapters.TelemExternalGuestRvAdapter;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMParticipants;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMProvider;
import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.fragments.provider.room.models.AddSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.AddTelemedSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel;
import org.lanvalio.chaaps.fragments.provider.room.models.ProviderListModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.fragments.provider.room.services.TeleMService;
import org.lanvalio.chaaps.fragments.provider.room.utils.IReInviteSessionListener;
import org.lanvalio.chaaps.fragments.provider.room.utils.SessionTypeEnum;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.providerSearchUtil.AutoCompleteAdapterUtil;
import org.lanvalio.chaaps.util.providerSearchUtil.PatientSearchUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.lanvalio.chaaps.util.spinnerUtil.SpinnerUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class AddTeleMSessionFragment extends BaseFragment {

    /**
     * Argument keys for the serializable session type and the item being edited; a null item means
     * a new session.
     */
    private static final String BUNDLE_SESSION_TYPE = "bundle_session_type";
    private static final String BUNDLE_ITEM_DATA = "bundle_item_data";

    private MenuItem menuStartSession;
    private EditText mEtTitle, mEtEmail, mEtPhone, mEtDateTime;
    private TelemExternalGuestRvAdapter mExternalGuestAdapter;
    private RecyclerView mRvExternalGuest;
    protected AutoCompleteTextView autoTvPatient;
    private LinearLayout mContactsLayout;
    /**
     * Direction string read from the arguments by BaseFragment's getArgDirStr.
     */
    private String mNavigationDirection;
    private SessionTypeEnum mSessionTypeEnum;
    private MaterialSpinner mProviderSpinner;
    private TeleMService mTeleMService;
    private TeleMItemModel mSelectedItemData;
    /**
     * alreadySaving blocks a second request until saveTeleMedCallback runs, saveSessionToStart
     * carries the start-or-save choice into that callback, and mIsTitleChanged records that the
     * user typed a title, which stops the automatic date and patient titles.
     */
    private boolean alreadySaving, saveSessionToStart, mIsTitleChanged = false;

    /**
     * Packs direction, session type and optional item into the arguments so onCreate can read them
     * back after the fragment is recreated.
     */
    public static AddTeleMSessionFragment newInstance(String direction, SessionTypeEnum sessionTypeEnum, TeleMItemModel itemData) {
        AddTeleMSessionFragment mFragment = new AddTeleMSessionFragment();
        Bundle bundle = new Bundle();
        setArgumentForDirection(bundle, direction);
        bundle.putSerializable(BUNDLE_SESSION_TYPE, sessionTypeEnum);
        bundle.putSerializable(BUNDLE_ITEM_DATA, itemData);
        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both singletons are cleared first so that data left by an earlier session form does not
        // leak into this one.
        AddTelemedSessionDataModel.getInstance().onClearData();
        PatientContactsModel.getInstance().onClearData();
        mTeleMService = new TeleMService(getAct());

        //set data from arguments
        mNavigationDirection = getArgDirStr();
        mSessionTypeEnum = (SessionTypeEnum) getSerialize(BUNDLE_SESSION_TYPE);
        mSelectedItemData = (TeleMItemModel) getSerialize(BUNDLE_ITEM_DATA);

        // Edit mode copies the given item into the model. A new session instead gets the current
        // time, rounded by getRoundedDateTime with step 5, used as both date and title until a
        // patient or user title replaces it.
        if (isForEdit()) {
            AddTelemedSessionDataModel.getInstance().populateModelForEdit(mSelectedItemData);
        } else {
            String currentDateTime = DateTimeUtil.getRoundedDateTime("MM/dd/yyyy h:mm a",
                    DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a"), 5, "MM/dd/yyyy h:mm a");

            AddTelemedSessionDataModel.getInstance().date = currentDateTime;
            AddTelemedSessionDataModel.getInstance().title = currentDateTime;

            ProviderListModel.getInstance().getOwnerPro();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_telem_session_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alreadySaving = false;
        mAQuery = new AQuery(getAct(), view);
        // The button label follows the edit mode: "Update" when an item was passed, otherwise
        // "Save".
        mAQuery.id(R.id.btnSave).text((mSelectedItemData == null ? "Save" : "Update"));
        mAQuery.id(R.id.header_external_guest).text("Invite Guests");

        mAQuery.id(R.id.btnSave).clicked(v -> saveSession(false));
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        //dropdown pickers
        mProviderSpinner = SpinnerUtil.getCustomSpinner(getAct(), AppHint.TELEMED_PROVIDER, R.id.spinnerProvider, true, null);
        // Preselects a provider already held in the model, for example one loaded for editing or
        // chosen before the view was rebuilt.
        if (AddTelemedSessionDataModel.getInstance().telemedProvider != null)
            SpinnerUtil.setSpinnerDefaultData(mProviderSpinner, AddTelemedSessionDataModel.getInstance().telemedProvider.toString());

        //init all views and set data
        initViews();

        // Filling the fields is delayed by 400 ms, after initViews and the 300 ms phone mask
        // setup, so the phone text set here goes through the mask listener.
        mUiHandler.postDelayed(() -> {
            populateDataFromModel();
        }, 400);

        // Providers are fetched only when the cached list is not valid; a cached list fills the
        // dropdown at once.
        if (!ProviderListModel.getInstance().isValidData()) {
            // Either branch ends in populateProviders, which runs on the UI handler, so the
            // spinner is filled on the main thread even when the load finishes from a callback.
            ProviderUtil.getInstance().loadTelMedProvider(getAct(), () -> populateProviders(0));
        } else {
            populateProviders(0);
        }

    }

    /**
     * Fills the provider spinner from the cached list. Picking an item writes that Provider into
     * the model, and the owner provider is selected only when the model has none yet, so an edited
     * or earlier choice stays.
     */
    private void populateProviders(long timeDelay) {
        mUiHandler.post(() -> {
            if (ProviderListModel.getInstance().isValidData()) {
                SpinnerUtil.setSpinnerAdapter(getAct(),
                        mProviderSpinner,
                        SpinnerUtil.getSpinnerData(ProviderListModel.getInstance().response.data),
                        spinnerItem -> AddTelemedSessionDataModel.getInstance().telemedProvider = (Provider) spinnerItem.dataItem);

                //set default selected only when required
                if (AddTelemedSessionDataModel.getInstance().telemedProvider == null)
                    SpinnerUtil.setSpinnerDefaultDataNoDelay(mProviderSpinner, ProviderListModel.getInstance().getOwnerPro());
            }
        });
    }

    /**
     * Moves model values into the views; called only after the view exists, because every field
     * used here is created in initViews.
     */
    private void populateDataFromModel() {
        //set data to layout
        setTitle(AddTelemedSessionDataModel.getInstance().getTitle());

        //because of change Listener
        mEtDateTime.removeTextChangedListener(dateTimeTextWatcher);
        // The date watcher is detached while the date is set, so it cannot overwrite the title
        // with the bare date and replace a stored title such as one that includes the patient
        // name.
        mEtDateTime.setText(AddTelemedSessionDataModel.getInstance().getDateTime());
        mEtDateTime.addTextChangedListener(dateTimeTextWatcher);

        // Falls back to the owner provider when the model holds no provider, matching the default
        // used in populateProviders.
        if (AddTelemedSessionDataModel.getInstance().telemedProvider != null)
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mProviderSpinner, AddTelemedSessionDataModel.getInstance().telemedProvider.toString());
        else
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mProviderSpinner, ProviderListModel.getInstance().getOwnerPro());


        if (AddTelemedSessionDataModel.getInstance().patient != null) {

            populateSelectedPatient(AddTelemedSessionDataModel.getInstance().patient);

            // When contacts already sit in the model, they are loaded again with the flag set to
            // false and merged through updatePatContactsApi rather than replaced, so the stored
            // selections stay. A new patient pick uses setPatientContacts instead.
            if (AddTelemedSessionDataModel.getInstance().isValidPatContacts()) {
                PatientSearchUtil.getInstance().loadPatContacts(getAct(), AddTelemedSessionDataModel.getInstance().patient.pid, false, () -> {
                    if (PatientContactsModel.getInstance().isValidData()) {
                        AddTelemedSessionDataModel.getInstance().updatePatContactsApi(PatientContactsModel.getInstance().getData());
                        populatePatContacts(AddTelemedSessionDataModel.getInstance().getPatContacts());
                    }
                });
            }

        }

        //add invite Guest Details
        mEtPhone.setText(PhoneNumberMaskUtil.getMaskedText10Digit(AddTelemedSessionDataModel.getInstance().phone));
        mEtEmail.setText(AddTelemedSessionDataModel.getInstance().getInviteTempEmail());
    }

    /**
     * Creates the title, date, email and phone inputs, wires their watchers and click handlers,
     * and sets up the patient search and guest list. It must run before populateDataFromModel,
     * which uses these fields.
     */
    private void initViews() {
        //material edit texts
        mEtTitle = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_title, 100, true);
        mEtTitle.addTextChangedListener(mTitleTextWatcher);

        // The date field cannot be typed into; it opens the pickers through
        // mDateTimeClickListener, and its watcher keeps the title in step with the date.
        mEtDateTime = Util.getDisableFloatingInput(mAQuery, "Date and Time", R.id.et_datetime, true, () -> {
        }, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_datetime, mDateTimeClickListener);
        mEtDateTime.addTextChangedListener(dateTimeTextWatcher);

        mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.et_email, 100, false);
        mEtPhone = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.et_phone, 0, false);
        mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // The mask listener copies each masked phone change into model.phone, which is where
        // handleAddGuestClick and the saved participants read the number from, not from the field.
        mUiHandler.postDelayed(() -> {
            PhoneNumberMaskUtil.setMaskListener(mEtPhone, NONE, (text) -> AddTelemedSessionDataModel.getInstance().phone = text);
        }, 300);

        //Add external Guests
        mAQuery.id(R.id.et_add_external).clicked(view -> handleAddGuestClick(true));

        //SearchPatient
        mContactsLayout = getLinearLayout(R.id.patContactsLayout);
        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", false);
        setPatientSearchLayout();

        setRecyclerViews();

    }

    /**
     * Returns true when the caller may go on. With both fields empty it returns false only when
     * isMandatory, so the Add button demands input while saving simply skips it. A bad email or
     * phone returns false after a toast. Valid input is added as a guest, the fields are cleared
     * and the list is rebuilt.
     */
    private boolean handleAddGuestClick(boolean isMandatory) {
        if (TextUtils.isAnyValidEtString(mEtEmail, mEtPhone)) {
            String email = TextUtils.getFieldText(mEtEmail);
            // Each value is checked only if present, so an email alone or a phone alone is enough
            // to add a guest.
            if (TextUtils.isValidValues(email) && !Util.isValidMail(email)) {
                showToast("Please enter valid email");
                return false;
            }
            String phone = AddTelemedSessionDataModel.getInstance().phone;
            if (TextUtils.isValidValues(phone) && !TextUtils.isPhoneNumberLimitValid(phone)) {
                showToast("Please enter valid mobile number");
                return false;
            }

            //add guest
            AddTelemedSessionDataModel.getInstance().addExternalGuest(email, phone);

            //reset edit Text
            mEtPhone.setText(NONE);
            mEtEmail.setText(NONE);

            //reset adapter
            setRecyclerAdapter(false);

            return true;
        } else {
            if (isMandatory) {
                showToast("Please provide Email or Mobile number");
                return false;
            }
            return true;
        }

    }

    /**
     * Binds the external guest RecyclerView with its empty view, then attaches the first adapter.
     */
    private void setRecyclerViews() {
        //set recycler views
        mRvExternalGuest = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_external);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_external);

        //set Adapter
        setRecyclerAdapter(false);
    }

    /**
     * With isSyncData false, builds a fresh adapter over the model's guest list. Its remove
     * callback deletes the guest from the model and rebuilds the adapter with the same flag. A
     * true flag leaves the list unchanged.
     */
    private void setRecyclerAdapter(boolean isSyncData) {

        if (!isSyncData) {
            mExternalGuestAdapter = new TelemExternalGuestRvAdapter(getAct(), AddTelemedSessionDataModel.getInstance().getExternalGuestList(), obj -> {

                AddTelemedSessionDataModel.getInstance().removeExternalGuest(obj);
                setRecyclerAdapter(isSyncData);
            });
            // The adapter is cleared before the new one is set so the list binds again from the
            // current model data.
            mRvExternalGuest.setAdapter(null);
            mRvExternalGuest.setAdapter(mExternalGuestAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvExternalGuest);
        }

    }

    /*SearchPatient*/
    private void setPatientSearchLayout() {
        //setUpAutoComplete
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is formatted with the user's token, and suggestions come from
        // PatientSearchUtil for each typed constraint.
        String searchUrl = String.format(AppUrls.searchProviderPatientUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, searchUrl, R.id.mtvPatient, (constraint, dataListener) -> {
            dataListener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(constraint));
        });

        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoTvPatient, autoCompleteObject -> {
            Patient mPatient = ((Patient) autoCompleteObject.itemData);
            // Search results fill dob, but populateSelectedPatient and the age text read DOB, so
            // it is copied across before use.
            mPatient.DOB = mPatient.dob;

            //reset edit text
            AddTelemedSessionDataModel.getInstance().patient = mPatient;
            autoTvPatient.setText("");
            //change session title to patient name
            mIsTitleChanged = false;
            setTitle(mPatient.getPatientName() + " " + mEtDateTime.getText());
            populateSelectedPatient(mPatient);
            KeyBoardUtil.hideKeyboard(autoTvPatient);

            //reset Pat Contacts Model
            PatientContactsModel.getInstance().onClearData();

            AddTelemedSessionDataModel.getInstance().resetPatContacts();

            //set pat Contact Data
            loadPatientContacts(mPatient);

        });
    }

    /**
     * Loads the patient's contacts with the flag set to true and fills the contact list once the
     * request ends.
     */
    private void loadPatientContacts(Patient patient) {
        PatientSearchUtil.getInstance().loadPatContacts(getAct(), patient.pid, true, () -> {
            populatePatientContacts();
        });
    }

    /**
     * Uses setPatientContacts, which replaces the contacts, unlike the edit path's
     * updatePatContactsApi merge; nothing is shown if the load gave no valid data.
     */
    private void populatePatientContacts() {
        if (PatientContactsModel.getInstance().isValidData()) {
            AddTelemedSessionDataModel.getInstance().setPatientContacts(PatientContactsModel.getInstance().getData());
            populatePatContacts(AddTelemedSessionDataModel.getInstance().getPatContacts());
        }
    }

    private void populatePatContacts(ArrayList<PatientContactsModel.PatientContact> patientContactList) {
        // If the patient was removed while contacts were loading, the late result is dropped and
        // no contact rows appear.
        if (AddTelemedSessionDataModel.getInstance().patient == null) return;
        mContactsLayout.removeAllViews();
        showView(R.id.patContactsLayout, R.id.tv_invite_pat);

        //populateItems
        for (PatientContactsModel.PatientContact patContact : patientContactList) {
            View contactView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.patient_contact_item, null);
            // The row title is the name plus the type with a capital first letter, for example
            // "name - Guardian". The email and phone each get their own checkbox, and either is
            // left out when its value is missing.
            String text = patContact.name + "";
            if (TextUtils.isTextValid(patContact.type))
                text = text + " - " + TextUtils.makeFirstLetterCapital(patContact.type);
            ListItemUtil.getTV(contactView, R.id.tvTitle).setText(text);

            if (TextUtils.isTextValid(patContact.email)) {
                CheckBox checkBoxMail = getCheckbox(true, patContact.email, patContact);
                ListItemUtil.getLinearLayout(contactView, R.id.ll_contacts).addView(checkBoxMail);
            }

            if (TextUtils.isTextValid(patContact.phone)) {
                CheckBox checkBoxPhone = getCheckbox(false, PhoneNumberMaskUtil.getMaskedText10Digit(patContact.phone), patContact);
                ListItemUtil.getLinearLayout(contactView, R.id.ll_contacts).addView(checkBoxPhone);
            }

            mContactsLayout.addView(contactView);
        }
    }

    /**
     * The contact is stored as the checkbox tag, so addPatContacts can find it from the clicked
     * view together with the email or phone flag. The starting checked state comes from the
     * contact's stored choice for that channel.
     */
    private CheckBox getCheckbox(boolean isEmail, String chkText, PatientContactsModel.PatientContact patContact) {
        CheckBox checkBox = new CheckBox(getAct());
        checkBox.setPadding(3, 0, 3, 0);
        checkBox.setText(chkText);
        checkBox.setTag(patContact);

        //setChecked status
        checkBox.setChecked(patContact.getChecked(isEmail));

        //set listener
        checkBox.setOnClickListener(view -> {
            AddTelemedSessionDataModel.getInstance().addPatContacts(isEmail, view);
        });
        return checkBox;
    }

    /**
     * Leaves the title alone; picking a patient retitles it in the item listener. The details line
     * is gender and/or DOB reformatted from yyyy-MM-dd to MM/dd/yyyy with the age in brackets, for
     * example "Female, 03/15/1980 (age)".
     */
    private void populateSelectedPatient(Patient mPatient) {
        if (mPatient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            //set details
            String name = mPatient.getPatientName();
            mAQuery.id(R.id.tvSearchedPatientName).text(name);

            String details = "";
            details = mPatient.gender != null && !mPatient.gender.isEmpty() ? mPatient.gender : "";
            if (TextUtils.isValidValues(mPatient.DOB))
                details = (!details.isEmpty() ? details + ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatient.DOB) :
                        Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mPatient.DOB))
                        + " (" + DateTimeUtil.getAgeFromDob(mPatient.DOB, "yyyy-MM-dd") + ")";
            mAQuery.id(R.id.tvSearchedPatientDetails).text(details);

            // Removing the patient asks for confirmation first and calls resetPatientAutoTv only
            // on accept.
            mAQuery.id(R.id.imgRemovePatient).clicked(v -> {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, msg -> {
                    if (DialogUtil.isAccept(msg)) {
                        resetPatientAutoTv();
                    }
                });
            });

            String picUrl = Util.getPatientImgUrl(mPatient.pid);
            // The patient photo is fetched by pid, with the default contact picture as the
            // fallback image.
            BaseService.downloadImageWithVolley(picUrl, mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);

        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Hides the selected patient panel, shows the search field again, strips the patient's name
     * from the title and clears the contacts. The name is read before patient is set to null, and
     * that order is needed for the strip to work. For example, "name 03/15/2024 9:05 AM" becomes
     * "03/15/2024 9:05 AM".
     */
    private void resetPatientAutoTv() {
        mAQuery.id(R.id.selectedPatientPanel).gone();
        mAQuery.id(R.id.mtvPatient).visible();

        if (AddTelemedSessionDataModel.getInstance().patient != null) {
            String lastPatientName = AddTelemedSessionDataModel.getInstance().patient.getPatientName();
            if (TextUtils.getFieldText(mEtTitle).contains(lastPatientName)) {
                //replace with empty
                setTitle(TextUtils.getFieldText(mEtTitle).replace(lastPatientName, "").trim());
            }
        }
        AddTelemedSessionDataModel.getInstance().patient = null;

        //reset and hide patient contacts
        PatientContactsModel.getInstance().onClearData();
        goneView(R.id.patContactsLayout, R.id.tv_invite_pat);
        mContactsLayout.removeAllViews();
    }

    /**
     * Shows the time picker, then the date picker, on the date field. After a time is set, the
     * picker's 24-hour text is turned into 12-hour form, for example "03/15/2024 14:30" to
     * "03/15/2024 2:30 PM".
     */
    private View.OnClickListener mDateTimeClickListener = (v) -> {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), v);

        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
            EditText editText = ((EditText) v);
            String newDate = DateTimeUtil.convertTimeFormat("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", editText.getText().toString());
            // setText fires dateTimeTextWatcher, which sets the title to the bare date. The call
            // below then puts the patient name back in front, giving "name 03/15/2024 2:30 PM".
            editText.setText(newDate);

            appendPatientTitleAtStart(newDate);
        });
        // Cancelling the time picker or setting the date runs the same prefix logic, passing the
        // current title text.
        DateTimePickerUtil.getInstance().setOnTimeCancelListener(() -> {
            appendPatientTitleAtStart(mEtTitle.getText().toString());
        });
        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
            appendPatientTitleAtStart(mEtTitle.getText().toString());
        });
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), v, true, false);
    };

    /**
     * Sets the title to the patient name, a space, and the given text, unless the user has typed a
     * title. When no patient is chosen the prefix is NONE, and the title changes only if
     * TextUtils.isTextValid accepts that prefix.
     */
    private void appendPatientTitleAtStart(String time) {
        if (mIsTitleChanged) return;

        String patientName = (AddTelemedSessionDataModel.getInstance().patient == null) ? NONE :
                AddTelemedSessionDataModel.getInstance().patient.getPatientName() + " ";

        if (TextUtils.isTextValid(patientName))
            setTitle(patientName + time);


    }

    //keep the title in sync with the date until the user edits the title
    private InputTextWatcher dateTimeTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (!mIsTitleChanged)
                setTitle(s.toString());
        }
    };

    /**
     * Any user edit of the title sets mIsTitleChanged. Code that changes the title goes through
     * setTitle, which detaches this watcher, so only real typing counts.
     */
    private InputTextWatcher mTitleTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            mIsTitleChanged = true;
        }
    };

    /**
     * Detaching the watcher around setText keeps a change made in code from marking the title as
     * edited by the user.
     */
    private void setTitle(String toString) {
        mEtTitle.removeTextChangedListener(mTitleTextWatcher);
        mEtTitle.setText(toString);
        mEtTitle.addTextChangedListener(mTitleTextWatcher);
    }

    /**
     * Runs only when no request is in flight: copies the fields into the model, stops on invalid
     * data, adds a typed but not yet added guest (or stops if it is invalid), then asks about
     * re-invites and builds the request in the callback.
     */
    private void saveSession(boolean saveSessionToStart) {
        if (alreadySaving) return;
        saveDataInModel();

        //check for valid data
        if (isValidDataBeforeSave()) return;

        //add Invite Guest if left
        if (!handleAddGuestClick(false)) return;

        showReInviteDialog(saveSessionToStart, shouldReInvite -> {

                    //api data
                    JSONObject object = new JSONObject();
                    try {

                        // The re-invite flag is sent only when editing and not starting the call,
                        // which is the same case in which showReInviteDialog asks the user.
                        if (isForEdit() && !saveSessionToStart)
                            object.put("re-invite", (shouldReInvite ? "1" : "0"));

                        if (TextUtils.isValidValues(AddTelemedSessionDataModel.getInstance().id))
                            object.put("id", AddTelemedSessionDataModel.getInstance().id);

                        object.put("title", AddTelemedSessionDataModel.getInstance().getTitle());

                        // RoomDataModel is used without an import, so it resolves in this package;
                        // vezo_id is sent only when a room is selected.
                        if (RoomDataModel.getInstance().isValidSelectedRoom())
                            object.put("vezo_id", RoomDataModel.getInstance().selectedRoom.vezoId);

                        object.put("description", NONE);

                        //date with AM PM
                        object.put("datetime", DateTimeUtil.getServerDateTimeAMPM(AddTelemedSessionDataModel.getInstance().getDateTime()));

                        // The provider id and name are read here without a null check, which
                        // relies on isValidDataBeforeSave having rejected a null provider.
                        object.put("user_id", AddTelemedSessionDataModel.getInstance().telemedProvider.id);
                        object.put("user_name", AddTelemedSessionDataModel.getInstance().telemedProvider.toString());

                        //add patient for search
                        if (AddTelemedSessionDataModel.getInstance().patient != null) {
                            object.put("pid", AddTelemedSessionDataModel.getInstance().patient.pid);

                            //add patient contacts
                            if (AddTelemedSessionDataModel.getInstance().isValidPatContacts()) {
                                object.put("patient_contacts", AddTelemedSessionDataModel.getInstance().getContacts());
                            }

                        }

                        //add internal Guests
                        if (AddTelemedSessionDataModel.getInstance().isValidInternalGuestList()) {
                            // Internal guests go under "providers" with id, name, phone and email.
                            // External guests go under "participants" with phone and email only.
                            // Each array is added only when its list is valid.
                            JSONArray array = new JSONArray();
                            for (TeleMProvider teleMProvider : AddTelemedSessionDataModel.getInstance().getInternalGuestList()) {
                                JSONObject subObject = new JSONObject();
                                subObject.put("id", teleMProvider.id);
                                subObject.put("name", teleMProvider.name);
                                subObject.put("phone", teleMProvider.phone);
                                subObject.put("email", teleMProvider.email);
                                array.put(subObject);
                            }
                            object.put("providers", array);
                        }

                        //add external Guests
                        if (AddTelemedSessionDataModel.getInstance().isValidExternalGuestList()) {
                            JSONArray array = new JSONArray();
                            for (TeleMParticipants teleMParticipants : AddTelemedSessionDataModel.getInstance().getExternalGuestList()) {
                                JSONObject participants = new JSONObject();
                                participants.put("phone", teleMParticipants.getPhone());
                                participants.put("email", teleMParticipants.getEmail());
                                array.put(participants);
                            }
                            object.put("participants", array);
                        }

                        object.put("tz", Util.getTimeZone());
                        object.put("timezone_long", Util.getTimeZoneLong());

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    //start Session
                    this.saveSessionToStart = saveSessionToStart;

                    // The flag is set just before the request and cleared at the start of
                    // saveTeleMedCallback; a tap in between is ignored by the check at the top of
                    // saveSession.
                    alreadySaving = true;
                    mTeleMService.saveSession(object, new ServiceCallBack(this, "saveTeleMedCallback"), true);

                }
        );
    }

    /**
     * Copies title, date and pending email text into the model. Phone is not copied, because the
     * mask listener already keeps model.phone current.
     */
    private void saveDataInModel() {
        AddTelemedSessionDataModel.getInstance().title = TextUtils.getFieldText(mEtTitle);
        AddTelemedSessionDataModel.getInstance().date = TextUtils.getFieldText(mEtDateTime);
        AddTelemedSessionDataModel.getInstance().inviteTempEmail = TextUtils.getFieldText(mEtEmail);
    }

    /**
     * Returns true, after showing a toast, when the title is blank or no provider is chosen; false
     * means the data may be sent.
     */
    private boolean isValidDataBeforeSave() {
        if (!TextUtils.isValidEtString(mEtTitle)) {
            showToast("Please Enter Title");
            return true;
        }

        if (AddTelemedSessionDataModel.getInstance().telemedProvider == null) {
            showToast("No Telemed Provider selected");
            return true;
        }

        return false;
    }

    private void showReInviteDialog(boolean saveSessionToStart, IReInviteSessionListener reInviteSessionListener) {
        // By Java precedence this reads (editing and not starting) or no listener. Only that case
        // shows the dialog; accept reports true, deny reports false, and any other close reports
        // nothing, so the save does not go ahead. Every other case reports false at once.
        if (mSelectedItemData != null && !saveSessionToStart || reInviteSessionListener == null) {
            DialogUtil.showConformationDialog(getAct(),
                    "Attention!",
                    "Do you want to resend invitation to participants of selected Telemed Session?",
                    msg -> {
                        if (DialogUtil.isAccept(msg)) {
                            if (reInviteSessionListener != null)
                                reInviteSessionListener.reInviteResult(true);
                        } else if (DialogUtil.isDeny(msg)) {
                            if (reInviteSessionListener != null)
                                reInviteSessionListener.reInviteResult(false);
                        }
                    });
        } else {
            reInviteSessionListener.reInviteResult(false);
        }
    }

    /**
     * Clears the in-flight flag, stores the reply and, on a valid code with valid data, either
     * closes the screen and starts the call or passes the saved data back and closes. The flow is
     * the same for new and edited sessions. The server message is shown as a toast whether the
     * save worked or not.
     */
    public void saveTeleMedCallback(Object sender, Object result) {
        alreadySaving = false;
        AddSessionDataModel.getInstance().setList((AddSessionDataModel) result);
        if (ServiceUtil.isValidCode(AddSessionDataModel.getInstance().response.code) && AddSessionDataModel.getInstance().isValidData()) {

            if ((isForEdit())) {
                if (saveSessionToStart) {
                    popupBack();
                    // The back step runs before the call starts, so this form is gone from the
                    // back stack when the call opens.
                    AddSessionDataModel.getInstance().setDataAndStartCall(getAct());
                } else {
                    setTransferData(AddSessionDataModel.getInstance().response.data);
                    popupBack();
                }
            } else {
                if (saveSessionToStart) {
                    popupBack();
                    AddSessionDataModel.getInstance().setDataAndStartCall(getAct());
                } else {
                    setTransferData(AddSessionDataModel.getInstance().response.data);
                    popupBack();
                }
            }
        }
        showToast(ServiceUtil.getServiceMsg(AddSessionDataModel.getInstance().response.message));

    }

    /**
     * Edit mode is defined only by a non-null item from the arguments.
     */
    private boolean isForEdit() {
        return mSelectedItemData != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the action bar title and shows the schedule-session hint under the title bar;
        // onDestroyView hides that text again.
        setActionBarTitle(NONE, false);
        setTitleBarBelowText(AppHint.SCHEDULE_SESSION);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Passes the bottom button bar to handleKeyboard when the keyboard is shown or hidden.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving the text fields on stop lets populateDataFromModel restore them if the view is
        // rebuilt later while the model still holds this session.
        saveDataInModel();
    }
}
