/*
 * Uploads one file as an attachment through BaseService's multipart post, parsing the reply into
 * the shared UploadFileModel instance.
 */
package org.lanvalio.chaaps.services;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;

import java.io.File;
import java.util.HashMap;

import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.util.AppUrls;

public class AttachmentService extends BaseService {

    public AttachmentService(Activity context) {
        // The activity passed in must be a FragmentActivity, otherwise this cast throws
        // ClassCastException.
        super((FragmentActivity) context);
    }


    public void uploadFile(File file, ServiceCallBack callBack, boolean showProgress) {

        // "-300" is formatted into the upload URL's placeholder.
        String serviceURL = String.format(AppUrls.uploadAttachmentUrl(), "-300");

        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("file", file);

        postWithFile(serviceURL, objectHashMap, callBack, UploadFileModel.getInstance(), showProgress);
    }
}
