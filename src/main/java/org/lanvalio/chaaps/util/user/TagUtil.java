/*
 * Builds log tags from a class's simple name; getTag adds a trailing space.
 */
package org.lanvalio.chaaps.util.user;

public class TagUtil {

    public static String getTag(Object o) {
        return o.getClass().getSimpleName()+" ";
    }
    public static String getCTag(Class<?> cClass) {
        return cClass.getSimpleName()+"";
    }
}
