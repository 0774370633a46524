/*
 * Callback receiving the file of a captured video.
 */
package org.lanvalio.chaaps.listeners;

import java.io.File;

public interface CaptureVideoListener {
    void captureVideo(File videoFile);
}
