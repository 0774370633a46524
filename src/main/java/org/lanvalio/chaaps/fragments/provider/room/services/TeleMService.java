/*
 * Sends a session as JSON to the save endpoint, using the request handling inherited from
 * BaseService with the given activity as context.
 */
package org.lanvalio.chaaps.fragments.provider.room.services;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.provider.room.models.AddSessionDataModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;

public class TeleMService extends BaseService {

    public TeleMService(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Saves a session.
     * @param showProgress flag to show progress
     */
    public void saveSession(JSONObject jsonObject, ServiceCallBack serviceCallBack,boolean showProgress) {
        // The URL template gets the user token through String.format, and the AddSessionDataModel
        // instance is passed as the response model.
        postWithJson(String.format(AppUrls.getTeleMSaveUrl(), AppData.getUserToken()), jsonObject, serviceCallBack, AddSessionDataModel.getInstance(), showProgress);
    }
}
