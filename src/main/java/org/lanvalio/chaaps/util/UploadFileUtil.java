/*
 * Uploads a file through AttachmentService and reports the result to one listener. The callback is
 * passed to ServiceCallBack by the method name string "uploadFileCallBack", so that string and the
 * method name must stay in step. The response is stored in the shared UploadFileModel, which
 * getAttachmentObj later reads to copy the uploaded attachment id into a new attachment.
 */
package org.lanvalio.chaaps.util;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.listeners.OnLoadSettingListenerAbstract;
import org.lanvalio.chaaps.models.FileAttachmentModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.services.AttachmentService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

/**
 * Singleton that holds the latest activity and listener until the upload callback. A second upload before the callback
 * replaces the listener, so only the latest caller hears the result.
 */
public class UploadFileUtil {

    private OnLoadSettingListener mOnLoadSettingListener;
    private static UploadFileUtil instance = new UploadFileUtil();
    private FragmentActivity mFragmentActivity;

    private UploadFileUtil() {
    }

    public static UploadFileUtil getInstance() {
        return instance;
    }

    /**
     * fileId is filled only if the last stored upload response holds a valid attachment, so call
     * this after a successful upload callback to carry the server id.
     */
    public static FileAttachmentModel getAttachmentObj(String title, String type, String fileType, Bitmap imageBitmap) {
        FileAttachmentModel mAttachment = new FileAttachmentModel();
        mAttachment.title = title;
        mAttachment.id = type;
        mAttachment.type = fileType;
        mAttachment.imageBitmap = imageBitmap;
        if (UploadFileModel.getInstance().isValidAttachment()) {
            mAttachment.fileId = UploadFileModel.getInstance().response.data.attachmentId;
        }
        return mAttachment;
    }

    public void uploadFile(FragmentActivity fragmentActivity, File file, boolean showProgressDialog, OnLoadSettingListenerAbstract onLoadSettingListener) {
        // With no activity nothing is uploaded and the listener is never called.
        if (fragmentActivity == null) {
            return;
        }
        this.mFragmentActivity = fragmentActivity;
        this.mOnLoadSettingListener = onLoadSettingListener;
        AttachmentService attachmentService = new AttachmentService(fragmentActivity);
        attachmentService.uploadFile(file, new ServiceCallBack(this, "uploadFileCallBack"), showProgressDialog);
    }

    @SuppressWarnings("unused")
    public void uploadFileCallBack(Object tag, Object errorMessageObj) {
        // The response object is cast to UploadFileModel and copied into the shared model before
        // the success check reads it.
        UploadFileModel.getInstance().setList((UploadFileModel) errorMessageObj);
        // Fields are cleared before notifying, so a listener that starts another upload from its
        // callback keeps its new listener.
        OnLoadSettingListener listener = mOnLoadSettingListener;
        mOnLoadSettingListener = null;
        mFragmentActivity = null;
        // Success needs both a valid response code and valid data; otherwise onError is called.
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code) && UploadFileModel.getInstance().isValidData()) {
            if (listener != null) {
                listener.onLoadSuccess();
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
