/*
 * Holds the server's reply to a file upload in one lazily built shared instance, mainly to expose
 * the attachment id it assigned. Getters read through getInstance(), and onClearData drops the
 * instance so the next access starts from an empty Response.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class UploadFileModel implements ClearAllModelsListener {
    private static UploadFileModel _obj = null;

    public Response response = new Response();

    public UploadFileModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static UploadFileModel getInstance() {
        if (_obj == null) {
            _obj = new UploadFileModel();
        }
        return _obj;
    }

    public void setList(UploadFileModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public String getAttachmentId() {
        // Empty unless data exists and attachment_id passes TextUtils.isTextValid.
        return isValidAttachment() ? getInstance().response.data.attachmentId : "";
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidAttachment() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.attachmentId);
    }

    public class Response {
        public UploadData data;
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }

    /**
     * Gson fills this from the data object, and mime_type maps onto fileType.
     */
    public class UploadData {
        @SerializedName("attachment_id")
        public String attachmentId;
        public String uuid;
        @SerializedName("mime_type")
        public String fileType;
    }
}
