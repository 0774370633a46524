/*
 * Holds the fetched provider list as a replaceable singleton, with a flag telling whether a
 * service reply has been stored. getOwnerPro finds the owning provider and stores a copy of it in
 * the telemedicine session draft.
 */
package org.lanvalio.chaaps.fragments.provider.room.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.util.ListUtil;

public class ProviderListModel implements ClearAllModelsListener {
    private static ProviderListModel _obj = null;
    public static ProviderListModel getInstance() {
        if (_obj == null) {
            _obj = new ProviderListModel();
        }
        return _obj;
    }

    /**
     * Installing a reply marks the data as loaded. The app-wide clear resets the flag and drops
     * the instance.
     */
    public void setList(ProviderListModel value) {
        _obj = value;
        _obj.isServiceDataLoaded = true;
    }

    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Provider> data = new ArrayList<>();

    }


    public ProviderListModel() {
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
     * A provider already set on the session draft wins. Otherwise the first provider marked as the
     * user's owner is cloned into the draft, so later calls skip the search. The result is an
     * empty string when neither exists.
     */
    public String getOwnerPro() {
        if (AddTelemedSessionDataModel.getInstance().telemedProvider != null) {
            return AddTelemedSessionDataModel.getInstance().telemedProvider.toString();
        }
        if (isValidData()) {
            for (Provider owner : getInstance().response.data) {
                if (owner.isUserOwner()) {
                    AddTelemedSessionDataModel.getInstance().telemedProvider = owner.clone();
                    return AddTelemedSessionDataModel.getInstance().telemedProvider.toString();
                }
            }
        }

        return "";
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }
}
