/*
 * Holds the fetched list of telemedicine sessions as a replaceable singleton. isServiceDataLoaded
 * becomes true when a reply is installed through setList and false again on the app-wide clear,
 * which also drops the instance.
 */
package org.lanvalio.chaaps.fragments.provider.room.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class TeleMListModel implements ClearAllModelsListener {
    private static TeleMListModel _obj = null;
    public static TeleMListModel getInstance() {
        if (_obj == null) {
            _obj = new TeleMListModel();
        }
        return _obj;
    }

    public void setList(TeleMListModel value) {
        _obj = value;
        _obj.isServiceDataLoaded = true;
    }

    //region Api response
    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<TeleMItemModel> data = new ArrayList<>();
    }
    //endregion

    public TeleMListModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isServiceDataLoaded;

    /**
     * Checks the singleton's list rather than this object's.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

}
