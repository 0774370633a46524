/*
 * Singleton holding a ping response, used to read whether a call is in progress or completed.
 * setList swaps in a parsed instance, and every constructed instance registers with BaseActivity
 * for clearing. Both checks read the shared instance and need a valid code from ServiceUtil,
 * non-null data and a matching status string.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class PingDataModel implements ClearAllModelsListener {

    private static PingDataModel _obj = null;
    public Response response = new Response();

    public PingDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PingDataModel getInstance() {
        if (_obj == null) {
            _obj = new PingDataModel();
        }
        return _obj;
    }

    public void setList(PingDataModel list) {
        _obj = list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isCallInProgress() {
        // True only when the status equals "in-progress" according to TextUtils.areTwoStringEqual.
        return ServiceUtil.isValidCode(getInstance().response.code) && isValidData()
                && TextUtils.areTwoStringEqual(getInstance().response.data.status, "in-progress");
    }

    public boolean isCallCompleted() {
        // True only when the status equals "completed". A status matching neither string makes
        // both checks false.
        return ServiceUtil.isValidCode(getInstance().response.code) && isValidData()
                && TextUtils.areTwoStringEqual(getInstance().response.data.status, "completed");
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

    /**
     * Gson fills status from the "status" key. Only this class's own methods read it.
     */
    private class Data {
        String status;
    }
}
