/*
 * Holds one suggestion row for the autocomplete fields as plain public string fields plus an
 * arbitrary itemData payload. The static factories each start from a fresh instance from
 * getAutoCompleteObj and fill a few fields: from a raw value and title, from a patient JSON
 * string, or from an id, name and description triple. description and speciality start as empty
 * strings, while the other strings start null. CustomAutoCompleteTextViewBack reads name to fill
 * the text box when a row is picked.
 */
package org.lanvalio.chaaps.util.autocompleteTextUtil;

import org.lanvalio.chaaps.fragments.provider.patient.Patient;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class AutoCompleteObject
{
    public String id, description = "", speciality = "";
    public String name, rxCUI, versionNo, imageId, specialityId, location, phone, di, email, fax, brandName, drugId, synonymId, companyName, userId, ptImageId, isImplantable;
    @SuppressWarnings("WeakerAccess")
    public Object itemData;


    public static AutoCompleteObject getAutoObject(Object object, String val, String title)
    {
        AutoCompleteObject tempObj = AutoCompleteObject.getAutoCompleteObj();
        // id stays null unless val passes TextUtils.isValidValues, while name is copied even when
        // null.
        if (TextUtils.isValidValues(val)) tempObj.id = val;
        tempObj.name = title;
        if (object != null) tempObj.itemData = object;
        return tempObj;
    }

    public static AutoCompleteObject getAutoCompleteObj()
    {
        return new AutoCompleteObject();
    }

    public static AutoCompleteObject getAutoCompletePtObj(String resp)
    {
        // If the JSON yields no patient, the returned row keeps its defaults, with a null name and
        // empty speciality.
        Patient obj = GsonUtil.getGson().fromJson(resp, Patient.class);
        AutoCompleteObject tempObj = AutoCompleteObject.getAutoCompleteObj();
        if (obj != null)
        {
            tempObj.name = AppData.getInstance().getPatientTitle(obj);
            tempObj.speciality = AppData.getInstance().getPatientSubTitle(obj);
            // The patient's pid doubles as the image id for this row.
            tempObj.ptImageId = obj.pid;
            tempObj.itemData = obj;
        }
        return tempObj;
    }

    public static AutoCompleteObject getAutoObj(String id, String name, String desc)
    {
        AutoCompleteObject tempObj = AutoCompleteObject.getAutoCompleteObj();
        tempObj.name = name;
        tempObj.speciality = desc;
        tempObj.id = id;
        // imageId mirrors id, so the row's picture is looked up by the same value.
        tempObj.imageId = id;
        return tempObj;
    }
}
