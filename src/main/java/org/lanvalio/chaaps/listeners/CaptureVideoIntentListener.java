/*
 * Callback that hands a video capture intent and request code onward.
 */
package org.lanvalio.chaaps.listeners;

import android.content.Intent;

public interface CaptureVideoIntentListener {
    void passVideoIntent(Intent intent, int requestCode);
}
