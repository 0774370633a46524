/*
 * Lets a visitor attach a single document during check-in and submit it. A file comes from the
 * camera through captureImage, or from a picker result with request code 0, and is then uploaded.
 * On success, the list in CheckInDetailDataModel is replaced by one FileAttachmentModel, the
 * attach label hides and the send action appears. Sending saves the first attachment's type and id
 * as 'attached_document' extra data for the OpenVidManager visitor, then records the flag and
 * leaves the screen. Deleting empties the list and restores the label.
 */
package org.lanvalio.chaaps.fragments.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import java.io.File;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.listeners.CaptureImageListener;
import org.lanvalio.chaaps.listeners.OnLoadSettingListenerAbstract;
import org.lanvalio.chaaps.models.CheckInDetailDataModel;
import org.lanvalio.chaaps.models.FileAttachmentModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ImageCaptureUtil;
import org.lanvalio.chaaps.util.ImageUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.UploadFileUtil;
import org.lanvalio.chaaps.util.Util;

public class AddAttachmentFragment extends BaseFragment implements CaptureImageListener {

    private final String TAG = TagUtil.getTag(this);

    private TextView mAttachTv;
    private LinearLayout mAttachmentsLayout;
    /**
     * Preview bitmap for camera captures; null for picked files.
     */
    private Bitmap mImageBitmap;
    /**
     * Name given to the next FileAttachmentModel; it is set from the camera file or the picker
     * result before each upload.
     */
    private String mUploadFileName = NONE;
    private MenuItem mSendItem;

    private final String EMPTY_ATTACHMENT_MSG = "Please attach at least one document";

    public AddAttachmentFragment() {
    }

    public static AddAttachmentFragment getInstance() {
        return new AddAttachmentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start so that camera results reach this fragment's captureImage.
        ImageCaptureUtil.getInstance(getAct()).setCaptureImageListener(this);
        setActionBarTitle(NONE, false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_attachment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);

        mAttachmentsLayout = getLinearLayout(R.id.ll_attachments);
        mAttachTv = mAQuery.id(R.id.tv_attachments).getTextView();
        mAttachTv.setOnClickListener(view1 -> onAttachBtnClick());

        // Redraws any attachment already in the shared list, so a returning user sees it;
        // mDelListener is passed as the click handler for the drawn attachments.
        ImageUtil.updateAttachmentViewAll(getAct(), NONE, mAttachmentsLayout, CheckInDetailDataModel.getInstance().attachmentList, mDelListener);

    }

    private void onAttachBtnClick() {
        // When an attachment exists, an information dialog with attachment_override_msg appears
        // first, and the chooser opens after it whichever button is pressed.
        if (ListUtil.isValidList(CheckInDetailDataModel.getInstance().attachmentList)) {
            DialogUtil.showInformationDialog(getAct(),NONE, getStr(R.string.attachment_override_msg),
                    whichButton -> ImageUtil.showAttachmentDialog(getAct(), true, false, true));
        } else {
            ImageUtil.showAttachmentDialog(getAct(), true, false, true);
        }
    }

