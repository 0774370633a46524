/*
 * Null-tolerant helpers for list adapters: a null or empty list counts as zero items, a null
 * ArrayList is swapped for a new empty one, and a single object counts as one, or zero when null.
 */
package org.lanvalio.chaaps.util;

import java.util.ArrayList;
import java.util.List;

public class AdapterUtil {
    public static int getItemCount(List<?> list) {
        if (isValidItemList(list)) {
            return list.size();
        } else {
            return 0;
        }
    }

    public static boolean isValidItemList(List<?> list) {
        return (list != null && (!list.isEmpty()));
    }

    public static ArrayList<?> getInitializeList(ArrayList<?> list) {
        return (list != null) ? list : new ArrayList();
    }

    public static int getObjCount(Object object) {
        return (object != null) ? 1 : 0;
    }
}
