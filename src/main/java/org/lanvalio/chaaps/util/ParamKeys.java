/*
 * Holds string constants for request and payload keys, grouped loosely by topic. Each value is the
 * exact wire text, and a name does not always spell its value, so search by value when matching a
 * server field.
 */
package org.lanvalio.chaaps.util;

public class ParamKeys {

    /**
     * Contact and identity keys.
     */
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String ID = "id";
    public static final String NAME = "name";

    /**
     * TRUE holds the literal text "true", a value rather than a key name.
     */
    public static final String TRUE = "true";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String PROBLEMS = "problems";
    public static final String REASON = "reason";

    /**
     * The value is spelled "specialty", while the constant is named SPECIALITY.
     */
    public static final String SPECIALITY = "specialty";
    public static final String LOC_NAME = "location_name";
    public static final String LOC_ID = "location_id";
    public static final String PROVIDERS = "providers";

    /**
     * File and CCD upload keys. FILE and FILES differ only by the trailing s.
     */
    public static final String CCD = "ccd";
    public static final String FILE = "file";
    public static final String FILES = "files";

    /**
     * Some of these values also appear in NotificationHelper, such as "user_id" and "message",
     * kept as separate constants.
     */
    public static final String USER_ID = "user_id";
    public static final String OUTCOME = "outcome";
    public static final String COMMENTS = "comments";
    public static final String USER_NAME = "user_name";
    public static final String IS_CONFIRMED = "is_confirmed";
    public static final String TYPE = "type";
    public static final String DESTINATION = "destination";
    public static final String SUBJECT = "subject";
    public static final String MESSAGE = "message";

    /**
     * Date range and visit count keys, all snake_case.
     */
    public static final String FROM_DATE = "from_date";
    public static final String TO_DATE = "to_date";
    public static final String VISITS_ALLOWED = "visits_allowed";
    public static final String VISITS_USED = "visits_used";

    /**
     * The constant EXT_GUEST maps to the plural "external_guests".
     */
    public static final String EXT_GUEST = "external_guests";
    public static final String PARTICIPANTS = "participants";

    /**
     * Code list keys, prefixed "associated_".
     */
    public static final String ICD_CODES = "associated_icd_codes";
    public static final String CPT_CODES = "associated_cpt_codes";

    /**
     * Boolean flags use an "is_" prefix in their values.
     */
    public static final String IS_CCM = "is_ccm";

    /**
     * Device keys share the "device_" prefix.
     */
    public static final String IS_RPM = "is_rpm";
    public static final String RPM_DEVICES = "rpm_devices";
    public static final String DEVICE_MAC = "device_mac";
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_NAME = "device_name";

    public static final String BILL_DATE = "bill_date";

    /**
     * Generic entity and status keys, including the "is_active" flag.
     */
    public static final String ENTITY = "entity";
    public static final String ENTITY_ACTION = "entity_action";
    public static final String ENTITY_ID = "entity_id";
    public static final String IS_ACTIVE = "is_active";
    public static final String URGENCY_TITLE = "urgency_title";
    public static final String STATUS_TITLE = "status_title";
    public static final String CCD_ACTION = "ccd_action";
    public static final String ASSIGNED_TO = "assigned_to";

    /**
     * Receipt keys.
     */
    public static final String RECEIPT_TITLE = "receipt_title";
    public static final String RECEIPT_ID = "receipt_id";

    /**
     * Abbreviated names such as REF_TYPE and REF_TO_ID expand to longer values, such as
     * "referral_type" and "referring_to_id".
     */
    public static final String REFERRAL_ID = "referral_id";
    public static final String REF_TYPE = "referral_type";
    public static final String REF_TO_ID = "referring_to_id";
    public static final String REFERRING_TO_NAME = "referring_to_name";
    public static final String REFERRING_TO_PHONE = "referring_to_phone";
    public static final String REFERRING_TO_FAX = "referring_to_fax";
    public static final String REF_BY_ID = "referring_by_id";
    public static final String REFERRING_BY_NAME = "referring_by_name";

    /**
     * REF_PRV_SPECIALITY uses the "speciality" spelling in its value, unlike SPECIALITY above.
     */
    public static final String REF_NO = "referral_no";
    public static final String REF_PRV_SPECIALITY = "referral_provider_speciality";
    public static final String PRV_AUTH_NO = "provider_auth_no";

    /**
     * PROVIDER_ID and OUTGOING may be combined with OUTGOING_REF_TYPE further down.
     */
    public static final String PROVIDER_ID = "provider_id";
    public static final String OUTGOING = "outgoing";
    public static final String OCCURRENCE = "occurrence";
    public static final String ONSET = "onset";

    /**
     * Mixed keys follow. TIMEZONE_KEY, TIMEZONE_LONG_KEY and TZ_KEY are three distinct values.
     */
    public static final String SEVERITY = "severity";
    public static final String URGENCY = "urgency";
    public static final String DATETIME = "datetime";
    public static final String INVITE_ID = "invite_id";
    public static final String TIMEZONE_KEY = "timezone";
    public static final String TIMEZONE_LONG_KEY = "timezone_long";
    public static final String UUID = "uuid";
    public static final String TZ_KEY = "tz";
    public static final String OUTGOING_REF_TYPE = "outgoing_referral_type";
    public static final String POINTS = "points";
    public static final String CLINICAL_NOTES = "clinical_notes";
    public static final String ENROLL_TYPE = "enroll_type";
    public static final String REJECT_REASON = "reject_reason";
    public static final String NON_CCM = "non_ccm";
    /**
     * The group keys end in digits 1 and 2, though the constants use ONE and TWO.
     */
    public static final String SERVICE_REQ_GRP_ONE = "service_request_group1";
    public static final String SERVICE_REQ_GRP_TWO = "service_request_group2";
    public static final String OTHER_STATUS = "other_status";
    /**
     * SUMMARY_CARE_SENT and the two patient flag keys use full "is_" values.
     */
    public static final String SUMMARY_CARE_SENT = "is_summary_of_care_sent";
    public static final String PAT_INSURANCE_NAME = "patient_insurance_name";
    public static final String PAT_INSURANCE_ID = "patient_insurance_id";
    public static final String PAT_INSTRUCTIONS_GIVEN = "is_patient_instruction_given";
    public static final String IS_PAT_EDUCATED = "is_patient_educated";
    public static final String IS_INTERNAL = "is_internal";
    /**
     * Measurement keys: value, unit, minutes and secs.
     */
    public static final String VALUE = "value";
    public static final String REQUEST_ID = "request_id";
    public static final String UNIT = "unit";
    public static final String MINUTES = "minutes";
    public static final String SECS = "secs";
    /**
     * The value "enddate" has no underscore, unlike "from_date" and "to_date".
     */
    public static final String END_DATE = "enddate";
    /**
     * ICD_ID maps to "icd10_id".
     */
    public static final String ICD_ID = "icd10_id";
    public static final String REVIEW = "review";
    public static final String VEZO_ID = "vezo_id";

}
