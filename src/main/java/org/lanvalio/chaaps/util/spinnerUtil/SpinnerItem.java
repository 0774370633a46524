package org.lanvalio.chaaps.util.spinnerUtil;

import java.util.HashMap;

/**
 * One dropdown entry: dataItem is the object behind it, displayItem holds its display texts by
 * key (SpinnerUtil.TITLE is the one shown), and selected marks the chosen entry.
 */
public class SpinnerItem {
    public Object dataItem;
    public HashMap<String, String> displayItem = new HashMap<>();
    public boolean selected;

    /**
     * The dropdown and the field show the title.
     */
    @Override
    public String toString() {
        String title = displayItem.get(SpinnerUtil.TITLE);
        return title != null ? title : "";
    }
}
