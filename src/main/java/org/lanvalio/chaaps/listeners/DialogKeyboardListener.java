/*
 * Callback reporting whether the keyboard is shown or hidden.
 */
package org.lanvalio.chaaps.listeners;

public interface DialogKeyboardListener {
    void showHideKeyboard(boolean isKeyboardVisible);
}
