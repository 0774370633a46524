/*
 * Holds fixed display strings for titles, labels, buttons and hints, plus a few lowercase keys and
 * a success code, as static fields that other classes read directly. Most are final constants.
 * Those without final can be reassigned at runtime, and every later reader sees the change.
 */
package org.lanvalio.chaaps.util;

public class AppHint {

    public static final String SEARCH_PATIENT = "Search Patient";
    public static final String USER_NAME = "User Name";
    public static final String EXISTING_USER = "Existing User";
    public static final String NEW_USER = "New User";
    public static final String ERROR = "Error";
    public static final String SHARE = "Share";
    public static final String INVITE_GUESTS = "Invite Guests";
    public static final String HOSPITALS = "Hospitals";
    /**
     * Unlike the neighbouring labels this one is not final, so the title can be replaced at
     * runtime.
     */
    public static String TELEMED_PROVIDER = "Telemed Provider";
    public static final String PROVIDER = "Provider";
    public static final String PATIENT = "Patient";
    /**
     * Both session titles here and the schedule label below are non-final and can be overwritten.
     */
    public static String INSTANT_SESSION_TITLE = "Instant Telemed Session";
    public static String STATE_INSTANT_SESSION_TITLE = "Start Instant Session";
    public static String SCHEDULE_SESSION = "Schedule Session";
    public static final String MY_SESSIONS = "My Sessions";
    /**
     * Labels ending in a colon and a space are prefixes that read correctly when a value is
     * appended directly, as in "Phone: " followed by a number.
     */
    public static final String PHONE = "Phone: ";
    public static final String CITY = "City";
    public static final String CITY_COLON = "City: ";
    public static final String ZIP = "Zip: ";
    public static final String ADDRESS = "Address";
    public static final String ADDRESS_COLON = "Address: ";
    public static final String DESELECT_ALL = "Deselect All";
    /**
     * DESELECT_ALL and SELECT_ALL form a pair of opposite labels.
     */
    public static final String SELECT_ALL = "Select All";
    public static final String ACCEPT = "Accept";
    public static final String REQUESTED = "Requested";
    public static final String REJECT = "Reject";
    /**
     * JOIN_CALL and START_CALL are kept as separate labels for two different call actions.
     */
    public static final String JOIN_CALL = "Join Call";
    public static final String START_CALL = "Start Call";
    /**
     * Worded as a full message about an expired or invalid SSL certificate rather than as a short
     * label.
     */
    public final static String SSL_ERROR_MSG = "Your SSL Certificate has expired or not valid/trusted.";
    public static final String DELETE = "Delete";
    public static final String EDIT = "Edit";
    public static final String PATIENT_CONTACTS = "Patient Contact";
    public static final String MODIFY = "Modify";
    public static final String RELATION = "Relation";
    public static final String APPROVE = "Approve";
    public static final String CARE_GIVER = "Care Giver";
    public static final String CARE_GIVERS = "Care Givers";
    public static final String ADD_CARE_GIVER = "Add Care Giver";
    public static final String UPDATE_CARE_GIVER = "Update Care Giver";
    public static final String REMOVE_CARE_GIVER = "Remove Care Giver";
    public static final String SCAN_DEVICES = "Scan Devices";
    /**
     * The field name keeps the brand's own casing instead of upper case.
     */
    public static final String iHealth = "iHealth";
    public static final String HEART_RATE = "Heart Rate";
    public static final String MEASURE_BLOOD_PRESSURE = "Measure Blood Pressure";
    public static final String MEASURE_WEIGHT = "Measure Weight";
    public static final String MEASURE_GLUCOSE = "Measure Glucose";
    public static final String MEASURE_BLOOD_OXYGEN = "Measure Blood Oxygen";
    /**
     * A full prompt rather than a label.
     */
    public static final String RPM_COMMENTS_HINT = "Please enter comments";
    public static final String CARE_GIVER_NAME = "Care Giver Name";
    public static final String INTERNAL_GUESTS = "Internal Guests";
    public static final String EXTERNAL_GUESTS = "External Guests";
    public static final String DESCRIPTION = "Description";
    public static final String TITLE = "Title";
    public static final String TIME = "Time";
    public static final String STATUS = "Status";
    public static final String DEVICES = "Devices";
    public static final String COMMENTS = "Comments";
    public static final String DIASTOLIC = "Diastolic";
    public static final String SAVE = "Save";
    public static final String DONE = "Done";
    public static final String SYSTOLIC = "Systolic";
    public static final String GLUCOSE = "Glucose";
    public static final String WEIGHT = "Weight";
    /**
     * Lowercase, unlike the display labels, as is SCHEDULED_KEY just below, and neither is final.
     */
    public static String SCHEDULE = "schedule";
    public static String SCHEDULED_KEY = "scheduled";
    public static String INSTANT_SESSION = "Instant Session";
    public static  String INVITE = "Invite";
    public static final String ACCESS = "Access";
    public static final String SEARCH = "Search";
    public static final String SESSION_DETAILS = "Session Details";
    public static final String SESSION_ID = "Session ID";
    public static final String FIRST_NAME = "First Name";
    public static final String LAST_NAME = "Last Name";
    public static final String EMAIL = "Email";
    public static final String MOBILE = "Mobile";
    public static final String ADD = "Add";
    public static final String INVITED_GUEST = "Invited Guest";
    public static final String COPY_LINK = "Copy Link";
    public static final String SELECT_RECIPIENT = "Select recipient";
    public static final String SUBJECT = "Subject";
    /**
     * The only numeric member, an int set to 1, and it is non-final, so code comparing against it
     * sees any reassignment.
     */
    public static int successCode = 1;
    public static final String BLOOD_OXYGEN_KEY = "Blood Oxygen";
    public static final String STATE = "State";
    public static final String FROM = "From";
    /**
     * The singular and plural forms are kept separately and are both lowercase, as is OWNER.
     */
    public static final String ATTEMPT = "attempt";
    public static final String ATTEMPTS = "attempts";
    public static final String OWNER = "owner";
    /**
     * Non-final, and the hint text itself says the number is entered without a country code.
     */
    public static String PHONE_NUMBER = "Mobile Number (Without country code)";

}
