/*
 * Dialog callback reporting the clicked option's position.
 */
package org.lanvalio.chaaps.listeners;

public interface DialogOptionCallBack {
    void passClickedPosition(int position);
}
