/*
 * Singleton holding the earlier chat messages of a visit. setList installs a parsed instance and
 * marks it loaded. onClearData resets the flag and drops the singleton. getData always reads the
 * shared instance.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class OldChatListModel implements ClearAllModelsListener {

    private static OldChatListModel _obj = null;
    public Response response = new Response();
    public boolean isServiceDataLoaded = false;

    public OldChatListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OldChatListModel getInstance() {
        if (_obj == null) {
            _obj = new OldChatListModel();
        }
        return _obj;
    }

    /**
     * list must not be null, because the loaded flag is set on it.
     */
    public void setList(OldChatListModel list) {
        _obj = list;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is reset on this instance. A fresh instance from getInstance also starts with
        // the flag false.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public ArrayList<ChatMessage> getData() {
        // When ListUtil.isValidList rejects the data, a new empty list is returned. Items added to
        // it are not kept.
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<ChatMessage>();
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<ChatMessage> data = new ArrayList<>();
    }
}
