/*
 * Shared helpers for the provider's telemedicine room screens, kept in a lazily created singleton.
 * onClearData drops that singleton, so the next getInstance call builds a fresh one. Static
 * helpers format session times and test for the scheduled status. The room picker dialog lists
 * rooms, marks the current one, and writes a confirmed switch into RoomDataModel before telling
 * the caller. Deleting a session runs a confirmation, a progress callback and a JSON post, then
 * delSessionCallback stores the response in GeneralModel and notifies the listener kept from the
 * confirmation.
 */
package org.lanvalio.chaaps.fragments.provider.room.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.provider.room.RoomDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.RoomItemModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;

public class TeleMUtil implements ClearAllModelsListener {

    private static TeleMUtil instance;

    public static final String  STATUS_SCHEDULED = "scheduled";
    /**
     * The day field is wrapped in literal asterisks so getFormattedTime can find it; 'd' gives the
     * day without a leading zero, and 'hh:mm a' gives a 12-hour time.
     */
    public static final String  SESSION_TIME_FORMAT = "E, MMM *d*, yyyy hh:mm a";

    public static TeleMUtil getInstance() {
        if (instance == null) {
            instance = new TeleMUtil();
        }
        return instance;
    }

    /**
     * Converts a 'yyyy-MM-dd HH:mm' string to SESSION_TIME_FORMAT with upper-case AM/PM and an
     * ordinal suffix on the day; input that fails TextUtils.isTextValid gives an empty string.
     */
    public static String getFormattedTime(String strTime){
        if(!TextUtils.isTextValid(strTime)){
            return "";
        }
        String formattedTime = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm",
                SESSION_TIME_FORMAT, strTime).replace("am","AM").replace("pm","PM");
        try {
            // the day is wrapped in '*' so its ordinal suffix can be inserted
            StringBuilder stringBuilder = new StringBuilder(formattedTime);
            int startIndex = stringBuilder.indexOf("*");
            int endIndex = stringBuilder.lastIndexOf("*")+1;
            String day = stringBuilder.substring(startIndex, endIndex).replace("*","");
            // For day 5, the marked text '*5*' becomes '5' followed by DATE_SUFFIXES[5]; the day
            // number is used directly as the array index.
            stringBuilder.replace(startIndex,endIndex,day+DateTimeUtil.DATE_SUFFIXES[Util.getIntegerValue(day)]);
            return stringBuilder.toString();
        }catch (Exception e){
            Logger.logException(e);
        }
        return formattedTime;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is cleared, so the next getInstance call creates a new object;
        // false is returned.
        instance = null;
        return false;
    }


     public static boolean isStatusSchedule(String status) {
        // True only for a status that passes isValidValues and that TextUtils.areTwoStringEqual
        // matches to STATUS_SCHEDULED.
        return TextUtils.isValidValues(status) && TextUtils.areTwoStringEqual(status, STATUS_SCHEDULED);
    }

    /**
     * Does nothing when the activity is null or the list fails ListUtil.isValidList; otherwise it
     * builds the dialog from room_selection_dialog and shows it.
     */
    public void showRoomSelectionDialog(FragmentActivity activity, ArrayList<RoomItemModel> arrayList, IOnPracticeSelectedListener listener) {
        if (activity != null && ListUtil.isValidList(arrayList)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(activity);
            View convertView = inflater.inflate(R.layout.room_selection_dialog, null, false);
            AQuery aQuery = new AQuery(convertView);
            ImageView img_Cancel = aQuery.id(R.id.img_cancel).getImageView();
            builder.setView(convertView);
            Dialog mDialog = builder.create();
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            img_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog(mDialog);

                }
            });

           RecyclerView rvRoomList=RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
            rvRoomList.setAdapter(null);
         rvRoomList.setAdapter(new RecyclerViewAdapter<RoomItemModel>(arrayList)  {
             @Override
             public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                 View convertView = ListItemUtil.getInflatedLayout(activity, R.layout.room_selection_item, parent);
                 return new RoomItemHolder(convertView);
             }

             @Override
             public void onBindData(RecyclerView.ViewHolder viewHolder, RoomItemModel item) {
                 RoomItemHolder holder = (RoomItemHolder) viewHolder;
                 holder.tvRoom.setText(item.getRoomName());

                 // The check mark shows only on the room that RoomDataModel treats as currently
                 // selected.
                 boolean buisnessId = RoomDataModel.getInstance().isSelectedRoomSame(item);
                 holder.imgChecked.setVisibility(buisnessId ? View.VISIBLE : View.GONE);

                 holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // A switch needs a valid current room whose name differs from the tapped
                         // one; otherwise the tap only closes the dialog.
                         if (RoomDataModel.getInstance().isValidSelectedRoom() && !TextUtils.areTwoStringEqual(RoomDataModel.getInstance().selectedRoom.getRoomName(), item.getRoomName())) {

                             DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, "Are you sure you want to switch the room?", whichButton -> {
                                 if (DialogUtil.isAccept(whichButton)) {
                                     // The selection is written before the listener runs, so the
                                     // listener already sees the new room in RoomDataModel.
                                     RoomDataModel.getInstance().selectedRoom = item;
                                     if(RoomDataModel.getInstance().isValidSelectedRoom() && listener != null){
                                         listener.onPracticeChanges(item);
                                     }
                                     dismissDialog(mDialog);
                                 }
                             });
                         } else {
                             dismissDialog(mDialog);
                         }
                     }
                 });
             }
         });
            RecyclerViewUtil.setRecyclerSetting(activity,rvRoomList);
            DialogUtil.show(mDialog, activity);
        }
    }
    class RoomItemHolder extends RecyclerView.ViewHolder{
        TextView tvRoom;
        ImageView imgChecked;
        RoomItemHolder(View itemView) {
            super(itemView);

            tvRoom = ListItemUtil.getTV(itemView,R.id.tv_room_name);

            imgChecked = ListItemUtil.getImgV(itemView, R.id.img_checked);
        }
    }

    /**
     * Calls dismiss and then cancel on the same dialog; the cancel icon and each row outcome that
     * closes the picker use it.
     */
    private void dismissDialog(Dialog dialog) {
           dialog.dismiss();
            dialog.cancel();
    }


    /**
     * Listener of the most recent confirmed delete. A response hands it on and clears it, so only
     * one response notifies it and the singleton does not keep the caller afterwards.
     */
    private ITelemedDeleteListener deleteItemListener;

    /**
     * Handle the delete session click event
     */
    public void handleSessionDeleteClick(FragmentActivity activity, TeleMItemModel item, boolean showProgress, ITelemedDeleteListener itemClicker) {
        if(activity==null || item==null){
            return;
        }
        String msg="Are you sure you want to delete this Scheduled Session?";
        // Only an accepted answer stores the listener, asks it to show listing progress and starts
        // the delete; declining leaves everything unchanged.
        DialogUtil.showCustomConformationDialog(activity, "Yes","No", "Delete Scheduled Session", msg, false, whichButton -> {
            if(DialogUtil.isAccept(whichButton)){
                // Stored before the request so delSessionCallback can reach the caller; a later
                // confirmation replaces one that is still waiting.
                deleteItemListener=itemClicker;
                if(itemClicker!=null){
                    itemClicker.showProgressForListing();
                }
                deleteSession(activity,item,showProgress);
            }
        });
    }

    private void deleteSession(FragmentActivity activity, TeleMItemModel item, boolean showProgress) {
        if(activity==null || item==null){
            return;
        }
        try {
            // A plain BaseService posts {"id": item id} to the delete URL filled with the user
            // token, passing the GeneralModel singleton as the response model.
            BaseService telemdService = new BaseService(activity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", item.getId());
            // The ServiceCallBack gets this instance and the name of delSessionCallback, the
            // method below that handles the response.
            telemdService.postWithJson(String.format(AppUrls.getTeleMDelUrl(),AppData.getUserToken()),jsonObject, new ServiceCallBack(this,"delSessionCallback"), GeneralModel.getInstance(),showProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * ob2 is cast to GeneralModel and copied into the singleton with setList; any other type would
     * throw ClassCastException before the listener is notified.
     */
    public void delSessionCallback(Object ob1, Object ob2){
        GeneralModel.getInstance().setList((GeneralModel) ob2);
        ITelemedDeleteListener listener = deleteItemListener;
        deleteItemListener = null;
        if(listener!=null){
            listener.onItemDeleted();
        }
    }

}
