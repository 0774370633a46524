/*
 * Builds REST endpoint URLs by appending fixed paths to the server base URL held in the
 * application-wide AppPrefs, most of them under the /telemeds/ segment. The base is read on every
 * call, so a base URL changed through setBaseUrl applies to the next URL built. Many results are
 * format patterns whose %s slots callers fill with String.format, in the order the slots appear.
 * Some end in "?", "uuid=" or "keyword=", and the caller appends the rest. Every method needs
 * DocToMeApplication.prefs to be set beforehand.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class AppUrls {

    /**
     * Adds one %s slot for the token; for example, with base B, joinSessionUrl returns
     * B/telemeds/event/join.json?token=%s.
     */
    private static final String JSON_TOKEN = ".json?token=%s";


    private static final String TELE_MED = "/telemeds/";

    /**
     * With no base stored, AppPrefs returns an empty string, so each URL then starts with its path
     * alone.
     */
    private static String getBaseUrl() {
        return DocToMeApplication.prefs.getBaseUrl();
    }


    /**
     * Ends with "?" and has no slot, so callers append their query parameters directly; the other
     * URLs ending in "?" work the same way.
     */
    public static String getTokenUrl() {
        return getTeleMed() + "get_token.json?";
    }

    private static String getTeleMed() {
        return (getBaseUrl() + TELE_MED);
    }


    public static String joinSessionUrl() {
        return (getTeleMed() + "event/join" + JSON_TOKEN);
    }

    public static String leaveSessionUrl() {
        return (getTeleMed() + "event/leave" + JSON_TOKEN);
    }

    public static String inviteUserUrl() {
        return getTeleMed() + "add_participants" + JSON_TOKEN;
    }

    public static String logErrorUrl() {
        return (getTeleMed() + "log_error" + JSON_TOKEN);
    }

    public static String resolveErrorUrl() {
        return (getTeleMed() + "resolve_error" + JSON_TOKEN);
    }

    public static String pingUrl() {
        return getTeleMed() + "ping" + JSON_TOKEN;
    }

    public static String getRoomAvailableUrl() {
        // The single slot takes the vezo_id value.
        return (getTeleMed() + "check_room_availability.json?vezo_id=%s");
    }

    public static String searchRoomUrl() {
        return (getTeleMed() + "search_room.json?keyword=%s");
    }

    public static String checkInRoomUrl() {
        return (getTeleMed() + "event/checkin.json?");
    }

    public static String checkOutRoomUrl() {
        return (getTeleMed() + "event/checkout.json?");
    }

    public static String getVisitKeyUrl() {
        return getTeleMed() + "get_by_visit_key.json?visit_key=%s";
    }


    public static String attachmentsUrl() {

        // Has no slot; the uuid is appended after "uuid=".
        return getBaseUrl() + "/messages/get_attachment?uuid=";
    }

    public static String uploadAttachmentUrl() {
        return getBaseUrl() + "/utilities/upload_attachment.json?tz=%s";
    }

    public static String readAttachmentUrl() {
        // The uuid fills the only slot; the thumbnail size is fixed in the string.
        return getBaseUrl() + "/messages/read_attachment?uuid=%s&thumbnail=100x100";
    }

    // save visitor extra data
    public static String saveExtraDataUrl() {
        return getTeleMed() + "save_visitor_extra_data.json?";
    }

    // call chat urls
    public static String getChatUrl() {
        // Slots are filled in order: the room id first, then the token.
        return getTeleMed() + "get_chat.json?room_id=%s&token=%s";
    }


    public static String sendChatUrl() {
        return getTeleMed() + "send_chat.json?";
    }


    // call cancel
    public static String callCancelUrl() {
        return getTeleMed() + "cancel_call.json?";
    }

    // terms and conditon
    public static String getTermsUrl() {

        return getBaseUrl() + "/users/terms_and_conditions.json?type=telemed_patient";
    }

    public static String getForgetPasswordUrl() {

        // Uses the separate forgot-password base from AppPrefs instead of the main base URL.
        return DocToMeApplication.prefs.getForgetPasswordBaseUrl()+ "/forgotPassword.php?";
    }

    public static String loginUrl() {
        return getBaseUrl() + "/users/login.json?";
    }

    public static String logoutUrl() {
        return getBaseUrl() + "/users/logout.json?";
    }


    // practice listing
    public static String practiceListUrl() {
        return (getBaseUrl() + "/practices/listing.json?token=%s");
    }

    // get patient list
    public static String patListUrl() {
        return getBaseUrl() + "/tele_medicine/search_telemed_patients.json?token=%s&portal=ems";
    }


    // get all teleMed rooms
    public static String roomListUrl() {
        return getTeleMed() + "get_user_rooms.json?token=%s&portal=ems";
    }

    public static String roomSessionUrl() {
        // Four slots, in order: token, vezo_id, date_from and date_to; the limit and the status
        // filter are fixed.
        return getTeleMed() + "index.json?token=%s&portal=ems&vezo_id=%s&limit=1000&date_from=%s&date_to=%s&status=scheduled,in-progress,on-hold";
    }

    // get profile pictures
    public static String providerProfileImageUrl() {
        // Three slots, in order: token, pid and thumbnail size; the patient variant below takes
        // the same order.
        return getBaseUrl() + "/messages/get_attachment/provider?token=%s&pid=%s&thumbnail=%s";
    }

    public static String patientProfileImageUrl() {
        return getBaseUrl() + "/messages/get_attachment/patient?token=%s&pid=%s&thumbnail=%s";
    }


    // search lists
    public static String searchProviderDoctorUrl() {
        // Formats token, role and subrole, and the search keyword is then appended after
        // "keyword=".
        return getBaseUrl() + "/providers.json?token=%s&role=%s&subrole=%s&keyword=";
    }


    public static String searchPrimaryReferringSearchUrl() {
        return getBaseUrl() + "/providers/including_external.json?token=%s&keyword=";
    }

    public static String searchExternalReferringUrl() {
        return getBaseUrl() + "/external_providers/lookup.json?&provider_type=referring&token=%s&keyword=";
    }


    public static String logBillingUrl() {
        return getBaseUrl() + "/billing/telemed.json?token=%s";
    }

    // search patients for billing
    public static String billingPatientUrl() {
        // The second slot fills a parameter name, not a value, and that parameter is set to
        // active; the keyword is appended last.
        return getBaseUrl() + "/patients/search.json?token=%s&patient_status=1&%s=active&keyword=";
    }

    // search patients
    public static String searchProviderPatientUrl() {
        return getBaseUrl() + "/patients.json?token=%s&keyword=";
    }

    public static String patContactsUrl() {
        return getBaseUrl() + "/patients/contacts.json?token=%s&pid=%s";
    }

    public static String getTeleMUsersUrl() {
        // The room id comes before the token here, while most URLs in this class take the token
        // first.
        return getTeleMed() + "get_room_users.json?telemed_room_id=%s&status=online&token=%s";
    }


    public static String getTeleMSaveUrl() {
        return getTeleMed()+"save.json?token=%s";
    }


    public static String getTeleMDelUrl() {
        return getTeleMed() + "delete.json?token=%s";
    }


    public static String getFcmUpdateUrl() {
        return getBaseUrl() + "/users/update_fcm.json?token=%s";
    }

    public static String userPermissionsUrl() {

        return getBaseUrl() + "/acl/get_user_permissions.json?token=%s";
    }

}
