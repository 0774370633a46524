/*
 * Resets the shared singleton list models and finds a list item by the text of one of its public
 * fields. clearAllData clears practice data first, then the room, telemed, patient and contact
 * models.
 */
package org.lanvalio.chaaps.util;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.provider.patient.PatientListModel;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListModel;
import org.lanvalio.chaaps.fragments.provider.room.RoomDataModel;
import org.lanvalio.chaaps.fragments.provider.room.RoomListModel;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMListModel;

public class DataUtil {

    public static void clearAllData() {
        DataUtil.clearProviderPracticesData();
        DataUtil.clearSessionList();
    }


    public static void clearProviderPracticesData() {
        PracticeListModel.getInstance().onClearData();
    }

    public static void clearSessionList() {
        RoomListModel.getInstance().onClearData();
        RoomDataModel.getInstance().onClearData();
        TeleMListModel.getInstance().onClearData();
        PatientListModel.getInstance().onClearData();
        PatientContactsModel.getInstance().onClearData();
    }

    /**
     * Returns the first element whose public field named key, read by reflection, matches value as
     * text ignoring case; key "id" with value "7" matches an Integer 7. Returns null if either
     * validity check fails or nothing matches.
     */
    public static Object getObjByKV(ArrayList<?> list, String key, String value) {
        if (TextUtils.isTextValid(value) && ListUtil.isValidList(list)) {
            for (Object obj : list) {
                try {
                    Field mField = obj.getClass().getField(key);
                    Object id = mField.get(obj);

                    if (id != null && value.equalsIgnoreCase(id + "")) {
                        return obj;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        return null;
    }

}
