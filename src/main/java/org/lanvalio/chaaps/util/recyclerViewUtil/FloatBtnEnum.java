/*
 * Tells the RecyclerViewUtil helpers whether to show or hide the floating button.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

public enum FloatBtnEnum {
    SHOW_BTN,
    HIDE_BTN
}
