// Stand-in for the Watson Android SDK's MicrophoneInputStream (not served here), a device
// stand-in: 16 kHz mono 16-bit PCM from android.media.AudioRecord when one can be started,
// otherwise 20 ms silence frames paced in real time. No Opus encoding is done. After close()
// every read returns -1.
package com.ibm.watson.developer_cloud.android.library.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MicrophoneInputStream extends InputStream {
    private static final int SAMPLE_RATE = 16000;
    /** Bytes in 20 ms of 16-bit mono audio. */
    private static final int FRAME_BYTES = SAMPLE_RATE * 2 / 50;

    private AudioRecord record;
    private volatile boolean closed;

    /** opusEncoded is accepted but not acted on: the stream is always raw PCM. */
    public MicrophoneInputStream(boolean opusEncoded) {
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_BYTES * 10));
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
            } else {
                release();
            }
        } catch (RuntimeException e) {
            // No microphone (or no permission): silence frames instead.
            release();
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (closed) return -1;
        if (length == 0) return 0;
        AudioRecord current = record;
        if (current != null) {
            int read = current.read(buffer, offset, Math.min(length, FRAME_BYTES));
            if (read > 0) return read;
        }
        int count = Math.min(length, FRAME_BYTES);
        try {
            Thread.sleep(count * 1000L / (SAMPLE_RATE * 2));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (closed) return -1;
        Arrays.fill(buffer, offset, offset + count, (byte) 0);
        return count;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        release();
    }

    private synchronized void release() {
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            record.release();
            record = null;
        }
    }
}
