/*
 * KeyBoardUtil calls this with true for shown, false for hidden.
 */
package org.lanvalio.chaaps.util.keyboard;

public interface KeyBoardCallBackListener {
    void showHideKeyboard(boolean isShown);
}
