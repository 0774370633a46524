/*
 * Holds the app's shared constants in one place: string keys, server result codes, input limits,
 * date and time pattern strings, UI text, colors and request codes. A few values are built from
 * earlier ones when the class initializes, so their declaration order matters. Many fields are
 * public static but not final, so any code can reassign them and every reader then sees the new
 * value, but values already derived from them are not recomputed. The two methods read the
 * GeneralModel singleton's response and return its code and message as Strings.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.models.GeneralModel;

public class Constants {

    public static final String CHAT_SERVER_URL = "https://chat.example:5000/chat";

    public static final String USER = "User";
    public static final String YOU = "You";
    public static final String PATIENT = "Patient";

    public static final String APP_KEY = "app_name";
    public static final String APP_KEY_V = "android_patient_";

    public static final String TELE_CONSULT_YES = "yes";
    public static final String TELE_CONSULT_NO = "no";


    /**
     * Result codes are Strings, not numbers, so they are compared with equals against String codes
     * such as getGeneralCode's result.
     */
    public static final String OK = "0";
    public static final String EXPIRE_SESSION_CODE = "-2";
    public static final String ERROR_CODE = "-404";

    /**
     * The value 400 also appears as DATA_LOAD_DELAY and as the int DELAY_MILLIS; these are
     * separate fields, so changing one leaves the others at 400.
     */
    public static final long DELAY = 400;
    /**
     * PIN_HINT writes the digit 4 into its text, so a change here must be matched there.
     */
    public static final int PIN_LENGTH = 4;
    public static final int PASSWORD_LENGTH = 30;
    /**
     * Matches SSN_MASK, whose brackets hold 3 + 2 + 4 = 9 zero slots; PHONE_LENGTH likewise
     * matches the 3 + 3 + 4 = 10 slots of PHONE_MASK.
     */
    public static final int SSN_LENGTH = 9;
    public static final int INPUT_LENGTH = 100;
    public static final int PHONE_LENGTH = 10;


    public static int STATUS_OK = 200;
    public static int INTERNET_FAILURE = 101;
    public static String GENERAL_ERROR = "There was some error in server please try again later.";
    public static final String TOTAL_MSG = "Total no. of results: ";
    public static final String SPACE = " ";
    public static final String ONE = "1";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String NONE = "";
    public static final String UNDER_SCORE = "_";
    public static final String TRUE = "true";


    public static final String PAT_APP_NAME = "vezo";

    public static final String SLASH = "/";
    public static String COMMA = ",";
    public static final String DASH = "-";
    public static final String AT = " at ";
    public static final String DASH_UNICODE = "—";

    public static final String DATE_FORMAT_COMPLETE = "completeFormat";
    /**
     * HH is the 0-23 hour, while hh is the 1-12 hour and needs a for the AM/PM marker, so 14:05:00
     * under SERVER_ONLY_TIME_FORMAT_SS reads 02:05 PM under DISPLAY_ONLY_TIME_FORMAT_SS.
     */
    public static final String SERVER_ONLY_TIME_FORMAT_SS = "HH:mm:ss";
    public static final String DISPLAY_ONLY_TIME_FORMAT_SS = "hh:mm a";
    /**
     * Server patterns put the year first and use dashes, while the DISPLAY_ patterns use
     * month/day/year with slashes, so a server value must be parsed with its own pattern before it
     * is reformatted.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DISPLAY_DATE_FORMAT = "MM/dd/yyyy";
    public static final String DISPLAY_WORD_FORMAT = "MMM dd, yyyy";
    public static final String DISPLAY_DAY = "EEEE";
    public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DISPLAY_TIME_FORMAT = "MM/dd/yyyy HH:mm";
    public static final String SERVER_TIME_FORMAT_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DISPLAY_TIME_FORMAT_SS = "MM/dd/yyyy HH:mm:ss";
    public static final String DISPLAY_TIME_FORMAT_AMPM = "h:mm a";
    public static final String FILE_TIME_FORMAT = "yyyyMMddHH:mm";
    public static final String DISPLAY_TIME_FORMAT_AP = "dd/MM/yyyy HH:mm A";
    public static final String DISPLAY_TIME_FORMAT_AP_S = "MM/dd/yyyy h:mm a";

    /**
     * The leading space lets this be appended straight after a date pattern, as
     * APPOINTMENT_TIME_FORMAT does; TIME_FORMAT_24_HOURS is the same pattern without it.
     */
    public static final String TIME_FORMAT = " HH:mm";
    public static final String TIME_FORMAT_24_HOURS = "HH:mm";
    /**
     * TIME_FORMAT_SERVER and TIME_FORMAT_SS are identical and both begin with a space;
     * TIME_FORMAT_SERVER_WO_SPACE is the version without it.
     */
    public static final String TIME_FORMAT_SERVER = " HH:mm:ss";
    public static final String TIME_FORMAT_SS = " HH:mm:ss";
    public static final String DISPLAY_DATETIME_FORMAT_AMPM = "MM/dd/yyyy h:mm a";

    public static final String RELATIVE_TIME_FORMAT = "MMM d, yyyy, hh:mm A";


    public static final String PROBLEM_TILDA = "~";

    public static final String RESPONSE = "response";

    public static final String DATA = "data";
    public static final String DATE = "date";
    public static final String PUBLIC_TOKEN = "public_token";
    public static final String TOKEN = "token";

    public static final String MEDICATION_MESSAGE_BODY = "I want to report an unlisted medication.";
    public static final String APPOINTMENT_MESSAGE_BODY = "I need an appointment.";
    public static final String MED_TYPE = "medication";
    public static final String APPOINTMENT_TYPE = "appointment";


    public static String APPOINTMENT_SUCCESS_MESSAGE = "Your request has been delivered to care team, they will call you back.";
    public static String EMPTY_SLOT_MSG = "This provider has not published a schedule, please send them a message via ‘connect’ for appointment.";


    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String CONSENT_KEY = "consentKey";
    public static final String QB_USERNAME = "qb_username";
    public static final String TELEMED_USER_STATUS = "telemedUserStatusUpdate";


    public static final String EMPTY_TOKEN = "0";

    public static final String APP_NOTIFY_TITLE = " communication system";

    public static final String PIN_HINT = "Enter 4 digit PIN.";
    public static final String OK_STR = "OK";
    /**
     * TWO_LINE copies NEW_LINE at class initialization, so it stays two newlines even if NEW_LINE
     * is reassigned later.
     */
    public static String NEW_LINE = "\n";
    public static String TWO_LINE = NEW_LINE + NEW_LINE;

    public static final String TODAY = "Today";
    public static final String YESTERDAY = "Yesterday";

    public static final String ASTERISK = "*";

    /**
     * Typed as CharSequence, like OCT_STREAM, PDF and IMAGE, so it fits APIs such as
     * String.contains but needs toString() where a String is required.
     */
    public static final CharSequence INTITIALIZIG = "Initializing...";


    /**
     * Index 0 is monday and index 6 is sunday, all lowercase; the array is public and not final,
     * so both the reference and its elements can be changed by any caller.
     */
    public static String[] DAYS_OF_WEEK = {"monday", "tuesday", "wednesday",
            "thursday", "friday", "saturday", "sunday"};


    public static final String COLOR_GREEN = "#009900";
    public static final String COLOR_RED = "#FF2700";
    public static final String COLOR_ORANGE = "#FF6600";
    public static final String COLOR_NORMAL = "#707070";

    public static final String INDEX_KEY = "indexKey";

    public static final String HTML_NEW_LINE = "<br>";
    public static final String HTML_BOLD = "<b>";
    public static final String HTML_BOLD_END = "</b>";

    public static final String BTN_SAVE = "Save";
    public static final String BTN_UPDATE = "Update";


    public static final String NO_RECORD_FOUND = "No records found";

    public static final String LOG_OUT_MSG = "Logging out";


    public static String APPOINTMENT_DATE_FORMAT = DISPLAY_WORD_FORMAT;
    /**
     * Built once at class initialization, giving "MMM dd, yyyy HH:mm"; both parts must be declared
     * above it, and reassigning APPOINTMENT_DATE_FORMAT later leaves this value unchanged.
     */
    public static String APPOINTMENT_TIME_FORMAT = APPOINTMENT_DATE_FORMAT + TIME_FORMAT;
    // chat technial value
    public static final String DIRECTION_KEY = "direction_key";


    public static int COMMENTS_LENGTH = 500;

    public static final String SYNC_AGAIN = "Sync Again";
    public static final String NO_DATA_FOUND = "No data found.";

    public static final String AUDIO = "audio";
    public static final String DOC = "doc";
    public static final CharSequence OCT_STREAM = "octet-stream";
    public static final CharSequence PDF = "pdf";
    public static final CharSequence IMAGE = "Image";
    public static String SEPARATOR = " | ";
    public static final long DATA_LOAD_DELAY = 400;

    public static final String VALID_PHONE_NUMBER_MSG = "Please enter valid phone number.";
    public static String DEFAULT_SERVER_EMPTY_DATE = "0000-00-00";
    public static final String TIME_FORMAT_SERVER_WO_SPACE = "HH:mm:ss";


    public static final String PID = "pid";

    public static final String NOTIFICATION_MSG = "PassingNotificationKey";
    public static final String DRAWER_KEY = "drawerPassingKey";
    public static final String PATIENT_PASS_KEY = "patientPassingKey";

    public static String COLON = ":";
    public static String COLON_SPACE = COLON + SPACE;
    public static final String WAITING_KEY = "waitingPrefKey";
    public static final String DASHBOARD_KEY = "dashboardPrefKey";
    public static final String NA = "N/A";
    public static String SSN_MASK = "[000]-[00]-[0000]";
    public static final String ORDER_NOTIFICATION = "orderNotificationKey";
    public static final String TELEMED_CALL_OPTION = "telemedCallOption";
    public static final String TELEMED_CHAT_OPTION = "telemedChatOption";
    public static final String SCREEN_TYPE_ID_KEY = "screenTypeIdKey";
    public static final String TIME_OUT_KEY = "appTimeoutKey";

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    public static float DIM_AMOUNT = 0.6f;
    public static final String OPEN_URL = "url";
    public static final String SELECT_ALL = "Select All";
    public static final String DESELECT_ALL = "Deselect All";
    public static String PICKER_KEY = "TimeOptionKey";
    public static final String APP_DEMOGRAPHIC_UPDATE_ACTION = "app_demographic_update_action";
    public static final String HOME_NOTIFY_ACTION = "homeNotificationAction";
    public static final String HOME_TITLE = "Vezo Telemed";
    public static String FILE_TYPE_IMAGE = "typeImage";
    public static String FILE_TYPE_DOCUMENT = "typeDocument";


    public static String NOTIFICATION_STATUS_READ = "0";

    public static String PHONE_MASK = "([000]) [000]-[0000]";

    public static final int DELAY_MILLIS = 400;

    // global string
    public static final String VALID_EMAIL_MSG = "Enter valid email address.";

    public static String ONLINE = "Online";
    public static String OFFLINE = "Offline";
    /**
     * Any code can read or set this flag; it starts false each time the class is loaded.
     */
    public static boolean isDataServiceCalled = false;


    public static final String SHOW_DIALOG_TAG = "Dialog";

    //animating progress bar
    public static float SPIN_SPEED = 5f;
    public static float DEFAULT_PROGRESS_POS = 20f;

    public static final long LOCK_TIME = 300;

    /**
     * The two codes are distinct, so code that checks a returned request code can tell the two
     * requests apart.
     */
    public static final int WINDOW_REQUEST_CODE = 10031;
    public static final int CALL_WINDOW_REQUEST_CODE = 10032;
    public static String APP_VOICE_COMMAND_MSG = "notifyVoiceCommandMsg";
    public static String APP_VOICE_COMMAND_ACTION = "notifyCommandAction";
    public static final String APP_NOTIFY_COUNT = "appNotifyCountKey";
    public static final String APP_NOTIFY_ACTION = "appNotificationPassKey";
    public static int END_YEAR = 2028;
    public static final String INFO_DIALOG_TITLE = "Permission required";
    public static String APP_TITLE = "Vezo";

    /**
     * Composed from APP_TITLE once at class initialization, so APP_TITLE must stay declared above
     * it, and later changes to APP_TITLE are not reflected here.
     */
    public static String INFO_DIALOG_MSG = APP_TITLE + " needs permission to show stopwatch at every screen. Please give " + APP_TITLE + " the following permission.";
    public static String NEGATIVE_CODE = "-1";


    /**
     * Appending "" turns the response code into a String, and a null code becomes the text "null";
     * response itself must be set, or the dereference throws NullPointerException.
     */
    public static String getGeneralCode() {
        return GeneralModel.getInstance().response.code + "";
    }

    /**
     * Works like getGeneralCode but reads the message, so a null message also comes back as
     * "null".
     */
    public static String getGeneralMsg() {
        return GeneralModel.getInstance().response.message + "";
    }


}
