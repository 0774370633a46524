/*
 * Each playAudioFromUuid call frees the previous MediaPlayer, builds a new one for the attachment
 * URL and prepares it asynchronously. The prepared callback starts playback. Completion, a
 * playback error or a failed setDataSource each release the player and clear mMediaPlayer. The
 * single instance is created lazily on first use.
 */
package org.lanvalio.chaaps.util.audioPlayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

/**
 * Plays one audio attachment at a time, streamed from the attachment URL. Starting another one
 * stops the current one.
 */
public class AudioWife {

    private static AudioWife sInstance;
    private MediaPlayer mMediaPlayer;

    private AudioWife() {
    }

    public static AudioWife getInstance() {
        if (sInstance == null) {
            sInstance = new AudioWife();
        }
        return sInstance;
    }

    /**
     * With showProgress the progress dialog stays up until playback starts or fails.
     */
    public void playAudioFromUuid(FragmentActivity activity, String uuid, boolean showProgress) {
        // Releasing first is what stops any audio still playing before the new player replaces it.
        release();
        String url = BaseService.getTimeZoneOffSet(AppUrls.attachmentsUrl() + uuid);
        Logger.log("AudioWife url: " + url);
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(mp -> {
            if (showProgress) ServiceProgressDialog.dismissProgressBar();
            mp.start();
        });
        player.setOnCompletionListener(mp -> release());
        player.setOnErrorListener((mp, what, extra) -> {
            if (showProgress) ServiceProgressDialog.dismissProgressBar();
            ToastUtil.getInstance().showToastMsg(activity, "Unable to play the audio");
            release();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(url);
            // The dialog is shown only after setDataSource succeeds, so the IOException path never
            // leaves it on screen.
            if (showProgress) ServiceProgressDialog.showProgressBar(activity, "");
            player.prepareAsync();
        } catch (IOException e) {
            Logger.logException(e);
            release();
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field keeps a later release from touching an already freed player.
            mMediaPlayer = null;
        }
    }
}
