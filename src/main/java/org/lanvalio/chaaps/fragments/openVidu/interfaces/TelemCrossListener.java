/*
 * Generic callback that passes the item, of type T, whose cross control was clicked.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface TelemCrossListener<T> {
    void onCrossClicked(T data);
}
