/*
 * Shows one attachment, chosen by a uuid and title passed in as fragment arguments, by downloading
 * it into app-private file storage and playing it in a VideoView with a MediaController.
 * getInstance stores the arguments and onCreate reads them back. onViewCreated builds the views
 * and then starts downloadFile, whose Ion callback hands the file to playMedia. playMedia attaches
 * MediaPlayListener callbacks that start playback once prepared, toggle the shared progress dialog
 * while buffering, and leave the screen on completion. mVideoView and mMediaControls are shared by
 * initView, playMedia and the listener, so they must be set before the download callback fires.
 */
package org.lanvalio.chaaps.util.audioPlayerWrapper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class AudioVideoPlayerFragment extends BaseFragment {

    private static final String BUNDLE_UUID_KEY  = "bundle_uuid_key";
    private static final String BUNDLE_TITLE_KEY = "bundle_title_key";

    /**
     * Timeout in milliseconds passed to MediaController.show, so the controls stay visible for 5
     * seconds after playback starts.
     */
    private static int SHOW_DELAY = 5000;

    private MediaController mMediaControls;
    private VideoView       mVideoView;
    private TextView        mTitleTv;

    private String mUuid, mTitle;

    public AudioVideoPlayerFragment() {
    }

    /**
     * Values go through the arguments Bundle rather than constructor fields, so they are still
     * there when the system recreates the fragment and onCreate runs again.
     */
    public static AudioVideoPlayerFragment getInstance(String uuid, String title) {
        AudioVideoPlayerFragment fragment = new AudioVideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_UUID_KEY, uuid);
        bundle.putString(BUNDLE_TITLE_KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing, mUuid stays null and downloadFile returns early, so the
        // view shows but nothing loads.
        if (isValidArgs()) {
            mUuid = getArgStr(BUNDLE_UUID_KEY);
            mTitle = getArgStr(BUNDLE_TITLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            // initView must run before downloadFile, because the download callback and listeners
            // use mVideoView and mMediaControls.
            mAQuery = new AQuery(getAct(), view);
            initView();
            downloadFile();
        }
    }

    private void initView() {
        mTitleTv = mAQuery.id(R.id.linkedTextView).getTextView();
        mVideoView = (VideoView) mAQuery.id(R.id.video_view).getView();
        mMediaControls = new MediaController(getAct());
        mMediaControls.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaControls);
        if (TextUtils.isTextValid(mTitle))
            mTitleTv.setText(mTitle);
    }

    // Downloads the media into a local file named by the URL's hash, then plays it.
    private void downloadFile() {
        if (!TextUtils.isTextValid(mUuid) || !isValidAct())
            return;

        handleProgressBar(true);

        String fileUrl = getFileUrl();
        Logger.log("media url = " + fileUrl);
        String cacheDirPath = getAct().getFilesDir().getPath() + "/cs_audio/";
        // The file name is the URL's hashCode, so the same URL always reuses and overwrites one
        // file; the hash can be negative, giving names such as "-12345".
        String cachePath = cacheDirPath + fileUrl.hashCode();

        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            // mkdir creates only the last directory, which is enough because the app files
            // directory already exists.
            cacheDir.mkdir();
        }

        File cacheFile = new File(cachePath);
        try {
            // A failure here is only logged and the dialog hidden; execution still continues to
            // the download below.
            cacheFile.createNewFile();
        } catch (IOException exception) {
            Logger.logException(exception);
            handleProgressBar(false);
        }

        // Ion writes the response body into cacheFile and calls back with that file; on any
        // exception or null file the screen is closed via onCustomBackPress.
        Ion.with(getAct())
                .load(fileUrl)
                .write(cacheFile)
                .setCallback((exception, downloadedFile) -> {
                    if (exception == null && downloadedFile != null) {
                        handleProgressBar(false);
                        playMedia(downloadedFile);

                    } else {
                        Logger.logException(exception);
                        handleProgressBar(false);
                        onCustomBackPress();
                    }
                });
    }

    private void playMedia(File file) {

        if (file.exists()) {
            // Local copy shadows the field, so the null check and the calls below all use the same
            // reference.
            VideoView mVideoView = this.mVideoView;
            if (mVideoView != null) {
                mVideoView.setVideoURI(Uri.fromFile(file));
                mVideoView.setOnErrorListener(new MediaPlayListener(mVideoView));
                mVideoView.setOnCompletionListener(new MediaPlayListener(mVideoView));
                mVideoView.setOnPreparedListener(new MediaPlayListener(mVideoView));
                mVideoView.setOnInfoListener(new MediaPlayListener(mVideoView));
                // Replaces the controller made in initView; this one consumes the Back key on
                // key-up and closes the screen, and it is the instance onPrepared later shows.
                mVideoView.setMediaController(mMediaControls = new MediaController(getAct()) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            onCustomBackPress();
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Streams from a remote URL instead of a file; the progress dialog stays up until onPrepared
     * or a buffering-end event hides it.
     */
    private void playMedia(String url) {
        if (TextUtils.isTextValid(url)) {
            handleProgressBar(true);
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.setOnPreparedListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnErrorListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnCompletionListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnInfoListener(new MediaPlayListener(mVideoView));
            mVideoView.setMediaController(mMediaControls = new MediaController(getAct()) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        onCustomBackPress();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            });
        }
    }

    /**
     * One class implements all four player callbacks; each registration gets its own instance, all
     * holding the same VideoView.
     */
    private class MediaPlayListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener {
        private VideoView mVideoView;

        MediaPlayListener(VideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onCustomBackPress();
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion, and the screen stays open.
            showLongToast("Something went wrong while playing media file. Try again");
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mVideoView.start();
            // Uses mMediaControls, which by now is the Back-aware controller set in playMedia.
            mMediaControls.show(SHOW_DELAY);
            handleProgressBar(false);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Buffering start shows the dialog; buffering end or the first rendered video frame
            // hides it; true means the event was handled, and any other code returns false.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    handleProgressBar(true);
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    handleProgressBar(false);
                    return true;
            }
            return false;
        }
    }

    private String getFileUrl() {
        // Request URL is the attachments base URL with the uuid appended, then passed through
        // BaseService.getTimeZoneOffSet.
        String url = BaseService.getTimeZoneOffSet(AppUrls.attachmentsUrl() + mUuid);
        Logger.log("video Url: " + url);
        return url;
    }

    private void handleProgressBar(boolean isBusy) {
        // Shows the shared progress dialog with an empty message or dismisses it, so repeated
        // calls from several callbacks all act on one dialog.
        if (isBusy)
            ServiceProgressDialog.showProgressBar(getAct(), "");
        else
            ServiceProgressDialog.dismissProgressBar();
    }
}
