package org.lanvalio.chaaps.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's audio recorder (plain stand-in, named in robolectric.properties): Robolectric's
 * MediaRecorder, whose stop() also writes the output file as a device does: an MP4 holding one
 * AAC-LC track (8 kHz mono) of silent frames, one frame per 1024 samples of the time recorded
 * between start() and stop() on the device's clock.
 */
@Implements(MediaRecorder.class)
public class RecorderDevice extends ShadowMediaRecorder {

    private static final int SAMPLE_RATE = 8000;
    /** ADTS header (no CRC; LC, 8 kHz, mono, 11-byte frame) and a silent raw frame: one SCE with no bands, then END. */
    private static final byte[] SILENT_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};

    private long mStarted;

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStarted = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long frames = Math.max(1, (SystemClock.elapsedRealtime() - mStarted) * SAMPLE_RATE / 1024 / 1000);
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        for (long i = 0; i < frames; i++) adts.write(SILENT_FRAME, 0, SILENT_FRAME.length);
        Movie movie = new Movie();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
