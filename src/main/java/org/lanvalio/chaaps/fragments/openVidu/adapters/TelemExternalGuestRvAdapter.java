/*
 * Shows external guests (TeleMParticipants) in rows of the internal-guest item layout, through the
 * base RecyclerViewAdapter, which holds the list and calls setViewHolder and onBindData. Each
 * row's cross image carries its participant as a tag. One click listener, shared by all holders,
 * reads that tag and passes the participant to crossListener.
 */
package org.lanvalio.chaaps.fragments.openVidu.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.TelemCrossListener;
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMParticipants;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;

public class TelemExternalGuestRvAdapter
  extends RecyclerViewAdapter<TeleMParticipants> {
  
  private final Context context;
  private final TelemCrossListener<TeleMParticipants> crossListener;
  
  public TelemExternalGuestRvAdapter(Context mContext,
                                    ArrayList<TeleMParticipants> externalParticipants,
                                    TelemCrossListener<TeleMParticipants> crossListener) {
    super(externalParticipants);
    this.context = mContext;
    this.crossListener = crossListener;
  }
  
  @Override
  public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
    View view = ListItemUtil.getInflatedLayout(context,
        R.layout.telem_internal_guest_item, parent);
    return new ItemViewHolder(view);
  }
  
  @Override
  public void onBindData(RecyclerView.ViewHolder holder, TeleMParticipants item) {
    final ItemViewHolder viewHolder = (ItemViewHolder)holder;
    // The tag is reset on every bind, so a recycled row reports its current participant, not the
    // one it showed before.
    viewHolder.imgCross.setTag(item);
  
    String email = item.email;
    String displayText = email;
    final String mobile = item.phone;
    if(TextUtils.isValidValues(mobile)) {
      String emailMobileSeparator = " ";
      displayText = (TextUtils.isValidValues(email) ? email + emailMobileSeparator : "") +
          PhoneNumberMaskUtil.getMaskedText10Digit(mobile);
    }
    viewHolder.tvInfo.setText(displayText);
  }
  
  private class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView tvInfo;
    ImageView imgCross;
    
    ItemViewHolder(View v) {
      super(v);
      tvInfo = ListItemUtil.getTV(v, R.id.tv_text);
  
      imgCross = ListItemUtil.getImgV(v, R.id.img_cross);
      // mCrossClickListener is an adapter field set when the adapter is built, so it already
      // exists when any holder is created.
      imgCross.setOnClickListener(mCrossClickListener);
    }
  }
  
  View.OnClickListener mCrossClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // With no listener, taps on the cross are ignored, and the row is not removed by the adapter
      // itself.
      if(crossListener != null) {
        crossListener.onCrossClicked((TeleMParticipants) v.getTag());
      }
    }
  };
}
