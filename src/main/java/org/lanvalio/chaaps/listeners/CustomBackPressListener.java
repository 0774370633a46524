/*
 * Callback run in place of the default back press.
 */
package org.lanvalio.chaaps.listeners;

public interface CustomBackPressListener {
    void onCustomBackPress();
}
