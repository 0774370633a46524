/*
 * Posts extra data as a JSON body to the extra-data endpoint, parsing the reply into the shared
 * GeneralModel.
 */
package org.lanvalio.chaaps.services;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;

import org.json.JSONObject;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.util.AppUrls;

public class ExtraDataService extends BaseService {

    public ExtraDataService(Activity context) {
        // The cast throws unless the activity is a FragmentActivity.
        super((FragmentActivity) context);
    }

    public void saveExtraData(JSONObject params, ServiceCallBack caller, boolean canShowProgress) {
        postWithJson(AppUrls.saveExtraDataUrl(), params, caller, GeneralModel.getInstance(), canShowProgress);
    }
}
