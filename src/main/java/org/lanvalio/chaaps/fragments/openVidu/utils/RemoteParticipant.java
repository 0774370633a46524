/*
 * Participant subclass for a remote peer in a Session. It keeps the UI pieces that display the
 * peer: its root view, the SurfaceViewRenderer for video, a name label and a mic-off icon. The
 * constructor registers the new object with its session, so building one also adds it to that
 * session's remote participants.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.webrtc.SurfaceViewRenderer;

public class RemoteParticipant extends Participant {

    private View view;
    private SurfaceViewRenderer videoView;
    private TextView participantNameText;
    private ImageView micImageView;
    /**
     * Starts as true, so the mic is treated as on until updateMic reports otherwise.
     */
    private boolean misMicEnable=true;

    public RemoteParticipant(String connectionId, String createdAtaLocal, Session session) {
        super(connectionId, createdAtaLocal, session);
        // session is set by the Participant constructor, so registration has to follow the super
        // call.
        this.session.addRemoteParticipant(this);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public SurfaceViewRenderer getVideoView() {
        return videoView;
    }

    public void setVideoView(SurfaceViewRenderer videoPath) {
        this.videoView = videoPath;
    }

    public TextView getParticipantNameText() {
        return participantNameText;
    }

    public void setParticipantNameText(TextView participantName) {
        this.participantNameText = participantName;
    }

    /**
     * Stores the flag, then shows the mic-off icon only when the mic is disabled. If no icon is
     * attached, only the flag changes.
     */
    public void updateMic(boolean enable){
        setMicEnable(enable);

        if (micImageView != null) {
            micImageView.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
    }

    public void setMicImageView(ImageView micOff) {
        this.micImageView = micOff;
    }

    /**
     * Only delegates to Participant.dispose; this class adds no cleanup of its own views.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    public boolean isMicEnable() {
        return misMicEnable;
    }

    public void setMicEnable(boolean misMicEnable) {
        this.misMicEnable = misMicEnable;
    }
}
