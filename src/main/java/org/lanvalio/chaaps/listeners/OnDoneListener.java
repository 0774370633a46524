/*
 * Callback invoked when an action is done.
 */
package org.lanvalio.chaaps.listeners;

public interface OnDoneListener {
    void performDone();
}
