/*
 * Holds document-screen state in a lazily created singleton and routes document previews by MIME
 * type to a player, an image screen or a URL-based screen. The selected document id and PID live
 * on that single instance. The static helpers map document list filters to status strings and test
 * MIME types.
 */
package org.lanvalio.chaaps.util;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.DocumentDetailsFragment;
import org.lanvalio.chaaps.fragments.OpenDocUrlFragment;
import org.lanvalio.chaaps.fragments.OpenUrlFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.audioPlayer.AudioWife;
import org.lanvalio.chaaps.util.audioPlayerWrapper.AudioVideoPlayerFragment;

public class DocumentsUtil {

    public static String STATUS_DELETED = "deleted";
    public static String STATUS_ALL = "all";
    public static String STATUS_ACTIVE = "active";
    public static String ASSIGN_TO_ME = "assign to me";
    public static final String DOCUMENT_CCM_MENU = "DOCUMENT_LISTING_NAV";

    /**
     * Created on the first getInstance call. The instance methods read and write fields through
     * getInstance(), which returns that same single object.
     */
    private static DocumentsUtil instance;

    private DocumentsUtil() {
    }

    public static DocumentsUtil getInstance() {

        if (instance == null) {
            instance = new DocumentsUtil();
        }
        return instance;
    }

    /**
     * selected document id
     */
    private String selectedDocId = "";

    /**
     * selected PID from tasks and alerts
     */
    private String selectedPID = "";

    /**
     * returns the selected document id
     *
     * @return
     */
    public String getSelectedDocId() {
        // The stored value is kept as set; each read passes it through TextUtils.getFormatText.
        return TextUtils.getFormatText(getInstance().selectedDocId);
    }

    /**
     * set selected document id
     *
     * @param selectedDocId
     */
    public void setSelectedDocId(String selectedDocId) {

        getInstance().selectedDocId = selectedDocId;
    }

    /**
     * set the selected PID from tasks and alerts
     * @param value
     */
    public void setPIDFromTaskAndAlerts(String value) {

        getInstance().selectedPID = value;
    }

    /**
     * returns the selected PID from tasks and alerts
     */
    public String getPIDFromTaskAndAlerts() {
        return TextUtils.getFormatText(getInstance().selectedPID);
    }


    /**
     * Does nothing for a null or invalid MIME type, a dead activity or a null id. Checks run in
     * order (audio or octet stream, then image, then anything else as an attachment URL), so an
     * audio type never reaches the later branches.
     */
    public static void invokePreviewDocs(FragmentActivity fragmentActivity, String title, String attachedFileName, String mime_type, String docId_) {
        if (mime_type != null) {
            if (DialogUtil.isActivityAlive(fragmentActivity)) {
                if(docId_ == null){
                    return;
                }
                String docId = docId_;
                if (!TextUtils.isTextValid(mime_type)) {
                    return;
                }
                if (mime_type.contains("audio") || mime_type.contains(Constants.OCT_STREAM)) {
                    // Without a usable file name nothing opens. Otherwise the extension chooses
                    // between the video player fragment and audio playback by id.
                    if(TextUtils.isTextValid(attachedFileName)){
                        String extension = TextUtils.getExtension(attachedFileName);
                        if(TextUtils.isTextValid(extension) && ImageUtil.isVideoFile(extension)){
                            BaseActivity.replaceFragment(fragmentActivity, AudioVideoPlayerFragment.getInstance(docId, attachedFileName));
                        }else{
                            AudioWife.getInstance().playAudioFromUuid(fragmentActivity, docId, false);
                        }
                    }
                } else if (mime_type.contains(Constants.IMAGE)) {
                    BaseActivity.replaceFragment(fragmentActivity, DocumentDetailsFragment.newInstance(docId,"",title));
                } else {
                    // Builds the attachment URL by formatting the document id into
                    // AppUrls.readAttachmentUrl and passing the result through
                    // BaseService.getTimeZoneOffSet.
                    String s = BaseService.getTimeZoneOffSet(String.format(AppUrls.readAttachmentUrl(), docId));
                    // A case-sensitive substring test: a word-processing type ending in "document"
                    // opens OpenDocUrlFragment, while application/pdf goes to OpenUrlFragment.
                    if (mime_type.contains("doc")) {
                        BaseActivity.replaceFragment(fragmentActivity, OpenDocUrlFragment.newInstance(s));

                    } else {
                        BaseActivity.replaceFragment(fragmentActivity, OpenUrlFragment.newInstance("", s, false));
                    }
                }
            }
        }
    }


    public enum DocumentsType {
        ACTIVE, DELETED, ALL,ASSIGN_TO_ME
    }

    /**
     * Maps each filter to its status string; a null argument throws NullPointerException from the
     * switch.
     */
    public String getStatus(DocumentsType statusToCheck) {

        switch (statusToCheck) {
            case ALL:
                return STATUS_ALL;
            case ACTIVE:
                return STATUS_ACTIVE;
            case DELETED:
                return STATUS_DELETED;
            case ASSIGN_TO_ME:
                // Here ASSIGN_TO_ME resolves to the String field, so this returns "assign to me".
                return ASSIGN_TO_ME;
            default:
                break;
        }
        // Reached only for a constant that has no case above.
        return "";
    }

    public static boolean isForPdf(String mime_type) {
        // Lowercases first, so "application/PDF" also counts.
        return TextUtils.isTextValid(mime_type) && mime_type.toLowerCase().contains("pdf");
    }
}
