/*
 * Callback that hands a camera intent and request code onward.
 */
package org.lanvalio.chaaps.listeners;

import android.content.Intent;

public interface CaptureImageIntentListener {
    void passImageIntent(Intent intent, int requestCode);
}
