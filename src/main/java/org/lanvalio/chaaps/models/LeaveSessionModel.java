/*
 * Singleton holding a leave-session response message and code. setList swaps in a parsed instance.
 * Every constructed instance registers with BaseActivity, so onClearData nulls the singleton and
 * the next getInstance starts empty.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class LeaveSessionModel implements ClearAllModelsListener {

    private static LeaveSessionModel _obj = null;
    public Response response = new Response();

    public LeaveSessionModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static LeaveSessionModel getInstance() {
        if (_obj == null) {
            _obj = new LeaveSessionModel();
        }
        return _obj;
    }

    public void setList(LeaveSessionModel list) {
        // Replaces the shared instance. The old one stays registered for clearing.
        _obj = list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
    }
}
