/*
 * Shows internal guests (TeleMProvider) by name in the same row layout as external guests,
 * extending RecyclerView.Adapter directly and keeping the list itself. Each row's cross image is
 * tagged with its provider. One click listener, shared by all holders, passes the tagged provider
 * to crossListener, which decides what removal means.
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
import org.lanvalio.chaaps.fragments.openVidu.models.TeleMProvider;
import org.lanvalio.chaaps.util.AdapterUtil;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;

public class TelemInternalGuestRvAdapter 
  extends RecyclerView.Adapter<TelemInternalGuestRvAdapter.ItemViewHolder> {
  
  private final Context context;
  private final ArrayList<TeleMProvider> itemList;
  private final TelemCrossListener<TeleMProvider> crossListener;
  
  public TelemInternalGuestRvAdapter(Context context,
                                     ArrayList<TeleMProvider> itemList,
                                     TelemCrossListener<TeleMProvider> crossListener) {
    // The list reference is stored as given, so binds read whatever the caller's list holds at
    // that moment.
    this.itemList = itemList;
    this.context = context;
    this.crossListener = crossListener;
  }
  
  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    View view = ListItemUtil.getInflatedLayout(context,
        R.layout.telem_internal_guest_item, parent);
    return new ItemViewHolder(view);
  }
  
  @Override
  public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
    final TeleMProvider telemProvider = itemList.get(position);
    // Tagging on each bind keeps a recycled row's cross tied to the provider now shown in it.
    viewHolder.imgCross.setTag(telemProvider);
    viewHolder.tvInfo.setText(telemProvider.getName());
  }
  
  @Override
  public int getItemCount() {
    // The count comes from AdapterUtil, which takes the list as held, so the count follows the
    // caller's list.
    return AdapterUtil.getItemCount(itemList);
  }
  
  // region ================ ViewHolder ==================
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView tvInfo;
    ImageView imgCross;
    
    ItemViewHolder(View v) {
      super(v);
      tvInfo = ListItemUtil.getTV(v, R.id.tv_text);
      
      imgCross = ListItemUtil.getImgV(v, R.id.img_cross);
      imgCross.setOnClickListener(mCrossClickListener);
    }
  }
  // endregion ================ viewHolder ==================
  
  View.OnClickListener mCrossClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if(crossListener != null) {
        // The tag was set in onBindViewHolder, so the cast gets the provider last bound to this
        // row.
        crossListener.onCrossClicked((TeleMProvider) v.getTag());
      }
    }
  };
}
