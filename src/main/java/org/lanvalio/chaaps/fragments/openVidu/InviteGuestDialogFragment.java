/*
 * Collects external guests, each an email and/or mobile number, into the shared
 * AddTelemedSessionDataModel singleton and lists them in a RecyclerView. onCreate clears the
 * model's guest list and phone, so each dialog starts empty. The phone field's mask listener
 * writes the entered number into the model, and validation reads the number from there, not from
 * the EditText. Every add or removal rebuilds the adapter from the model's list. Save tries to add
 * whatever is still typed, then calls the done listener and dismisses; the dialog is not
 * cancelable, so Cancel or Save are the ways out.
 */
package org.lanvalio.chaaps.fragments.openVidu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.openVidu.adapters.TelemExternalGuestRvAdapter;
import org.lanvalio.chaaps.fragments.provider.room.models.AddTelemedSessionDataModel;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.util.DialogFragmentBase;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;

public class InviteGuestDialogFragment extends DialogFragmentBase {
  
  private OnDoneListener mOnDoneListener;
  private EditText mEtEmail, mEtPhone;
  private TelemExternalGuestRvAdapter mExternalGuestAdapter;
  private RecyclerView mRvExternalGuest;
  
  public static InviteGuestDialogFragment newInstance() {
    InviteGuestDialogFragment fragment = new InviteGuestDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AddTelemedSessionDataModel.getInstance().clearExternalGuestList();
    // The singleton keeps phone between dialogs; without this reset a number from an earlier
    // dialog would be validated and added here.
    AddTelemedSessionDataModel.getInstance().phone = NONE;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.invite_dialog_layout, container, false);
    mAQuery = new AQuery(getAct(), view);
    return view;
  }
  
  @Override
  public void onViewCreated(final View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    
    mRvExternalGuest = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_external);
    Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_external);
    setRecyclerAdapter();
    
    mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.et_email, 100, false);
    mEtPhone = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.et_phone, 0, false);
    
    mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT |
        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    
    // The mask listener is attached only after 300 ms, and model.phone is updated only through it.
    mUiHandler.postDelayed(() -> {
      PhoneNumberMaskUtil.setMaskListener(mEtPhone, NONE, phone -> {
        AddTelemedSessionDataModel.getInstance().phone = phone;
      });
    }, 300);
    
    mAQuery.id(R.id.header_external_guest).text("Invite Guests");
    
    mAQuery.id(R.id.et_add_external).clicked(view -> {
      handleAddGuestClick(true);
    });
    
    mAQuery.id(R.id.btnSave).clicked(view -> performInvite());
    
    mAQuery.id(R.id.btnCancel).clicked(view -> {
      KeyBoardUtil.hideKeyboardView(view);
      dismiss();
    });
    
    mEtEmail.requestFocus();
    
    // Focus is requested at once but the keyboard is shown 500 ms later, after the dialog is laid
    // out.
    mEtEmail.postDelayed(() -> KeyBoardUtil.showKeyboard(mEtEmail), 500);
  }
  
  /**
   * Returns whether the caller may go on. With both fields empty, it shows a toast and returns
   * false when showToast is true, but returns true with no toast when it is false. Invalid email
   * or phone always returns false. Otherwise the guest is added and the fields are cleared.
   */
  private boolean handleAddGuestClick(boolean showToast) {
    if(!TextUtils.isAnyValidEtString(mEtEmail, mEtPhone)) {
      if(showToast) {
        ToastUtil.getInstance().showToastMsg(getAct(),
            "Please provide Email or Mobile number");
        return false;
      }
      return true;
    }
    
    String email = TextUtils.getFieldText(mEtEmail);
    
    // Email is checked only when entered, so a phone-only guest passes: email "" with a valid
    // number adds ("", number).
    if(TextUtils.isValidValues(email) && !Util.isValidMail(email)) {
      ToastUtil.getInstance().showToastMsg(getAct(),
          "Please enter valid email");
      return false;
    }
    
    // Read from the model, where the mask listener stored it, rather than from mEtPhone.
    String phone = AddTelemedSessionDataModel.getInstance().phone;
    
    if(TextUtils.isValidValues(phone) && !TextUtils.isPhoneNumberLimitValid(phone)) {
      ToastUtil.getInstance().showToastMsg(getAct(),
          "Please enter valid mobile number");
      return false;
    }
    
    AddTelemedSessionDataModel.getInstance().addExternalGuest(email, phone);
    mEtPhone.setText(NONE);
    mEtEmail.setText(NONE);
    setRecyclerAdapter();
    return true;
  }
  
  private void performInvite() {
    // Passing false means empty fields do not block Save when guests are already listed, while
    // half-typed invalid input still keeps the dialog open.
    boolean canAddGuest = handleAddGuestClick(false);
    
    if(!canAddGuest) return;
    
    if(mOnDoneListener != null) mOnDoneListener.performDone();
    KeyBoardUtil.hideKeyboardView(mEtEmail);
    dismiss();
  }
  
  private void setRecyclerAdapter() {
    mExternalGuestAdapter = new TelemExternalGuestRvAdapter(getAct(),
        AddTelemedSessionDataModel.getInstance().getExternalGuestList(),
        participants -> {
          // Removal edits the model and rebuilds the whole adapter, the same refresh path used
          // after an add.
          AddTelemedSessionDataModel.getInstance().removeExternalGuest(participants);
          setRecyclerAdapter();
        });
    
    // Clearing the adapter first makes the RecyclerView drop its old view holders before the new
    // adapter binds fresh ones.
    mRvExternalGuest.setAdapter(null);
    mRvExternalGuest.setAdapter(mExternalGuestAdapter);
    RecyclerViewUtil.setRecyclerSetting(getAct(), mRvExternalGuest);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Runs in onStart because the dialog window exists by then: wrap-content height, transparent
    // background, and no cancel by back or outside touch.
    DialogUtil.setDialogFragmentLayoutWrapHeight(getAct(), getDialog());
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().setCancelable(false);
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
  
  // region ================ GETTER / SETTER ==================
  public void setDoneListener(OnDoneListener onDoneListener) {
    mOnDoneListener = onDoneListener;
  }
  // endregion ================ GETTER / SETTER ==================
}
