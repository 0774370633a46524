/*
 * Progress callback giving bytes written so far and total bytes.
 */
package org.lanvalio.chaaps.listeners;

public interface FileUploadingProgressListener {
    void onUpdateProgress(long dataWritten, long totalData);
}
