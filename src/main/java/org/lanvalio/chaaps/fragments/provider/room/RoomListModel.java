/*
 * Keeps one lazily created, app-wide holder of the room list response and answers room lookups on
 * it. Each new instance registers with BaseActivity as a clear-data listener; onClearData drops
 * the singleton, so the next getInstance builds an empty one and both the response and
 * refreshModel are discarded. The lookups read through getInstance() rather than this, so they
 * always answer for the current instance.
 */
package org.lanvalio.chaaps.fragments.provider.room;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.RoomItemModel;
import org.lanvalio.chaaps.util.AdapterUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class RoomListModel implements ClearAllModelsListener {
    /**
     * Raised by SessionDetailFragment after a session is started, checked out or deleted; nothing
     * in this class lowers it.
     */
    public boolean refreshModel = false;
    private static RoomListModel _obj;

    public Response response = new Response();

    public class Response {
        /**
         * Gson maps the JSON key "msg" here.
         */
        @SerializedName("msg")
        public String message;

        public String code;
        public ArrayList<RoomItemModel> data;
    }

    private RoomListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RoomListModel getInstance() {
        if (_obj == null)
            _obj = new RoomListModel();

        return _obj;
    }

    public void setList(RoomListModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null
            && ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Returns the first room whose userRole equals "owner" ignoring case, else the first room, or
     * null when there is no valid data.
     */
    public RoomItemModel getRoomObj() {
        if (getInstance().isValidData()) {
            for (RoomItemModel roomItemModel : getInstance().response.data) {
                if (TextUtils.areTwoStringEqualIgnoreCase(roomItemModel.userRole, "owner")) {
                    return roomItemModel;
                }
            }
            return getInstance().response.data.get(0);
        }
        return null;
    }

    public RoomItemModel getRoomObjByTitle(String roomName) {
        if (getInstance().isValidData()) {
            for (RoomItemModel roomItemModel : getInstance().response.data) {
                if (TextUtils.areTwoStringEqualIgnoreCase(roomItemModel.getRoomName(), roomName)) {
                    return roomItemModel;
                }
            }
        }
        return null;
    }

    public boolean hasOneObj() {
        return getInstance().isValidData()
            && AdapterUtil.getItemCount(getInstance().response.data) == 1;
    }

}
