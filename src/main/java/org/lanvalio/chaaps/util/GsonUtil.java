/*
 * Unwraps server replies shaped as a "response" object that holds "data", turning that data into a
 * JSONArray, a JSONObject or a string, and reads single string fields from org.json objects.
 * getData feeds getParseData, which maps each array element through Gson into an
 * AutoCompleteObject, and getTitleIdList, which builds id/title items directly. The remaining
 * methods serialize objects to JSON text or to a JSONObject through Gson.
 */
package org.lanvalio.chaaps.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteObject;
import org.lanvalio.chaaps.util.autocompleteTextUtil.AutoCompleteUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class GsonUtil {

    public static Gson getGson() {
        return new Gson();
    }

    /**
     * An index out of range or a missing key throws JSONException instead of returning a default,
     * unlike getValue below.
     */
    public static String getKeyFromJson(JSONArray jArray, int pos, String key) throws JSONException {
        JSONObject obj = getJsonObject(jArray, pos);
        return obj.getString(key);
    }

    public static String getIdFromJson(JSONArray jArray, int pos) throws JSONException {
        JSONObject obj = getJsonObject(jArray, pos);
        return obj.getString(AutoCompleteUtil.ID);
    }

    public static String getNameFromJson(JSONArray jArray, int pos) throws JSONException {
        JSONObject obj = getJsonObject(jArray, pos);
        return obj.getString(AutoCompleteUtil.NAME);
    }

    public static String getFacFromJson(JSONArray jArray, int pos) throws JSONException {
        JSONObject obj = getJsonObject(jArray, pos);
        return obj.getString(AutoCompleteUtil.SPECIALITY);
    }

    private static JSONObject getJsonObject(JSONArray jArray, int pos) throws JSONException {
        return jArray.getJSONObject(pos);
    }

    /**
     * Gson converts each element to class1, and the result is wrapped with its toString() as
     * display text. An error stops the loop, but items already added are still returned.
     */
    public static ArrayList<AutoCompleteObject> getParseData(String jsonStr, Class class1) {
        ArrayList<AutoCompleteObject> listItems = new ArrayList<>();
        try {
            JSONArray jArray = GsonUtil.getData(jsonStr);
            if (jArray.length() > 0) {

                Gson gson = GsonUtil.getGsonBuilder();
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    Object obj = gson.fromJson(jObj.toString(), class1);
                    listItems.add(AutoCompleteObject.getAutoObject(obj, getObjIdKey(obj), obj.toString()));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return listItems;
    }

    private static String getObjIdKey(Object obj) {
        return "";
    }

    /**
     * Pretty printing and null serialization change only toJson output, so the fromJson call above
     * parses as a default Gson would.
     */
    private static Gson getGsonBuilder() {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .create();
        return gson;
    }

    /**
     * Invalid JSON or a missing "response" or "data" key yields an empty array, but malformed
     * nested text still throws. Both levels are read with getString and parsed again, so each may
     * be a nested value or a string holding JSON.
     */
    public static JSONArray getData(String jsonStr) throws JSONException {
        if (ServiceUtil.isValidJSON(jsonStr)) {
            JSONObject jObj = getJsonObject(jsonStr);
            if (jObj.has("response")) {
                JSONObject jObj1 = getJsonObject(jObj.getString("response"));
                if (jObj1.has("data")) {
                    JSONArray jArray = new JSONArray(jObj1.getString("data"));
                    return jArray;
                }
            }
        }
        return new JSONArray();
    }

    /**
     * Strict counterpart of getData for object payloads, so a missing key or a non-object value
     * throws JSONException.
     */
    public static JSONObject getObjData(String jsonStr) throws JSONException {
        JSONObject jObj = getJsonObject(getJsonObject(jsonStr).getString("response"));
        return jObj.getJSONObject("data");
    }

    private static JSONObject getJsonObject(String jsonStr) throws JSONException {
        return new JSONObject(jsonStr);
    }

    /**
     * A missing key and a read error both give "", and otherwise the value passes through
     * TextUtils.getValidText.
     */
    private static String getValue(JSONObject jObj, String key) {
        if(jObj.has(key)) {
            try {
                return TextUtils.getValidText(jObj.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getId(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.ID);
    }

    public static String getName(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.NAME);
    }

    public static String getSpeciality(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.SPECIALITY);
    }

    public static String getSpecialityId(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.SPECIALITY_ID);
    }

    public static String getFax(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.FAX);
    }

    public static String getPhone(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.PHONE);
    }

    public static String getLocation(JSONObject jObj) {
        return getValue(jObj, AutoCompleteUtil.LOCATION);
    }

    public static String getTitle(JSONObject jObj) {
        return getValue(jObj, FieldUtil.TITLE);
    }

    /**
     * Items carry no source object, only an id and a title, and absent keys become "" through
     * getValue.
     */
    public static ArrayList<AutoCompleteObject> getTitleIdList(String jsonStr) {
        ArrayList<AutoCompleteObject> listItems = new ArrayList<>();
        try {
            JSONArray jArray = GsonUtil.getData(jsonStr);
            for(int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                listItems.add(AutoCompleteObject.getAutoObject(null, GsonUtil.getId(jObj), GsonUtil.getTitle(jObj)));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return listItems;
    }

    /**
     * Returns "data" as raw text, whatever its JSON type, and throws if either key is missing.
     */
    public static String getDataStr(String jsonStr) throws JSONException {
        JSONObject jObj = getJsonObject(getJsonObject(jsonStr).getString("response"));
        return jObj.getString("data");
    }

    public static String getStrFromObj(Object object) {
        return getGson().toJson(object);
    }

    /**
     * Round-trips through Gson's default settings, so null fields are left out of the resulting
     * object.
     */
    public static JSONObject getJSONObj(Object object) throws JSONException {
        return new JSONObject(getStrFromObj(object));
    }
}
