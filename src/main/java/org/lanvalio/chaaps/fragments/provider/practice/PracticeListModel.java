/*
 * Lazily created singleton that caches the last practice list reply, shaped like the JSON with the
 * practices under data. The constructor registers it with BaseActivity for clearing; after
 * onClearData the next getInstance builds a new, empty instance. getPracticesData returns the
 * cached list or a fresh empty list.
 */
package org.lanvalio.chaaps.fragments.provider.practice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.AdapterUtil;
import org.lanvalio.chaaps.util.ListUtil;

public class PracticeListModel implements ClearAllModelsListener {

    private static PracticeListModel _obj;
    public Response response = new Response();

    private PracticeListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PracticeListModel getInstance() {
        if (_obj == null)
            _obj = new PracticeListModel();
        return _obj;
    }

    /**
     * Replaces the shared instance outright, so later getInstance calls return obj.
     */
    public void setList(PracticeListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Reads through getInstance rather than this, so an old reference still reports the
        // current singleton's data.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.practices);
    }

    /**
     * Whether the practice list holds exactly one practice.
     */
    public boolean isSinglePractice() {
        return getInstance().isValidData() && AdapterUtil.getItemCount(getInstance().response.data.practices) == 1;
    }

    public ArrayList<PracticeData> getPracticesData() {
        // When the data is valid the live list itself is returned, so changes to its items are
        // seen by every caller.
        return isValidData() ? getInstance().response.data.practices : new ArrayList<>();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public ArrayList<PracticeData> practices;
    }
}
