/*
 * Shared key-name constants, plus a reflective reader for an object's public id field.
 */
package org.lanvalio.chaaps.util;

import java.lang.reflect.Field;

public class FieldUtil {
    public static final String ID = "id";
    public static final String KEY = "key";
    public static final String PID = "pid";
    public static final String OPTION_ID = "optionId";
    public static final String EMPTY_MSG = " cannot be empty.";
    public static final String NAME_CONCATENATED = "nameConcatenated";
    public static final String TYPE = "type";
    public static final String SLUG = "slug";
    public static String USER_NAME = "userName";
    public static String FILE_Id = "fileId";
    public static String FULL_NAME = "fullName";
    public static final String NAME = "name";
    public static final String TITLE = "title";

    /**
     * Reads the public field named "id", declared or inherited, by reflection and returns its
     * toString(). A missing field or a null obj gives "" and logs the exception, and a null field
     * value gives "" without logging.
     */
    public static String getIdValue(Object obj) {
        String idValue = "";
        try {
            Field declaredField = obj.getClass().getField(ID);
            if(declaredField != null) {
                Object value = declaredField.get(obj);
                if(value != null) {
                    idValue = value.toString();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return idValue;
    }
}
