/*
 * Holds the reply for a newly added session as a replaceable singleton and uses it to start that
 * session's call. The reply's session item supplies the visit key, URL and ids through null-safe
 * getters, which all read the current singleton. Each new instance registers for the app-wide
 * clear, and that clear drops the singleton so the next getInstance starts empty.
 */
package org.lanvalio.chaaps.fragments.provider.room.models;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.NetworkUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class AddSessionDataModel implements ClearAllModelsListener {
    private static AddSessionDataModel _obj = null;

    public Response response = new Response();

    public static AddSessionDataModel getInstance() {
        if (_obj == null) {
            _obj = new AddSessionDataModel();
        }
        return _obj;
    }

    /**
     * Replaces the singleton with the given instance. Later getter calls read its reply, even when
     * they are made on a different instance.
     */
    public void setList(AddSessionDataModel value) {
        _obj = value;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public TeleMItemModel data;
    }

    public AddSessionDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * When there is no connection it shows the failure dialog and returns before any helper is
     * touched. Otherwise the video manager gets the visit URL and the user's full name, with
     * visitor id and UUID reset to empty. Chat then loads for the visit key and the call starts,
     * and any missing reply value is passed as an empty string.
     */
    public void setDataAndStartCall(FragmentActivity mContext) {
        if (!NetworkUtil.isInternetConnected(mContext)) {
            NetworkUtil.internetFailedDialog(mContext);
            return;
        }
        OpenVidManager.getInstance().setVisitUrl(getVisitUrl());
        OpenVidManager.getInstance().setVisitorID("");
        OpenVidManager.getInstance().setVisitorUUID("");
        OpenVidManager.getInstance().setPatUsername(AppData.getInstance().getCurrentUserFullName());

        //for Chat implementation
        ChatUtil.getInstance().loadChatFromApi(mContext,getVisitKey(),null);
        CallingUtil.getInstance().startCall(mContext, "direction_session_detail", DocToMeApplication.prefs.getUserName(),
                getVisitKey(), getVezoId(), getVisitKey());
    }

    //region Response Model validation
    public boolean isValidData() {
        // Checks the singleton's reply, not this object's.
        return getInstance().response.data != null;
    }

    public String getVisitKey() {
        return isValidData() ? getValidString(getInstance().response.data.visitKey) : "";
    }

    public String getUUID() {
        return isValidData() ? getValidString(getInstance().response.data.uuid) : "";
    }

    public String getId() {
        return isValidData() ? getValidString(getInstance().response.data.id) : "";
    }

    public String getVezoId() {
        return isValidData() ? getValidString(getInstance().response.data.vezoId) : "";
    }

    public String getVisitUrl() {
        return isValidData() ? getValidString(getInstance().response.data.visitUrl) : "";
    }

    /**
     * A missing reply item and text the helper rejects both become an empty string, so no getter
     * above returns null.
     */
    private String getValidString(String str) {
        if (!isValidData() || !TextUtils.isTextValid(str)) {
            return "";
        }
        return str;
    }

    //endregion
}
