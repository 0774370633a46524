/*
 * Same keyboard shown-or-hidden callback shape as KeyBoardCallBackListener, separate type.
 */
package org.lanvalio.chaaps.util.keyboard;

public interface KeyBoardPagerListener {
    void showHideKeyboard(boolean isShown);
}
