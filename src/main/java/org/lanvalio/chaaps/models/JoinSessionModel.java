/*
 * Singleton holding a join-session response with its id and UUID. setList swaps in a parsed
 * instance, and every constructed instance registers with BaseActivity for clearing. The getters
 * read the shared instance through getInstance(). They return NONE when data is missing or
 * TextUtils.isTextValid rejects the field.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class JoinSessionModel implements ClearAllModelsListener {

    private static JoinSessionModel _obj = null;
    public Response response = new Response();

    public JoinSessionModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static JoinSessionModel getInstance() {
        if (_obj == null) {
            _obj = new JoinSessionModel();
        }
        return _obj;
    }

    /**
     * After setList(null), the next getInstance builds an empty model whose getters return NONE.
     */
    public void setList(JoinSessionModel list) {
        _obj = list;
    }

    @Override
    public boolean onClearData() {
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

    /**
     * Checks the shared instance, not this object, which may be a stale reference.
     */
    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public JoinSessionModel.Data data;
    }

    public class Data {
        public String id;
        public String uuid;
    }
}
