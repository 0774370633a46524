// Stand-in for the Watson Android SDK's MicrophoneHelper (not served here): hands out the
// microphone stream and closes it again.
package com.ibm.watson.developer_cloud.android.library.audio;

import android.app.Activity;

import java.io.IOException;

public class MicrophoneHelper {
    private MicrophoneInputStream inputStream;

    /** The activity is not needed here: the stream opens the microphone itself. */
    public MicrophoneHelper(Activity activity) {
    }

    /** Opens a new microphone stream; the previous one is left to its reader. */
    public MicrophoneInputStream getInputStream(boolean opusEncoded) {
        inputStream = new MicrophoneInputStream(opusEncoded);
        return inputStream;
    }

    public void closeInputStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
