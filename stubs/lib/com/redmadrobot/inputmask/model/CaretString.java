// Stand-in for RedMadRobot input-mask (com.redmadrobot:inputmask), not served here: a text with
// its caret position, as Mask.apply takes and returns it.
package com.redmadrobot.inputmask.model;

public class CaretString {
    private final String string;
    private final int caretPosition;

    public CaretString(String string, int caretPosition) {
        this.string = string;
        this.caretPosition = caretPosition;
    }

    public String getString() {
        return string;
    }

    public int getCaretPosition() {
        return caretPosition;
    }
}
