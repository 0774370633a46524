/*
 * Holds the practice's access-control permissions as a tree of Gson-mapped classes, plus one
 * shared process-wide copy of that tree. A response wraps a code, a message and a PracticeACLData,
 * which branches into per-area groups (patient profile, care plan, clinical, eRx, billing, general
 * and others), each ending in int action flags. getInstance lazily creates the shared copy,
 * setList swaps in a parsed one, and the clear-data hook drops it so the next getInstance starts
 * empty. Fields without @SerializedName are read from a JSON key equal to the field name under
 * Gson's default naming.
 */
package org.lanvalio.chaaps.fragments.provider.ACL;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

/**
 * Serializable so the tree can be passed or stored as one object; ClearAllModelsListener lets
 * BaseActivity reset the shared copy.
 */
public class ACLModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shared copy returned by getInstance; replaced by setList and set to null by onClearData.
     */
    private static ACLModel _obj;

    /**
     * Created eagerly, so a model built with new has a Response to read, though its inner fields
     * stay null until parsed.
     */
    public Response response = new Response();

    /**
     * Inner (non-static) class, so each Response belongs to an enclosing ACLModel; every nested
     * group below follows the same pattern.
     */
    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * No annotation, so it maps the JSON key "data".
         */
        public PracticeACLData data;
    }

    /**
     * Top-level permission tree; the two booleans are plain flags while every other field is a
     * nested group that stays null if its key is absent.
     */
    public class PracticeACLData {
        @SerializedName("has_emergency_access")
        public boolean emergencyAccess;

        @SerializedName("demographic_access")
        public boolean demographicAccess;
        /**
         * Holds the same shape as ccm and separates non-CCM encounter rights from the CCM ones
         * under the "non_ccm" key.
         */
        @SerializedName("non_ccm")
        public CCMEncounter nonCCM;
        public CCMEncounter ccm;
        @SerializedName("patient_profile")
        public PatientProfile patientProfile;
        @SerializedName("care_plan")
        public CarePlan carePlan;
        public Clinical clinical;
        public ErxACL erx;
        public Interoperateability interoperability;
        public RPM rpm;
        public Reports reports;
        public Billing billing;
        public General general;
    }

    /**
     * Billing actions for electronic superbills, adding charged and signed marking to the basic
     * view/add/edit/delete flags.
     */
    public class ESuperBillingACL {
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int delete = 0;
        @SerializedName("mark_as_charged")
        public int markAsCharged;
        @SerializedName("mark_as_signed")
        public int markAsSigned;
    }

    /**
     * Generic action set reused by many sections; a section's JSON need only send the flags that
     * apply to it, and the rest keep their Java values.
     */
    public class SharedActions {
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int delete = 0;
        public int search = 0;
        /**
         * Renamed in Java because import is a reserved word; the JSON key stays "import".
         */
        @SerializedName("import")
        public int importProfile = 0;
        public int sign = 0;
        public int approve = 0;
        public int print = 0;
        public int reorder = 0;
        public int activate = 0;
        @SerializedName("generate_x12")
        public int generateX12;
        /**
         * The Java name differs from its JSON key, so search for "add_controlled_substance" when
         * tracing this flag to the server.
         */
        @SerializedName("add_controlled_substance")
        public int erxDoseSpot = 0;
    }

    public class ViewACL {
        public int view = 0;
    }

    /**
     * Rights for handling incoming refill requests, including accepting one for a new patient and
     * moving a request to another patient.
     */
    public class RefillRequestACL {
        public int view = 0;
        public int accept = 0;
        public int deny = 0;
        @SerializedName("accept_new_patient")
        public int acceptNewPatient = 0;
        @SerializedName("change_refill_request_patient")
        public int changeRefill = 0;
    }

    public class PatientProfile {
        public SharedActions demographics;
        public SharedActions contacts;
        public SharedActions insurances;
        public SharedActions consents;
        @SerializedName("care_givers")
        public SharedActions careGivers;
    }

    public class Clinical {
        @SerializedName("drug_interactions")
        public DrugInteractions drugInteractions;
        public ImagingACL imaging;
        @SerializedName("tele_consult")
        public TeleConsultACL teleConsult;
        @SerializedName("share_data")
        public ShareDataACL shareData;
        public SharedActions notes;
        @SerializedName("clinical_assessments")
        public SharedActions assements;
        public SharedActions ros;
        public SharedActions vitals;
        public SharedActions documents;
        public SharedActions immunization;
        @SerializedName("medication_refusals")
        public SharedActions medRefusals;
        @SerializedName("labs_refusals")
        public SharedActions labRefuslas;
        @SerializedName("radiology_refusals")
        public SharedActions radiologyRefusals;
        @SerializedName("procedures_refusals")
        public SharedActions procedureRefusals;
        @SerializedName("lab_orders")
        public SharedActions labOrders;
        @SerializedName("lab_trends")
        public SharedActions labTrends;
        @SerializedName("lab_results")
        public SharedActions labResults;
        public SharedActions messages;
    }

    /**
     * Wrapper so that both CCM and non-CCM encounter rights sit under an "encounter" key.
     */
    public class CCMEncounter {
        public EncounterACL encounter;
    }

    /**
     * Encounter rights have no delete flag, unlike SharedActions.
     */
    public class EncounterACL {
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int search = 0;
    }

    /**
     * Care-plan sections; most reuse SharedActions, while care stream, care team and approvals use
     * narrower flag sets.
     */
    public class CarePlan {
        public SharedActions barriers;

        @SerializedName("care_giver")
        public SharedActions careGiver;
        @SerializedName("phycho_social")
        public SharedActions phychoSocial;
        @SerializedName("health_conditions")
        public SharedActions healthConditions;
        public SharedActions screening;
        public SharedActions guidelines;
        public SharedActions goals;
        public SharedActions events;
        public SharedActions trackers;
        /**
         * Only a view flag exists for the care stream.
         */
        @SerializedName("care_stream")
        public ViewACL careStream;
        @SerializedName("care_team")
        public CareTeamACL careTeam;
        /**
         * Same flag set as careTeam but read from a separate "global_care_team" key.
         */
        @SerializedName("global_care_team")
        public CareTeamACL globalCareTeam;
        @SerializedName("care_team_approval")
        public ApprovalACL careTeamApproval;
        @SerializedName("care_coordinator")
        public SharedActions careCoordinator;
        @SerializedName("care_giver_approval")
        public ApprovalACL careGiverApproval;
    }

    public class ApprovalACL {
        public int accept = 0;
        public int reject = 0;
    }

    public class CareTeamACL {
        public int view = 0;
        public int add = 0;
        public int delete = 0;
        @SerializedName("modify_role")
        public int modifyRole = 0;
        @SerializedName("mark_unmark_attending")
        public int markUnmarkAttending = 0;
    }

    public class Reports {
        public ImmunizationsAcl immunization;
    }

    public class ImmunizationsAcl {
        public int search = 0;
        @SerializedName("generate_hl7")
        public int generateHl7 = 0;
    }

    public class RPM {
        @SerializedName("rpm_billing")
        public RpmBilling rpmBilling;
    }

    /**
     * Plain ints with no initializer; each maps the key given in its annotation, and dashboard
     * maps "dashboard".
     */
    public class RpmBilling {
        public int dashboard;
        @SerializedName("add_time")
        public int addTime;
        @SerializedName("review_trackers")
        public int reviewTrackers;
        @SerializedName("enter_patient_data")
        public int enterPatientData;
        @SerializedName("billing_list")
        public int billingList;
    }

    public class Interoperateability {
        @SerializedName("continuity_of_care_document")
        public ContinuityCareDocument continuityOfCareDocument;
    }

    /**
     * Continuity-of-care document actions; careImport is renamed from the reserved word import
     * like importProfile.
     */
    public class ContinuityCareDocument {
        public int generate = 0;
        public int export = 0;
        public int reconcile = 0;
        public int delete = 0;
        @SerializedName("import")
        public int careImport = 0;
    }

    /**
     * Prescribing section; its own erx field is a view-only flag nested inside the erx group, so
     * eRx access is read as erx.erx.view.
     */
    public class ErxACL {
        public ViewACL erx;
        public SharedActions pharmacy;
        @SerializedName("drug_interactions")
        public ViewACL drugInteractions;
        @SerializedName("refill_requests")
        public RefillRequestACL refillRequests;
        @SerializedName("transmission_errors")
        public TransmissionErrorsACL transmissionErrors;
        @SerializedName("coverage_details")
        public ViewACL coverageDetails;
        @SerializedName("active_medications")
        public SharedActions activeMedications;
        @SerializedName("pending_medications")
        public SharedActions pendingMedications;
        @SerializedName("inactive_medications")
        public SharedActions inactiveMedications;
        @SerializedName("medication_history")
        public SharedActions medicationHistory;
    }

    public class TransmissionErrorsACL {
        public int view = 0;
        public int print = 0;
        public int ignore = 0;
    }

    public class Billing {
        public SharedActions claims;
        public SharedActions copays;
        @SerializedName("esuper_bills")
        public ESuperBillingACL eBills;
    }

    /**
     * App-wide features not tied to a patient chart, such as messaging, fax, chat, SSN display,
     * appointments and support.
     */
    public class General {
        @SerializedName("notifications")
        public NotificationsACL notificationsACL;
        @SerializedName("direct_email")
        public DirectEmailACL directEmailACL;
        @SerializedName("fax")
        public FaxACL faxACL;
        @SerializedName("chat")
        public ChatACL chatACL;
        public SSNACL ssn;
        @SerializedName("appointments")
        public AppointmentACL appointmentACL;
        public Support support;
    }

    public class Support {
        public int view = 0;
    }

    public class SSNACL {
        public int view = 0;
    }

    public class AppointmentACL {
        @SerializedName("view_calendar")
        public int viewCalendar = 0;
        @SerializedName("view_others_appointments")
        public int viewOthersAppointments = 0;
        public int add = 0;
        public int edit = 0;
        public int view = 0;
        public int delete = 0;
    }

    public class NotificationsACL {
        public int read = 0;
    }

    public class DirectEmailACL {
        @SerializedName("view_inbox")
        public int viewInbox;
        @SerializedName("new_message")
        public int newMessage;
        @SerializedName("save_as_draft")
        public int saveAsDraft;
    }

    public class ChatACL {
        public int view = 0;
        public int conversation = 0;
        @SerializedName("single_call")
        public int singleCall = 0;
        @SerializedName("group_call")
        public int groupCall = 0;
        @SerializedName("create_group")
        public int createGroup = 0;
    }

    /**
     * No annotations here, so the keys are the camel-case field names, for example
     * "saveAsDocument".
     */
    public class FaxACL {
        public int view;
        public int saveAsDocument;
        public int send;
        public int receive;
        public int ocr;
    }

    public class ShareDataACL {
        public int view = 0;
        public int send = 0;
        public int attach = 0;
    }

    public class ImagingACL {
        public int view = 0;
        public int order = 0;
        public int receive = 0;
    }

    public class DrugInteractions {
        public int view = 0;
        @SerializedName("override_alerts")
        public int overrideAlerts;
        @SerializedName("edit_preferences")
        public int editPreferences;
    }

    public class TeleConsultACL {
        @SerializedName("single_call")
        public int singleCall;
        @SerializedName("invite_guest")
        public int inviteGuest;
    }

    /**
     * Each ACLModel built with new registers itself with BaseActivity, so a later clear-data pass
     * reaches it.
     */
    public ACLModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Instance method that replaces the static shared copy, so calling it on any ACLModel (such as
     * the one from getInstance) swaps what every later getInstance returns.
     */
    public void setList(ACLModel list) {
        _obj = list;
    }

    /**
     * Not synchronized; the first call creates an empty model whose response.data is null until
     * setList supplies a parsed one.
     */
    public static ACLModel getInstance() {
        if (_obj == null) {
            _obj = new ACLModel();
        }
        return _obj;
    }

    /**
     * Clears the shared copy whichever instance receives the call and always reports success; the
     * next getInstance then builds a fresh empty model.
     */
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
