package org.lanvalio.chaaps.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Null-safe checks on lists.
 */
public class ListUtil {

    /**
     * True when the collection is non-null and has at least one element.
     */
    public static boolean isValidList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValidArrayList(ArrayList<?> list) {
        return isValidList(list);
    }

    public static boolean isSizeOne(ArrayList<?> list) {
        return list != null && list.size() == 1;
    }

    public static String[] getArrayFromList(ArrayList<String> list) {
        return list.toArray(new String[0]);
    }
}
