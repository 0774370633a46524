/*
 * Lazily created singleton that holds tutorial metadata (a video and a document entry)
 * deserialized with Gson field names. setList replaces the singleton with a loaded copy, and
 * onClearData drops it when BaseActivity clears models. The accessors always read through
 * getInstance() and return an empty string when a level of the data is missing.
 */
package org.lanvalio.chaaps.fragments.dashboard.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class TutorialMetaModel implements ClearAllModelsListener, Serializable {
    private static TutorialMetaModel _instance;
    public Response response;
    public boolean isServiceDataLoaded;

    private TutorialMetaModel() {
        response = new Response();
        // Each new instance registers itself as a clear-data listener, so an instance created
        // after a clear is registered again.
        BaseActivity.addClearDataListener(this);
    }

    public static TutorialMetaModel getInstance() {
        if (_instance == null) {
            _instance = new TutorialMetaModel();
        }
        return _instance;
    }

    // Replaces the singleton with the given model and marks it as loaded
    public void setList(TutorialMetaModel TutorialList) {
        // The passed model becomes the singleton itself; the instance this is called on is not
        // updated.
        _instance = TutorialList;
        _instance.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        if (_instance != null) {
            _instance.isServiceDataLoaded = false;
        }
        // Nulling the singleton makes the next getInstance() build an empty model with
        // isServiceDataLoaded false.
        _instance = null;
        return true;
    }

    public boolean isVideoDataValid() {
        // Checks data before video, so a response without data returns false instead of throwing.
        return getInstance().isDataValid() && getInstance().response.data.video != null;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isDocumentDataValid() {
        return getInstance().isDataValid() && getInstance().response.data.document != null;
    }


    public String getDocumentId() {
        // Example: when the response has data but no document, isDocumentDataValid is false and
        // the method returns an empty string.
        if (getInstance().isDocumentDataValid()) {
            return TextUtils.getValidText(getInstance().response.data.document.attachmentId);
        }
        return "";
    }

    public String getVideoUrl() {
        if (getInstance().isVideoDataValid()) {
            return TextUtils.getValidText(getInstance().response.data.video.path);
        }
        return "";
    }


    public class Response implements Serializable {
        public String code;

        @SerializedName("msg")
        public String message;

        public TutorialData data;
    }


    public class TutorialData implements Serializable {
        public TutorialMetaItem video;
        public TutorialMetaItem document;
    }

    public class TutorialMetaItem implements Serializable {
        @SerializedName("attachment_id")
        public String attachmentId;
        public String path;
        public String title;

    }

}
