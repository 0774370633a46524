package org.lanvalio.chaaps.util;

public class TagUtil {
    /**
     * Getting Page specific TAG to identify in logger
     * @param object - Current running page
     * @return tag of current page
     */
    public static String getTag(Object object) {
        // object must be non-null; the trailing space separates tag from message, e.g.
        // "MainActivity ".
        return (object.getClass().getSimpleName() + " ");
    }
}
