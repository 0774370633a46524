/*
 * Singleton holding the parsed check-in room response. setList swaps in a Gson-parsed instance and
 * tells OpenVidManager to set visitor data when that instance has data. Every constructed instance
 * registers with BaseActivity, so clearing data nulls the singleton. The getters and checks read
 * through getInstance() rather than this, and return NONE when the data or field is not valid.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class CheckInRoomModel implements ClearAllModelsListener {

    private static CheckInRoomModel _obj = null;
    public Response response = new Response();

    /**
     * Gson uses this no-argument constructor, so parsed instances register for clearing too.
     */
    public CheckInRoomModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CheckInRoomModel getInstance() {
        if (_obj == null) {
            _obj = new CheckInRoomModel();
        }
        return _obj;
    }

    public void setList(CheckInRoomModel list) {
        _obj = list;
        // _obj is assigned first, so isValidData checks the new instance. setList(null) leads
        // getInstance to build an empty model whose data is null, so OpenVidManager is not called.
        if (isValidData()) OpenVidManager.getInstance().setVisitorData();
    }

    @Override
    public boolean onClearData() {
        // Only the singleton reference is dropped. The next getInstance builds an empty model with
        // null data.
        _obj = null;
        return true;
    }

    public String getUUID() {
        if (isValidData()) {
            if (TextUtils.isTextValid(getInstance().response.data.uuid))
                return getInstance().response.data.uuid;
        }
        return NONE;
    }

    public String getID() {
        if (isValidData()) {
            if (TextUtils.isTextValid(getInstance().response.data.id))
                return getInstance().response.data.id;
        }
        return NONE;
    }

    public String getSessionId() {
        if (isValidData()) {
            if (TextUtils.isTextValid(getInstance().response.data.sessionId))
                return getInstance().response.data.sessionId;
        }
        return NONE;
    }

    public String getCallStatus() {
        if (isValidData()) {
            if (TextUtils.isTextValid(getInstance().response.data.status))
                return getInstance().response.data.status;
        }
        return NONE;
    }

    /**
     * True only when data exists and TextUtils.isValidValues accepts both the id and the UUID.
     */
    public boolean isValidUuidAndId() {
        return getInstance().isValidData() && TextUtils.isValidValues(getInstance().getID(), getInstance().getUUID());
    }

    /**
     * Compares the status with "in-progress" through TextUtils.areTwoStringEqual. A NONE status
     * never matches.
     */
    public boolean isStatusPending() {
        return isValidData() && TextUtils.areTwoStringEqual(getCallStatus(), "in-progress");
    }

    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    public class Data {
        public String id;
        public String uuid;

        @SerializedName("session_id")
        public String sessionId;
        public String status;
    }
}
