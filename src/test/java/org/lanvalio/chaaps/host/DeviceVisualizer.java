package org.lanvalio.chaaps.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's audio-effects engine as Visualizer reports it: Robolectric's ShadowVisualizer
 * leaves out the two static queries, so they answer as a typical device does (capture sizes 128 to
 * 1024 bytes, at most 20 captures a second). Registered in robolectric.properties.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
