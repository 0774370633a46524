/*
 * Holds the login response that carries the current User in one shared instance, created only
 * through getInstance because the constructor is private. onClearData drops it so the next access
 * builds an empty one.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class UserModel implements ClearAllModelsListener {
    private static UserModel _obj = null;

    public Response response = new Response();

    private UserModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static UserModel getInstance() {
        if (_obj == null) {
            _obj = new UserModel();
        }
        return _obj;
    }

    public void setList(UserModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidUser() {
        // A fresh instance already has a Data object, so this depends on whether data.user was
        // filled, and it stays false until a parsed model is set.
        return getInstance().response.data != null && getInstance().response.data.user != null;
    }

    public class Response {
        public Data data = new Data();
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }

    public class Data {
        @SerializedName("User")
        public User user;
        @SerializedName("quickblox_conference_server_url")
        public String qbServerUrl;
    }
}
