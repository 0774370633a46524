/*
 * Callback receiving the file of a captured image.
 */
package org.lanvalio.chaaps.listeners;

import java.io.File;

public interface CaptureImageListener {
    void captureImage(File imageFile);
}