    @Override
    public void captureImage(File cameraImageFile) {
        mImageBitmap = ImageCaptureUtil.getInstance(getAct()).getBitmapFromFile(cameraImageFile);
        mUploadFileName = cameraImageFile.getName();
        performUploadFile(cameraImageFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the file picker result; any other code that comes with data is handed
        // to ImageCaptureUtil.
        if (requestCode == 0) {
            if (data != null) {
                String sourcePath = ImageUtil.getPickerFilePath(data);
                String filename = ImageUtil.getPickerFileName(data);

                // An empty name or path skips the upload without a message.
                if (!filename.isEmpty() && !sourcePath.isEmpty()) {
                    mUploadFileName = filename;
                    // Picked files carry no preview bitmap, which clears any bitmap left from an
                    // earlier capture.
                    mImageBitmap = null;
                    // The picked file's size must pass isValidSize against 51200; the toast states
                    // this limit as 50 MB.
                    if (ImageUtil.isValidSize(51200, ImageUtil.getFileSize(sourcePath + filename))) {
                        performUploadFile(new File(sourcePath + filename));
                    } else {
                        showToast("File size should not be more than 50 MB");
                    }
                }
            }
        } else {
            if (data != null) {
                ImageCaptureUtil.getInstance(getAct()).handleImageAfterCapture(
                        getActivity(), resultCode, requestCode,
                        data, null, -1, 480, Util.IMG_WIDTH,
                        Util.IMG_HEIGHT);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.send_menu, menu);
        mSendItem = menu.findItem(R.id.action_send);
        // Hidden until an upload succeeds; the delete handler hides it again.
        mSendItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_send) {
            if (ListUtil.isValidList(CheckInDetailDataModel.getInstance().attachmentList)) {
                sendAttachedFile();
            } else {
                showToast(EMPTY_ATTACHMENT_MSG);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void sendAttachedFile() {

        // No request is made when hasInternetIssue reports a problem.
        if (hasInternetIssue())
            return;

        // Only element 0 is sent, matching the single-item list that performUploadFile keeps.
        Util.getInstance().saveExtraData(getAct(),
                OpenVidManager.getInstance().getVisitorId(),
                OpenVidManager.getInstance().getVisitorUUID(),
                "attached_document",
                CheckInDetailDataModel.getInstance().attachmentList.get(0).type,
                CheckInDetailDataModel.getInstance().attachmentList.get(0).id, true, isSaved -> {
                    // On a failed save the screen stays open and no flag is set.
                    if (isSaved) {
                        DocToMeApplication.prefs.setDocAttached(true);
                        popupBackDefault();
                    }
                });
    }


    /**
     * Asks for confirmation before removing; whichButton 0 is the only answer that proceeds.
     */
    private View.OnClickListener mDelListener = view -> DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Are you sure you want to delete this attachment", whichButton -> {
        if (whichButton != 0)
            return;

        if ((FileAttachmentModel) view.getTag() != null
                && ListUtil.isValidList(CheckInDetailDataModel.getInstance().attachmentList)) {

            // The whole list is cleared, not just the tagged item; then the empty list is redrawn,
            // the label is shown and the send action is hidden.
            CheckInDetailDataModel.getInstance().attachmentList.clear();
            ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, CheckInDetailDataModel.getInstance().attachmentList, this.mDelListener);
            showViews(mAttachTv);
            mImageBitmap = null;
            mSendItem.setVisible(false);
        }
    });

    private void performUploadFile(final File file) {
        try {
            UploadFileUtil.getInstance().uploadFile(getActivity(), file, true, new OnLoadSettingListenerAbstract() {
                @Override
                public void onLoadSuccess() {
                    // Cleared first so that a new upload replaces the earlier attachment instead
                    // of adding to it.
                    CheckInDetailDataModel.getInstance().attachmentList.clear();
                    // The id and file type come from the latest UploadFileModel response; the name
                    // and bitmap come from the fields set before the upload.
                    FileAttachmentModel obj = UploadFileUtil.getAttachmentObj(mUploadFileName, UploadFileModel.getInstance().response.data.attachmentId,
                            UploadFileModel.getInstance().response.data.fileType, mImageBitmap);
                    obj.path = file.getAbsolutePath();
                    CheckInDetailDataModel.getInstance().attachmentList.add(obj);
                    // Asks ImageCaptureUtil to delete its image file now that the upload has
                    // succeeded.
                    ImageCaptureUtil.getInstance(getAct()).deleteImageFile(getAct(), true);

                    goneViews(mAttachTv);
                    mSendItem.setVisible(true);
                    ImageUtil.updateAttachmentViewAll(getAct(), NONE, mAttachmentsLayout, CheckInDetailDataModel.getInstance().attachmentList, mDelListener);
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    @Override
    public void onCustomBackPress() {
        // An attachment makes back press ask through discardDialog; without one the screen closes
        // directly.
        if (ListUtil.isValidList(CheckInDetailDataModel.getInstance().attachmentList)) {
            discardDialog(() -> {
                super.onCustomBackPress();
            });

        } else {
            super.onCustomBackPress();
        }
    }

}
