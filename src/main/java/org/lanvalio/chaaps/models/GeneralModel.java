/*
 * Singleton holding the message and code of a generic API response. setList swaps in a parsed
 * instance. Every constructed instance registers with BaseActivity, so onClearData nulls the
 * singleton and the next getInstance builds an empty one.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class GeneralModel implements ClearAllModelsListener {

    private static GeneralModel _obj = null;
    public Response response = new Response();

    public GeneralModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static GeneralModel getInstance() {
        if (_obj == null) {
            _obj = new GeneralModel();
        }
        return _obj;
    }

    public void setList(GeneralModel list) {
        // Replaces the shared instance outright. Passing null has the same effect as clearing.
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
