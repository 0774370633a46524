/*
 * Lazily created singleton holding the check-in attachments and voice message ids. onClearData
 * empties the list and drops the singleton, so the next getInstance starts with a fresh, empty
 * model.
 */
package org.lanvalio.chaaps.models;

import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CheckInDetailDataModel implements ClearAllModelsListener {

    private static CheckInDetailDataModel _obj = null;
    public ArrayList<FileAttachmentModel> attachmentList = new ArrayList<>();
    public String voiceMessageAudioUuid, voiceMessageId;
    public int direct;

    private CheckInDetailDataModel() {

    }

    public static CheckInDetailDataModel getInstance() {
        if (_obj == null) {
            _obj = new CheckInDetailDataModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        if(_obj != null) {
            // The list is cleared and nulled on the old instance. Any caller still holding that
            // instance sees attachmentList as null afterwards.
            if(attachmentList!=null) {
                attachmentList.clear();
                attachmentList = null;
            }
            _obj = null;
        }
        return true;
    }
}
