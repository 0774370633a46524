/*
 * Receives load results; PracticeUtil passes 1 on success, 0 otherwise.
 */
package org.lanvalio.chaaps.util.user;

public interface OnLoadDataListener {
    void onLoadSuccess(int source);
}
