/*
 * Keeps the latest room search response in one shared, lazily built instance and turns its fields
 * into display-ready values. Each getter reads through getInstance() rather than this, so it
 * reflects whatever setList last stored, and falls back to an empty string or false when
 * response.data or its user is missing. Every constructed instance registers itself for the
 * clear-data callback, and onClearData drops the shared instance so the next getInstance starts
 * from an empty Response.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class SearchRoomModel implements ClearAllModelsListener {
    private static SearchRoomModel _obj = null;
    public Response response = new Response();

    public SearchRoomModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SearchRoomModel getInstance() {
        if (_obj == null) {
            _obj = new SearchRoomModel();
        }
        return _obj;
    }

    public void setList(SearchRoomModel roomModel) {
        // Replaces the shared instance; passing null makes the next getInstance build a fresh one.
        _obj = roomModel;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public String getVisitKey() {
        return isValidData() ? getValidString(getInstance().response.data.visitKey) : "";
    }

    public String getVezoId() {
        return isValidData() ? getValidString(getInstance().response.data.vezoId) : "";
    }

    public String getVisitUrl() {
        return isValidData() ? getValidString(getInstance().response.data.visitUrl) : "";
    }

    private String getValidString(String value) {
        return isValidData() && TextUtils.isTextValid(value) ? value : "";
    }

    public String getProviderRole() {
        return isValidData() ? getValidString(getInstance().response.data.userRole) : "";
    }

    public String getProviderStatus() {
        // Capitalisation runs after the fallback, so a missing status passes an empty string to
        // makeFirstLetterCapital.
        return TextUtils.makeFirstLetterCapital(isValidData() ? getValidString(getInstance().response.data.status) : "");
    }

    public String getProviderMsg() {
        return isValidData() ? getValidString(getInstance().response.data.statusMsg) : "";
    }

    public String getUserUUId() {
        return isValidUserData() && TextUtils.isTextValid(getInstance().response.data.user.file) ? getInstance().response.data.user.file : "";
    }

    public void setProviderStatus(String providerModel) {
        // Writes into the shared response and needs response.data to be present, otherwise it
        // throws NullPointerException.
        getInstance().response.data.status = providerModel;
    }

    public boolean getConsentKey() {
        // Reads show_vezo_consent as a boolean through TextUtils.getBoolFromStr and gives false
        // when there is no data.
        return getInstance().isValidData() ? TextUtils.getBoolFromStr(getInstance().response.data.showVezoConsent) : false;
    }

    public String getUserName() {
        if (isValidUserData()) {
            RoomUserModel user = getInstance().response.data.user;
            return getFullName(user.title, user.firstName, user.middleName, user.lastName, user.suffix);
        }
        return "";
    }

    public String getUserSpeciality() {
        return isValidUserData() && TextUtils.isTextValid(getInstance().response.data.user.specialityTitle) ? getInstance().response.data.user.specialityTitle : "";
    }

    private boolean isValidUserData() {
        return isValidData() && getInstance().response.data.user != null;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    private String getFullName(String title, String firstName, String middleName, String lastName, String suffix) {
        title = TextUtils.getFormatText(title);
        firstName = TextUtils.getFormatTextNA(firstName);
        middleName = TextUtils.getFormatText(middleName);
        lastName = TextUtils.getFormatTextNA(lastName);
        suffix = TextUtils.getFormatText(suffix);
        // Trace: if the formatting calls yield Dr, Ann, empty, Lee and empty, the result is Dr,
        // Ann and Lee each followed by Util.SPACE, with nothing added for the empty middle name or
        // suffix.
        return getText(title) + getText(firstName) + getText(middleName) + getText(lastName) + suffix;
    }

    private String getText(String value) {
        // Calls isEmpty, so the value must not be null.
        return value.isEmpty() ? "" : value + Util.SPACE;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public RoomItemModel data;
    }
}
