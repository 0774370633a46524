/*
 * Sets up and tears down this device's own media for the call. startCamera builds a microphone
 * track and a front-camera video track from the session's PeerConnectionFactory, starts capture,
 * and shows the video in the local preview view. The mic and camera toggles flip those tracks and
 * report the new state through the session, and switchCamera keeps the mirroring flag in step with
 * the camera in use. startCamera must run before any method that reads audioTrack or videoTrack.
 * dispose releases the capture chain first, then the peer connection, then the media sources.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.content.Context;

import org.lanvalio.chaaps.fragments.openVidu.interfaces.CameraSwitchListener;
import org.lanvalio.chaaps.util.Logger;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;

/**
 * This device's member of the call. Construction makes it the session's local participant; its
 * connection id is known only once the signalling server has accepted the join. startCamera
 * creates the microphone and camera tracks from the session's factory.
 */
public class LocalParticipant extends Participant {

    private static final String TAG = "LocalParticipant::: ";
    /**
     * Capture format requested in startCapture: 640 by 480 pixels at 30 frames per second.
     */
    static final int VIDEO_WIDTH = 640;
    static final int VIDEO_HEIGHT = 480;
    static final int VIDEO_FPS = 30;

    private final Context context;
    private final SurfaceViewRenderer localVideoView;
    /**
     * The fields from here to videoSource are null until startCamera creates them; dispose
     * releases each one and sets it back to null.
     */
    private EglBase eglBase;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CameraVideoCapturer videoCapturer;
    private AudioTrack audioTrack;
    private AudioSource audioSource;
    private VideoSource videoSource;
    /**
     * Front camera video is mirrored; the front camera is used first.
     */
    private boolean mirroring = true;
    /**
     * Connection id of the participant on the call screen's large view, set by CallFragment.
     */
    private String tempConnectionId;

    public LocalParticipant(String participantName, Session session, Context context, SurfaceViewRenderer localVideoView) {
        super(null, participantName, session);
        this.context = context;
        this.localVideoView = localVideoView;
        session.setLocalParticipant(this);
    }

    public void startCamera() {
        PeerConnectionFactory peerConnectionFactory = session.getPeerConnectionFactory();
        audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());
        audioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);

        eglBase = EglBase.create();
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        // The false argument marks the source as camera video rather than a screencast.
        videoSource = peerConnectionFactory.createVideoSource(false);
        videoCapturer = createFrontCameraCapturer();
        // With no front camera the capturer is null. The video track below is still created and
        // attached, but no frames reach it; switchCamera and dispose then skip the capturer.
        if (videoCapturer != null) {
            // Must run before startCapture. Frames go through the texture helper's capture thread
            // into the video source's observer.
            videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
            videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
        }

        videoTrack = peerConnectionFactory.createVideoTrack("100", videoSource);
        // Adds the local preview as a sink, so the camera's frames are drawn in localVideoView.
        videoTrack.addSink(localVideoView);
    }

    private CameraVideoCapturer createFrontCameraCapturer() {
        // The false argument makes the capturer deliver frames as byte buffers instead of
        // textures.
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        for (String deviceName : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(deviceName)) {
                // Takes the first front-facing device in enumeration order; no camera event
                // handler is attached.
                return enumerator.createCapturer(deviceName, null);
            }
        }
        return null;
    }

    /**
     * The listener hears whether the camera now in use is the front one, which is the mirroring to
     * apply.
     */
    public void switchCamera(CameraSwitchListener listener) {
        // Without a capturer the listener is never called.
        if (videoCapturer == null) {
            return;
        }
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                // Set before notifying the listener, so getMirroring already returns the new value
                // inside its callback.
                mirroring = isFrontCamera;
                listener.onCameraSwitchDone(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                // On failure mirroring keeps its old value and the listener is not called.
                Logger.log(TAG + "onCameraSwitchError " + errorDescription);
            }
        });
    }

    public boolean getMirroring() {
        return mirroring;
    }

    public String getMeName() {
        // A participant named "Sam" is shown as "Sam (Me)".
        return participantName + " (Me)";
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public boolean isMicOn() {
        // Reads the track's enabled state, so startCamera must have run first.
        return audioTrack.enabled();
    }

    /**
     * Turns the camera track on or off and tells the other participants.
     */
    public void setCameraOnOff(boolean on) {
        videoTrack.setEnabled(on);
        session.updateCameraOnOff(on);
    }

    public void toggleCameraOnOff() {
        // Inverts the track's current state, e.g. an enabled track leads to setCameraOnOff(false).
        setCameraOnOff(!videoTrack.enabled());
    }

    /**
     * Mutes or unmutes the microphone track and tells the other participants.
     */
    public void setMicOnOff(boolean on) {
        audioTrack.setEnabled(on);
        session.updateMicOnOff(on);
    }

    public void toggleMicOnOff() {
        setMicOnOff(!isMicOn());
    }

    public String getTempConnectionId() {
        return tempConnectionId;
    }

    public void setTempConnectionId(String tempConnectionId) {
        this.tempConnectionId = tempConnectionId;
    }

    @Override
    public void dispose() {
        if (videoCapturer != null) {
            try {
                // Capture is stopped before the capturer is disposed. If stopCapture is
                // interrupted, the exception is logged and disposal carries on.
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        if (eglBase != null) {
            // Released after the texture helper, which was created on this EGL context.
            eglBase.release();
            eglBase = null;
        }
        // Disposes the peer connection before the video and audio sources are disposed below.
        super.dispose();
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
    }
}
