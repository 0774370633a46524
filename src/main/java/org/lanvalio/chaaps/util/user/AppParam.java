/*
 * Holds shared string keys used across the app, plus two helpers that compare an Intent's action
 * with a given name, ignoring case.
 */
package org.lanvalio.chaaps.util.user;

import android.content.Intent;

/*
This class contain common constants for app
*/

public class AppParam {

    public static final String ADDRESS_1 = "address1";
    public static final String ADDRESS_2 = "address2";
    public static final String STATE = "state";
    public static final String CITY = "city";
    public static final String PINCODE = "pincode";
    public static final String PRACTICE_ID = "practice_id";
    public static final String TIMEZONE = "timezone";
    public static final String ID = "id";
    public static final String NDC = "ndc";
    public static final String ZIP = "zip";
    public static final String TYPE = "type";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ACTIVE = "active";
    public static final String AVAILABLE = "available";
    public static final String OTHER = "other";
    public static final String REMARKS = "remarks";
    public static final String FAX = "fax";
    public static final String PHONE = "phone";
    public static final String NAME = "name";
    public static final String ASC = "asc";
    public static final String DESC = "desc";
    public static final String MEDICATION = "medication";
    public static final String MEDICATIONS = "medications";
    public static final String FROM_TIME = "from_time";
    public static final String TO_TIME = "to_time";
    public static final String ATTACHMENT_UUID = "attachment_uuid";
    public static final String PATIENT = "patient";

    /**
     * Returns false for a null intent or an intent with no action; otherwise it returns true only
     * when the action matches intentTitle ignoring case, so "ABC" matches "abc".
     */
    public static boolean isIntentActExist(Intent intent, String intentTitle) {
        return intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(intentTitle);
    }

    /**
     * Same comparison as isIntentActExist but without the null check on intent, so callers must
     * pass a non-null Intent.
     */
    public static boolean isActionEqual(Intent intent, String intentTitle) {
        return intent.getAction() != null && intent.getAction().equalsIgnoreCase(intentTitle);

    }
}
