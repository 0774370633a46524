/*
 * Lets the user add photo and file attachments to a check-in and shows them in a layout. Tapping
 * the attachments label opens an attachment dialog. A camera capture arrives through captureImage,
 * which is registered with the ImageCaptureUtil singleton in onStart, and a picked file arrives
 * through onActivityResult with request code 0. Both paths set mUploadFileName and mImageBitmap
 * and then call performUploadFile, whose success callback reads those fields to add an entry to
 * the shared CheckInDetailDataModel list and redraw the layout. Deleting asks for confirmation,
 * removes the entry from the same list and redraws.
 */
package org.lanvalio.chaaps.fragments.room;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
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

public class CheckInDetailsFragment extends BaseFragment implements CaptureImageListener {
    private final String TAG = TagUtil.getTag(this);
    private EditText mDetailsEt;
    private LinearLayout mAttachmentsLayout;
    private TextView mAttachTv;
    private Bitmap mImageBitmap;
    /**
     * Name of the file being uploaded. The upload success callback reads it later, so it holds
     * whichever capture or pick set it last.
     */
    private String mUploadFileName = NONE;

    public static CheckInDetailsFragment getInstance() {
        return new CheckInDetailsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start so that captures delivered by the shared ImageCaptureUtil
        // reach this instance's captureImage.
        ImageCaptureUtil.getInstance(getAct()).setCaptureImageListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_check_in_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mDetailsEt = mAQuery.id(R.id.et_details).getEditText();
        mAttachmentsLayout = getLinearLayout(R.id.ll_attachments);
        mAttachTv = mAQuery.id(R.id.tv_attachments).getTextView();

        mAttachTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtil.showAttachmentDialog(getAct(), true, false, true);
            }
        });

        // Draws the attachments already held in the singleton list, so entries added before the
        // view was recreated appear again.
        ImageUtil.updateAttachmentViewAll(getAct(), NONE, mAttachmentsLayout, CheckInDetailDataModel.getInstance().attachmentList, mDelListener);
    }

    @Override
    public void showHideKeyboard(boolean isHide) {
        handleKeyboard(isHide, R.id.emergency_layout);
    }

    @Override
    public void captureImage(File fileData) {
        // The bitmap is kept as the preview for the attachment entry that is built when the upload
        // succeeds.
        mImageBitmap = ImageCaptureUtil.getInstance(getAct()).getBitmapFromFile(fileData);
        mUploadFileName = fileData.getName();
        performUploadFile(fileData);
    }

    private void performUploadFile(File fileData) {
        try {
            UploadFileUtil.getInstance().uploadFile(getActivity(), fileData, true, new OnLoadSettingListenerAbstract() {
                @Override
                public void onLoadSuccess() {
                    // Builds the entry from the upload response's attachment id and file type
                    // together with the stored name and bitmap. For a picked file the bitmap is
                    // null here.
                    CheckInDetailDataModel.getInstance().attachmentList.add(UploadFileUtil.getAttachmentObj(mUploadFileName, UploadFileModel.getInstance().response.data.attachmentId, UploadFileModel.getInstance().response.data.fileType, mImageBitmap));
                    ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, CheckInDetailDataModel.getInstance().attachmentList, mDelListener);
                    // delete the captured file after uploading
                    ImageCaptureUtil.getInstance(getAct()).deleteImageFile(getAct(), true);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the upload is logged and shown as a toast, and
            // the attachment list is left unchanged.
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    private View.OnClickListener mDelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The removal below runs only when the dialog reports choice 0.
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Are you sure you want to delete this attachment", which -> {
                if (which == 0) {
                    FileAttachmentModel attachMod = (FileAttachmentModel) v.getTag();
                    if (attachMod != null) {
                        // The tapped attachment is removed only when the tapped view carries a
                        // FileAttachmentModel tag and the list is non-empty. The view is then
                        // rebuilt from the remaining list.
                        if (ListUtil.isValidList(CheckInDetailDataModel.getInstance().attachmentList)) {
                            CheckInDetailDataModel.getInstance().attachmentList.remove(attachMod);
                            ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, CheckInDetailDataModel.getInstance().attachmentList, mDelListener);
                            // Drops the stored preview bitmap along with the removed entry.
                            mImageBitmap = null;
                        }
                    }

                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the file-picker path. Any other code with data is handed to
        // ImageCaptureUtil.handleImageAfterCapture along with the image size limits.
        if (requestCode == 0) {
            if (data != null) {
                String dirPath = ImageUtil.getPickerFilePath(data);
                String fileName = ImageUtil.getPickerFileName(data);
                // An empty file name or directory ends the handling with no upload and no message.
                if (fileName.isEmpty()) return;
                if (dirPath.isEmpty()) return;
                    /*
                    Check the size of the file
                    * */
                this.mUploadFileName = fileName;
                // A picked file has no preview bitmap, so any bitmap from an earlier capture is
                // cleared before the upload callback reads it.
                this.mImageBitmap = null;
                // The full path is the directory string and the file name joined directly. The
                // size check uses the limit 51200, and a file over it is only reported by a toast.
                if (ImageUtil.isValidSize(51200, ImageUtil.getFileSize(dirPath + fileName))) {
                    performUploadFile(new File(dirPath + fileName));
                } else {
                    showToast("File size should not be more than 50 MB");
                }

            }
        } else {
            if (data != null) {
                ImageCaptureUtil.getInstance(getAct()).handleImageAfterCapture(getActivity(), resultCode, requestCode, data, null, -1, 480, Util.IMG_WIDTH, Util.IMG_HEIGHT);
            }
        }
    }



}
