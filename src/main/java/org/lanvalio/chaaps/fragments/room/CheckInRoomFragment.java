/*
 * Runs patient check-in for a visit room. The patient enters a name, reads optional consent text
 * and taps check-in. That takes a camera photo, shrinks it to a 100 by 100 JPEG in app-private
 * storage, uploads it and then calls the check-in service. The visit data waits in
 * OpenVidManager's temp fields until check-in succeeds; setValuesInPref then copies it into the
 * stored fields and the waiting room is pushed. When the view is created, a logged-in provider is
 * first asked to log out; otherwise a patient with a stored visit is offered check-out or a return
 * to the waiting room. One progress HUD covers the whole photo, upload and service chain, and the
 * camera opens and closes with the fragment's resume, pause and destroy.
 */
package org.lanvalio.chaaps.fragments.room;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.PictureFormat;

import java.io.File;
import java.io.FileOutputStream;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.TermsDialogFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.listeners.OnLoadSettingListenerAbstract;
import org.lanvalio.chaaps.models.CheckInRoomModel;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ImageCaptureUtil;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TagUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.UploadFileUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.user.LogoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class CheckInRoomFragment extends BaseFragment {

    /**
     * HTML consent text with one anchor. setTextViewHTML swaps the anchor's URLSpan for a span
     * that opens the terms dialog, so the anchor's own link target is never followed.
     */
    private static final String CONSENT_TEXT = "By checking-in I hereby state that I have read, understood, and agree to the terms of this Informed Consent as well as <a href=''><font color='#0000FF'>Patient Terms and Condition</font></a> document and agree to participate in a Telemedicine Consultation";

    private EditText mPatNameEt;
    private final String TAG = TagUtil.getTag(this);

    public static CheckInRoomFragment getInstance() {
        return new CheckInRoomFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_checkin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mPatNameEt = getET(R.id.patNameEditText);
        mPatNameEt.setHint(getStr(R.string.enter_name));

        setBtnWidth(R.id.checkInBtn);

        // The check-in button starts disabled, and the watcher below enables it only while the
        // name field has text.
        mAQuery.id(R.id.checkInBtn).enabled(false).clicked(button -> performCheckIn());

        mPatNameEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mAQuery.id(R.id.checkInBtn).enabled(s.length() > 0);
            }
        });

        setProviderInfo(true);
        // The saved name is set after the watcher is attached, so a non-empty saved name enables
        // the button right away.
        mPatNameEt.setText(OpenVidManager.getInstance().getPatUserName());

        // The camera is looked up and set up only after a 400 ms delay. Until then the camera
        // field is null, so isValidCamera returns false and check-in, resume and pause leave it
        // alone. setLifecycleOwner ties the camera to this fragment's lifecycle.
        mUiHandler.postDelayed(() -> {
            camera = view.findViewById(R.id.camera);
            camera.setPictureFormat(PictureFormat.JPEG);
            camera.setLifecycleOwner(CheckInRoomFragment.this);
            camera.addCameraListener(new Listener());
        }, 400);

        // Posted so the choice runs after view setup finishes. The provider-login prompt takes
        // precedence over the existing check-in prompt.
        mUiHandler.post(() -> {
            if (DocToMeApplication.isLoggedIn()) {
                checkProviderLogin();
            } else {
                checkAlreadyCheckin();
            }
        });

        setTextViewHTML();
        CallingUtil.getInstance().getFcmToken(null);

    }


    @Override
    public void onStart() {
        super.onStart();
        NavToolBar.getInstance().showToolbar();
        // Runs on every start, so provider info and consent text are refreshed each time the
        // fragment returns. On the first start this repeats work from onViewCreated, this time
        // without the search animation.
        setProviderInfo(false);
        setTextViewHTML();
        setActionBarTitle(NONE, false);
        closeLeftDrawer();
        lockLeftDrawer();
    }

    /**
     * Uses the cached search-room data when it is valid. Otherwise it searches by the temp visit
     * id and fills in the provider info only when both the response code and the data are valid;
     * if not, it shows the service message.
     */
    private void setProviderInfo(boolean isAnimation) {
        if (SearchRoomModel.getInstance().isValidData()) {
            populateProviderInfo(false);
        } else {
            CallingUtil.getInstance().performSearchRoom(getAct(), OpenVidManager.getInstance().tempVezoId, false, isAnimation, () -> {
                if (ServiceUtil.isValidCode(SearchRoomModel.getInstance().response.code) && SearchRoomModel.getInstance().isValidData()) {
                    populateProviderInfo(false);
                } else {
                    showToast(ServiceUtil.getServiceMsg(SearchRoomModel.getInstance().response.message));
                }
            });
        }
    }

    /**
     * Acts only when both a visit id and a visit key are stored, which setValuesInPref does after
     * a successful check-in. Accepting checks out. Call data is cleared on a valid code or on the
     * message Session already finished, and any other result asks again by recursion. Declining
     * pops the back stack and returns to the waiting room.
     */
    private void checkAlreadyCheckin() {
        if (TextUtils.isValidValues(OpenVidManager.getInstance().getVezoId(), OpenVidManager.getInstance().getVisitKey())) {
            DialogUtil.showCustomConformationDialog(getAct(), getStr(R.string.check_out_proceed), getStr(R.string.stay_in_session), NONE, getStr(R.string.already_checked_in_msg), false, choice -> {
                if (DialogUtil.isAccept(choice)) {
                    CallingUtil.getInstance().performCheckOutRoom(getAct(), true, () -> {
                        showToast(Constants.getGeneralMsg());
                        if (ServiceUtil.isGeneralCodeValid())
                            CallingUtil.getInstance().clearCallData(getAct());
                        else if (Constants.getGeneralMsg().equals("Session already finished"))
                            CallingUtil.getInstance().clearCallData(getAct());
                        else {
                            checkAlreadyCheckin();
                        }
                    });
                } else {
                    popupBackDefault();
                    pushScreen(WaitingRoomFragment.getInstance());
                }
            });
        }
    }

    /**
     * Accepting logs the provider out. The three temp visit values are copied first and written
     * back with setTempData after a successful logout, so the pending visit survives it; a failed
     * logout asks again. Declining pops twice, clears the temp visit and posts a call to the main
     * activity's handleDirection when that instance exists.
     */
    private void checkProviderLogin() {
        if (DocToMeApplication.isLoggedIn()) {
            DialogUtil.showCustomConformationDialog(getAct(), "Yes", "No", NONE, getStr(R.string.provider_logged_in), false, choice -> {
                if (DialogUtil.isAccept(choice)) {
                    /* Backup the required data and perform logout */
                    final String tVK = OpenVidManager.getInstance().tempVisitKey;
                    final String tVU = OpenVidManager.getInstance().tempVisitUrl;
                    final String tVI = OpenVidManager.getInstance().tempVezoId;
                    LogoutUtil.getInstance().doLogout(getAct(), () -> {
                        showToast(Constants.getGeneralMsg());
                        if (ServiceUtil.isGeneralCodeValid()) {
                            OpenVidManager.getInstance().setTempData(tVK, tVI, tVU);
                        } else {
                            checkProviderLogin();
                        }
                    });
                } else {
                    popupBackDefault();
                    OpenVidManager.getInstance().clearTempData();
                    popupBackDefault();
                    mUiHandler.post(() -> {
                        if (MainActivity.sMainInstance != null)
                            MainActivity.sMainInstance.handleDirection();
                    });
                }
            });
        }
    }

    /**
     * Moves the URLSpan's range and flags onto a ClickableSpan that shows TermsDialogFragment. It
     * then removes the URLSpan so only the dialog handles taps.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                TermsDialogFragment.newInstance().show(getAct().getSupportFragmentManager(), TermsDialogFragment.class.getName());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private void setTextViewHTML() {
        // Hidden first so it stays gone when consent is not to be shown. When it is shown, the
        // text is rebuilt from scratch on each call.
        goneView(R.id.consentTextView);
        if(OpenVidManager.getInstance().isConsentShown()) {
            TextView text = getTV(R.id.consentTextView);
            CharSequence sequence = TextUtils.fromHtml(CONSENT_TEXT);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every link span across the whole parsed text, and makeLinkClickable
            // replaces each one.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            text.setText(strBuilder);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setVisibility(View.VISIBLE);
        }
    }

    private void capturePicture() {
        // A second take while one is already in progress is ignored.
        if (camera.isTakingPicture()) return;
        camera.takePicture();
    }

    private void capturePictureSnapshot() {
        if (camera.isTakingPicture()) return;
        camera.takePictureSnapshot();
    }

    /**
     * The progress HUD stays up through the photo, the upload and the check-in call. It is
     * dismissed by the check-in callback or by the capture and upload error paths.
     */
    private void performCheckIn() {
        String vezoName = TextUtils.getFieldText(mPatNameEt);
        // Needs a non-empty name, a camera that has been set up and no capture in progress.
        // Otherwise the tap does nothing and no HUD is shown.
        if (TextUtils.isTextValid(vezoName) && isValidCamera() && !camera.isTakingPicture()) {
            ServiceProgressDialog.showProgressHud(getAct());
            // The HUD stays up until a later step dismisses it; the next step is
            // Listener.onPictureTaken.
            capturePicture();
        }
    }

    private void sendCheckInService(String name) {
        if (hasInternetIssue()) return;
        CallingUtil.getInstance().performCheckInRoom(getAct(), OpenVidManager.getInstance().tempVezoId, OpenVidManager.getInstance().tempVisitKey, name, () -> {
            ServiceProgressDialog.dismissProgressHud();
            // Success needs both a valid response code and a valid uuid and id in the check-in
            // model. Otherwise the server message is shown and the user stays on this screen.
            if (ServiceUtil.isValidCode(CheckInRoomModel.getInstance().response.code) && CheckInRoomModel.getInstance().isValidUuidAndId()) {

                setValuesInPref(name);

                // The back stack is flushed before the waiting room is pushed. The push is posted
                // to the UI handler so it runs after the current callback.
                Util.flushStack(getAct());
                mUiHandler.post(() -> pushScreen(WaitingRoomFragment.getInstance()));
            } else {
                showToast(ServiceUtil.getServiceMsg(CheckInRoomModel.getInstance().response.message));
            }
        });
    }

    /**
     * Promotes the temp visit id, key and URL to the stored values that checkAlreadyCheckin tests,
     * and also stores the patient name and the host name from the search result. The temp values
     * are read before clearTempData runs, so this order must be kept.
     */
    private void setValuesInPref(String name) {
        OpenVidManager.getInstance().setPatUsername(name);
        OpenVidManager.getInstance().setCallerHostName(SearchRoomModel.getInstance().getUserName());
        OpenVidManager.getInstance().setVezoId(OpenVidManager.getInstance().tempVezoId);
        OpenVidManager.getInstance().setVisitKey(OpenVidManager.getInstance().tempVisitKey);
        OpenVidManager.getInstance().setVisitUrl(OpenVidManager.getInstance().tempVisitUrl);
        OpenVidManager.getInstance().clearTempData();
    }

    /**
     * Camera callbacks. Only the error and picture callbacks do work, and each failure path
     * dismisses the progress HUD started by performCheckIn.
     */
    private class Listener extends CameraListener {

        @Override
        public void onCameraOpened(CameraOptions options) {
        }

        @Override
        public void onCameraError(CameraException exception) {
            // Dismissing here keeps a camera failure from leaving the HUD on screen.
            super.onCameraError(exception);
            ServiceProgressDialog.dismissProgressHud();
        }

        @Override
        public void onPictureTaken(PictureResult result) {
            super.onPictureTaken(result);

            // toBitmap decodes asynchronously. A null bitmap ends the chain by dismissing the HUD.
            result.toBitmap(bitmap -> {

                if (bitmap != null) {

                    // Scaled to exactly 100 by 100 without filtering, whatever the source aspect
                    // ratio, which keeps the uploaded file small.
                    Bitmap resizeBitmap =
                            Bitmap.createScaledBitmap(bitmap, 100, 100, false);

                    ContextWrapper cw = new ContextWrapper(getAct());
                    // getDir returns an app-private directory named imageDir, creating it when
                    // needed. The file name carries the current time string.
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    File myPath = new File(directory, "Image_" + Util.getTimeAsString() + ".jpg");

                    try {
                        FileOutputStream fos = new FileOutputStream(myPath);
                        // Use the compress method on the BitMap object to write image to the OutputStream
                        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        // Both bitmaps are recycled once the file is written, since only the file
                        // is used after this.
                        bitmap.recycle();
                        resizeBitmap.recycle();
                        // Integer division reports whole kilobytes; for example, 2500 bytes logs
                        // as 2.
                        Logger.log(TAG + " onPictureTaken file size kb" + myPath.length() / 1024);
                        // Calls the Listener's own performUploadFile below.
                        performUploadFile(myPath);
                    } catch (Exception e) {
                        Logger.logException(e);
                        showToast("Error: " + e.getMessage());
                        ServiceProgressDialog.dismissProgressHud();
                    }
                } else {
                    ServiceProgressDialog.dismissProgressHud();
                }
            });
        }

        /**
         * Uploads the photo. On success it deletes the image file tracked by ImageCaptureUtil and
         * sends check-in with the name read from the field at that moment. An upload error or a
         * thrown exception dismisses the HUD.
         */
        private void performUploadFile(File fileData) {
            try {
                UploadFileUtil.getInstance().uploadFile(getAct(), fileData, false, new OnLoadSettingListenerAbstract() {
                    @Override
                    public void onLoadSuccess() {
                        ImageCaptureUtil.getInstance(getAct()).deleteImageFile(getAct(), true);
                        sendCheckInService(TextUtils.getFieldText(mPatNameEt));
                    }

                    @Override
                    public void onError() {
                        ServiceProgressDialog.dismissProgressHud();
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
                showToast("Error: " + e.getMessage());
                ServiceProgressDialog.dismissProgressHud();
            }
        }

        @Override
        public void onVideoTaken(VideoResult result) {
            super.onVideoTaken(result);
        }

        @Override
        public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
        }

        @Override
        public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
        }

        @Override
        public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {
            super.onExposureCorrectionChanged(newValue, bounds, fingers);
        }

        @Override
        public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
            super.onZoomChanged(newValue, bounds, fingers);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the camera only after the delayed setup has assigned it, and only when it is
        // closed.
        if (isValidCamera()) {
            if (!camera.isOpened()) {
                camera.open();
            }
        }
    }

    private boolean isValidCamera() {
        return camera != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isValidCamera()) {
            if (camera.isOpened()) {
                camera.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Close and destroy run only when the camera is open at destroy time.
        if (isValidCamera()) {
            if (camera.isOpened()) {
                camera.close();
                camera.destroy();
            }

        }
        super.onDestroy();
    }

    @Override
    public void showHideKeyboard(boolean isHide) {
        handleKeyboard(isHide, R.id.emergency_layout);
    }

    /**
     * Null until the delayed setup in onViewCreated assigns it.
     */
    private CameraView camera;

   @Override
   public void onCustomBackPress() {
        // Pops this screen and pushes the dashboard in place of the default back action.
        popupBackDefault();
       pushScreen(DashboardFragment.getInstance());
   }
}
