package org.lanvalio.chaaps.util;

public class InputUtil {

    /**
     * Last id handed to a field created in code; callers pre-increment it for a fresh id. It starts
     * well above the small ids View.generateViewId gives and below the 0x7f resource ids.
     */
    public static int sFieldsIdCount = 0x00100000;
}
