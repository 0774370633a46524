/*
 * Holds one shared, process-wide set of permission flags, with one inner class per feature area
 * and one int field per allowed action. Callers get the shared model from getInstance, which
 * creates it on first use. The constructor registers the model as a clear-data listener, so
 * onClearData drops the shared reference and the next getInstance builds a new model with every
 * flag at 0. Most is... checks first confirm that the area object is not null and then pass one
 * flag to isValidAccess, which grants only when the value is exactly 1. Two boolean fields,
 * emergencyAccess and demographicAccess, sit outside the flag groups and have plain accessors.
 */
package org.lanvalio.chaaps.fragments.provider.ACL;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class GlobalACLModel implements Serializable, ClearAllModelsListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance returned by getInstance; setGlobalACLModel replaces it and onClearData sets
	 * it back to null.
	 */
	private static GlobalACLModel _obj = null;
	/**
	 * Every area object is created along with its model, so the getters never return null on a
	 * model built here, and a new model starts with every flag at 0.
	 */
	private DrawerMenuACL drawerMenu = new DrawerMenuACL();
	private PatientSummaryACL patientSummary = new PatientSummaryACL();
	private AppointmentACL appointments = new AppointmentACL();
	private DemographicsACL demographics = new DemographicsACL();
	private ChatACL chat = new ChatACL();
	private DirectInboxACL directInbox = new DirectInboxACL();
	private FaxACL fax = new FaxACL();
	private ERXMedicationACL erx = new ERXMedicationACL();
	private CarePlanACL carePlan = new CarePlanACL();
	private BillingACL billing = new BillingACL();
	private ReportsACL reports = new ReportsACL();
	private EncounterACL encounter = new EncounterACL();
	private ClinicalACL clinical = new ClinicalACL();
	private Support support = new Support();
	private RPM rpm = new RPM();

	private Interoperateability interoperability = new Interoperateability();

	/**
	 * Each inner class groups the flags for one area; a value of 1 grants and any other value
	 * denies. They are non-static inner classes, so each instance belongs to the model that
	 * created it.
	 */
	public class AppointmentACL {
		public int viewCalendar = 0;
		public int add = 0;
		public int edit = 0;
		public int delete = 0;
		public int viewOthersAppointments = 0;
	}

	/**
	 * Claim, bill, copay and e-bill flags. The bill check methods below read the eBill fields, not
	 * the bills fields, and claimView is the only claim flag that a method here reads.
	 */
	public class BillingACL {
		public int claimView = 0;
		public int claimAdd = 0;
		public int claimEdit = 0;
		public int claimDelete = 0;
		public int claimGenerateX12 = 0;
		public int billsView = 0;
		public int billsAdd = 0;
		public int billsEdit = 0;
		public int billsDelete = 0;
		public int copayView = 0;
		public int copayAdd = 0;
		public int copayEdit = 0;
		public int copayDelete = 0;
		public int eBillView = 0;
		public int eBillAdd = 0;
		public int eBillEdit = 0;
		public int eBillDelete = 0;
		public int eBillMarkSigned = 0;
		public int eBillMarkCharged = 0;
	}

	/**
	 * Both approval-enable methods read the careTeamApproval and careGiverApproval pairs. The
	 * goal, tracker and healthConditionAdd flags each have their own is... method.
	 */
	public class CarePlanACL {
		public int healthConditionView = 0;
		public int healthConditionAdd = 0;
		public int healthConditionEdit = 0;
		public int healthConditionDelete = 0;
		public int healthConditionSearch = 0;
		public int goalView = 0;
		public int goalAdd = 0;
		public int goalEdit = 0;
		public int goalDelete = 0;
		public int guidelineView = 0;
		public int guidelineAdd = 0;
		public int guidelineEdit = 0;
		public int guidelineDelete = 0;
		public int trackerView = 0;
		public int trackerAdd = 0;
		public int trackerEdit = 0;
		public int trackerDelete = 0;
		public int eventView = 0;
		public int eventAdd = 0;
		public int eventEdit = 0;
		public int eventDelete = 0;
		public int screeningView = 0;
		public int screeningAdd = 0;
		public int screeningEdit = 0;
		public int screeningDelete = 0;
		public int phychoSocialView = 0;
		public int phychoSocialAdd = 0;
		public int phychoSocialEdit = 0;
		public int phychoSocialDelete = 0;
		public int careTeamView = 0;
		public int careTeamAdd = 0;
		public int careTeamEdit = 0;
		public int careTeamDelete = 0;
		public int careTeamMarkUnmarkAttending = 0;
		public int coordinatorView = 0;
		public int coordinatorAdd = 0;
		public int coordinatorEdit = 0;
		public int coordinatorDelete = 0;
		public int coordinatorSearch = 0;
		public int careGiverView = 0;
		public int careGiverApprove = 0;
		public int careGiverDelete = 0;
		public int careStreamView = 0;
		public int careTeamApprovalAccept = 0;
		public int careTeamApprovalReject = 0;
		public int careGiverApprovalAccept = 0;
		public int careGiverApprovalReject = 0;
		public int barriersView = 0;
		public int barriersAdd = 0;
		public int barriersEdit = 0;
		public int barriersDelete = 0;
	}

	/**
	 * Chat flags. singleCall is separate from ClinicalACL.teleConsultSingleCall, and isSingleCall
	 * and isClinicalSingleCall read different fields.
	 */
	public class ChatACL {
		public int view = 0;
		public int conversation = 0;
		public int singleCall = 0;
		public int groupCall = 0;
		public int createGroup = 0;
	}

	/**
	 * Largest group. The refusal, lab, assessment and share-data checks all read from it through
	 * isValidClinical or getValidClinical.
	 */
	public class ClinicalACL {
		public int notesView = 0;
		public int notesAdd = 0;
		public int notesEdit = 0;
		public int notesDelete = 0;
		public int notesSearch = 0;
		public int notesSign = 0;

		public int shareDataView = 0;
		public int shareDataAttach = 0;
		public int shareDataSend = 0;

		public int vitalsView = 0;
		public int vitalsAdd = 0;

		public int rosView = 0;
		public int rosAdd = 0;
		public int rosEdit = 0;
		public int rosDelete = 0;
		public int rosSearch = 0;

		public int labOrdersView = 0;
		public int labOrdersAdd = 0;
		public int labOrdersDelete = 0;
		public int labOrdersSearch = 0;

		public int labRefusalsView = 0;
		public int labRefusalsAdd = 0;
		public int labRefusalsDelete = 0;
		public int labRefusalsEdit = 0;

		public int radiologyRefusalsView = 0;
		public int radiologyRefusalsAdd = 0;
		public int radiologyRefusalsDelete = 0;
		public int radiologyRefusalsEdit = 0;

		public int procedureRefusalsView = 0;
		public int procedureRefusalsAdd = 0;
		public int procedureRefusalsDelete = 0;
		public int procedureRefusalsEdit = 0;

		public int labResultsView = 0;
		public int labResultsSearch = 0;
		public int labTrendsView = 0;
		public int labTrendsSearch = 0;

		public int immunizationView = 0;
		public int immunizationAdd = 0;
		public int immunizationEdit = 0;
		public int immunizationDelete = 0;

		public int messagesView = 0;
		public int messagesAdd = 0;
		public int messagesEdit = 0;
		public int messagesDelete = 0;

		public int documentsView = 0;
		public int documentsAdd = 0;

		public int teleConsultInviteGuest = 0;
		public int teleConsultSingleCall = 0;

		public int imagingView = 0;
		public int imagingOrder = 0;
		public int imagingReceive = 0;

		public int interactionView = 0;
		public int editPreferences = 0;
		public int overrideAlerts = 0;

		public int clinicalAssessmentsView = 0;
		public int clinicalAssessmentsAdd = 0;
		public int clinicalAssessmentsDelete = 0;
		public int clinicalAssessmentsSign = 0;
		public int clinicalAssessmentsEdit = 0;

		public int medRefusalView = 0;
		public int medRefusalAdd = 0;
		public int medRefusalEdit = 0;
		public int medRefusalDelete = 0;

	}

	/**
	 * demographicViewSSN is tested in isViewSSN with a direct == 1 comparison instead of
	 * isValidAccess, which gives the same result. The caregiver checks read this group's caregiver
	 * fields, not CarePlanACL.
	 */
	public class DemographicsACL {
		public int demographicView = 0;
		public int demographicAdd = 0;
		public int demographicEdit = 0;
		public int demographicDelete = 0;
		public int demographicSearch = 0;
		public int demographicImport = 0;
		public int demographicViewSSN = 0;
		public int insuranceView = 0;
		public int insuranceAdd = 0;
		public int insuranceEdit = 0;
		public int insuranceDelete = 0;
		public int insuranceSearch = 0;
		public int contactView = 0;
		public int contactAdd = 0;
		public int contactEdit = 0;
		public int contactDelete = 0;
		public int contactSearch = 0;
		public int consentView = 0;
		public int consentAdd = 0;
		public int consentEdit = 0;
		public int consentDelete = 0;
		public int consentSearch = 0;
		public int caregiverView = 0;
		public int caregiverAdd = 0;
		public int caregiverEdit = 0;
		public int caregiverDelete = 0;
		public int caregiverSearch = 0;
	}

	public class DirectInboxACL {
		public int view = 0;
		public int newMessage = 0;
		public int saveAsDraft = 0;
	}

	/**
	 * Only mechosChat is read by a check method here; callers read the rest through getDrawerMenu.
	 */
	public class DrawerMenuACL {
		public int isDataLoaded = 0;
		public int home = 0;
		public int dashboard = 0;
		public int appointments = 0;
		public int notifications = 0;
		public int mechosChat = 0;
		public int myPatient = 0;
		public int directInbox = 0;
		public int pendingApprovals = 0;
		public int myFax = 0;
		public int misc = 0;
		public int refillsAndErrors = 0;
		public int rpm = 0;
	}

	/**
	 * Only ccmEncounterView has a check method here, isValidCCMEncounterView.
	 */
	public class EncounterACL {
		public int encounterView = 0;
		public int encounterAdd = 0;
		public int encounterEdit = 0;
		public int encounterSearch = 0;
		public int ccmEncounterView = 0;
		public int ccmEncounterAdd = 0;
		public int ccmEncounterEdit = 0;
		public int ccmEncounterSearch = 0;

	}

	/**
	 * eRx flags; isAddPharmacy, isPharmacyView, isPharmacySearch and the medHistory and coverage
	 * checks also read from here.
	 */
	public class ERXMedicationACL {
		public int erxView = 0;
		public int refillView = 0;
		public int refillAccept = 0;
		public int refillDeny = 0;
		public int refillAcceptNewPatient = 0;
		public int refillChangePatient = 0;
		public int errorView = 0;
		public int errorPrint = 0;
		public int errorIgnore = 0;
		public int pendingView = 0;
		public int pendingAdd = 0;
		public int pendingEdit = 0;
		public int pendingDelete = 0;
		public int pendingApprove = 0;
		public int pendingPrint = 0;
		public int erxDoseSpot = 0;
		public int activeView = 0;
		public int activeAdd = 0;
		public int activeEdit = 0;
		public int activeDelete = 0;
		public int activeReOrder = 0;
		public int inActiveView = 0;
		public int inActiveActivate = 0;
		public int inActiveReOrder = 0;
		public int medHistoryView = 0;
		public int medHistoryAdd = 0;
		public int pharmacyView = 0;
		public int pharmacyAdd = 0;
		public int pharmacyDelete = 0;
		public int pharmacySearch = 0;
		public int interactionView = 0;
		public int coverageDetailView = 0;
	}

	public class FaxACL {
		public int view = 0;
		public int send = 0;
		public int receive = 0;
		public int saveAsDocument = 0;
		public int ocr = 0;
	}

	/**
	 * No check method in this class reads these flags; callers use getPatientSummary and test the
	 * values themselves.
	 */
	public class PatientSummaryACL {
		public int pastEncounters = 0;
		public int notifications = 0;
		public int appointments = 0;
		public int demographics = 0;
		public int billing = 0;
		public int labTrends = 0;
		public int careCoordinators = 0;
	}

	/**
	 * No check method reads these; they are reached only through getReports.
	 */
	public class ReportsACL {
		public int immunizationSearch = 0;
		public int immunizationGenerateHl7 = 0;
	}

	public class Support {

		public int view = 0;

	}

	public class RPM {

		public int dashboard = 0;

	}

	/**
	 * Returns 1 when either the accept flag or the reject flag equals 1. For example, accept=0 and
	 * reject=1 gives 1, and both 0 gives 0. The second if can only set 1 again, so the order of
	 * the two tests does not change the result.
	 */
	public int getCareGiverApprovalEnable() {
		int careGiverApprovalEnable = 0;
		if (isValidCarePlan()
				&& isValidAccess(getCarePlan().careGiverApprovalReject))
			careGiverApprovalEnable = 1;
		if (isValidCarePlan()
				&& isValidAccess(getCarePlan().careGiverApprovalAccept))
			careGiverApprovalEnable = 1;
		return careGiverApprovalEnable;
	}

	/**
	 * Same rule as the caregiver version but for care-team approval. Any one of the two flags
	 * equal to 1 yields 1, otherwise 0.
	 */
	public int getCareTeamApprovalEnable() {
		int teamApprovalEnable = 0;
		if (isValidCarePlan()
				&& isValidAccess(getCarePlan().careTeamApprovalAccept))
			teamApprovalEnable = 1;
		if (isValidCarePlan()
				&& isValidAccess(getCarePlan().careTeamApprovalReject))
			teamApprovalEnable = 1;
		return teamApprovalEnable;
	}

	/**
	 * Tests the shared instance's area object, while callers then read the flag from this object's
	 * field; the two are the same object whenever the call goes through getInstance().
	 */
	private boolean isValidCarePlan() {
		if (getInstance().getCarePlan() != null)
			return true;
		else
			return false;
	}

	/**
	 * Reads ChatACL.singleCall; the clinical tele-consult single call is checked separately by
	 * isClinicalSingleCall.
	 */
	public boolean isSingleCall() {
		if (isValidChat() && isValidAccess(getChat().singleCall))
			return true;

		return false;
	}

	private boolean isValidChat() {
		if (getInstance().getChat() != null)
			return true;

		return false;
	}

	public boolean isGroupCall() {
		if (isValidChat() && isValidAccess(getChat().groupCall))
			return true;

		return false;
	}

	/**
	 * Each eRx check follows the same pattern: a null test on the shared instance's erx object,
	 * then isValidAccess on one flag, so only the value 1 returns true.
	 */
	public boolean isErxPendingAdd() {
		if (isValidErx() && isValidAccess(getErx().pendingAdd))
			return true;

		return false;
	}

	public boolean isErxActiveAdd() {
		if (isValidErx() && isValidAccess(getErx().activeAdd))
			return true;

		return false;
	}

	public boolean isErxDoseSpot() {
		if (isValidErx() && isValidAccess(getErx().erxDoseSpot))
			return true;

		return false;
	}

	public boolean isErxActiveEdit() {
		if (isValidErx() && isValidAccess(getErx().activeEdit))
			return true;

		return false;
	}

	/**
	 * Like the other isValid... helpers, this calls getInstance(), which creates a new all-zero
	 * model if the shared one was cleared. After a clear, the test therefore passes and the flag
	 * read decides the result.
	 */
	private boolean isValidErx() {
		if (getInstance().getErx() != null)
			return true;

		return false;
	}

	private boolean isValidFax() {
		if (getInstance().getFax() != null)
			return true;

		return false;
	}

	private boolean isValidClinical() {
		if (getInstance().getClinical() != null)
			return true;

		return false;
	}

	private boolean isValidSupport() {
		if (getInstance().getSupport() != null)
			return true;

		return false;
	}

	private boolean isValidRPM() {
		if (getInstance().getRPM() != null)
			return true;

		return false;
	}

	/**
	 * Null test for the interoperability group on the shared instance, used by the three
	 * isInteroperateable... checks.
	 */
	private boolean isValidInteroperateable() {
		if (getInstance().getInteroperateable() != null)
			return true;

		return false;
	}

	/**
	 * True only when RPM.dashboard equals 1.
	 */
	public boolean isRPMDashboard() {
		if (isValidRPM() && isValidAccess(getRPM().dashboard))
			return true;

		return false;
	}

	/**
	 * Reads the generate flag; export and delete have their own methods, and reconcile has no
	 * check method here.
	 */
	public boolean isInteroperateable() {
		if (isValidInteroperateable() && isValidAccess(getInteroperateable().generate))
			return true;

		return false;
	}

	public boolean isInteroperateableExport() {
		if (isValidInteroperateable() && isValidAccess(getInteroperateable().export))
			return true;

		return false;
	}

	public boolean isInteroperateableDelete() {
		if (isValidInteroperateable() && isValidAccess(getInteroperateable().delete))
			return true;

		return false;
	}

	public boolean isErxActiveReOrder() {
		if (isValidErx() && isValidAccess(getErx().activeReOrder))
			return true;

		return false;
	}

	public boolean isErxActiveDelete() {
		if (isValidErx() && isValidAccess(getErx().activeDelete))
			return true;

		return false;
	}

	public boolean isErxPendingDelete() {
		if (isValidErx() && isValidAccess(getErx().pendingDelete))
			return true;

		return false;
	}

	public boolean isErxPendingApprove() {
		if (isValidErx() && isValidAccess(getErx().pendingApprove))
			return true;

		return false;
	}

	public boolean isErxPendingEdit() {
		if (isValidErx() && isValidAccess(getErx().pendingEdit))
			return true;

		return false;
	}

	public boolean isErxPendingView() {
		if (isValidErx() && isValidAccess(getErx().pendingView))
			return true;

		return false;
	}

	public boolean isErxActiveView() {
		if (isValidErx() && isValidAccess(getErx().activeView))
			return true;

		return false;
	}

	public boolean isErxInActiveView() {
		if (isValidErx() && isValidAccess(getErx().inActiveView))
			return true;

		return false;
	}

	public boolean isErxInteractionView() {
		if (isValidErx() && isValidAccess(getErx().interactionView))
			return true;

		return false;
	}

	public boolean isErxInActiveActivate() {
		if (isValidErx() && isValidAccess(getErx().inActiveActivate))
			return true;

		return false;
	}

	/**
	 * The medication-refusal checks read ClinicalACL.medRefusal fields, not any eRx flag.
	 */
	public boolean isRefusalMedAdd() {
		if (isValidClinical() && isValidAccess(getClinical().medRefusalAdd))
			return true;

		return false;
	}

	public boolean isRefusalMedEdit() {
		if (isValidClinical() && isValidAccess(getClinical().medRefusalEdit))
			return true;

		return false;
	}

	public boolean isRefusalMedView() {
		if (isValidClinical() && isValidAccess(getClinical().medRefusalView))
			return true;

		return false;
	}

	public boolean isRefusalMedDel() {
		if (isValidClinical() && isValidAccess(getClinical().medRefusalDelete))
			return true;

		return false;
	}

	public boolean isAddPharmacy() {
		if (isValidErx() && isValidAccess(getErx().pharmacyAdd))
			return true;

		return false;
	}

	public boolean isFaxView() {
		if (isValidFax() && isValidAccess(getFax().view))
			return true;

		return false;
	}

	/**
	 * Uses isValidDemographics, which tests this object's demographics field directly and does not
	 * go through getInstance().
	 */
	public boolean isValidDemographicView() {
		if (isValidDemographics() && isValidAccess(getDemographics().demographicView))
			return true;

		return false;
	}

	/**
	 * Unlike the other validity helpers, this checks this object's field, so on a model other than
	 * the shared one it reflects that model's own area object.
	 */
	private boolean isValidDemographics() {
		if (getDemographics() != null)
			return true;

		return false;
	}

	public boolean isValidDemographicEdit() {
		if (isValidDemographics() && isValidAccess(getDemographics().demographicEdit))
			return true;

		return false;
	}

	/**
	 * Same result as the other fax checks: true only when fax.ocr equals 1.
	 */
	public boolean isFaxHasOcr() {
		if (isValidFax() && isValidAccess(getFax().ocr))
			return true;
		else
			return false;
	}

	public boolean isShareDataSend() {
		if (isValidClinical() && isValidAccess(getClinical().shareDataSend))
			return true;

		return false;
	}

	public boolean isShareDataAttach() {
		if (isValidClinical() && isValidAccess(getClinical().shareDataAttach))
			return true;
		else
			return false;
	}

	/**
	 * Both the null test and the flag read go through getInstance(), so this reads the shared
	 * model even when called on another instance. A value of 2 or -1 returns false, just as 0
	 * does.
	 */
	public boolean isViewSSN() {
		boolean viewSSN = false;
		if (getInstance().isValidDemographics() && getInstance().getDemographics().demographicViewSSN == 1) {
			viewSSN = true;
		}
		return viewSSN;
	}

	public boolean isSummaryNoteView() {
		if (isValidClinical() && isValidAccess(getClinical().notesView))
			return true;

		return false;
	}

	public boolean isSummaryNoteAdd() {
		if (isValidClinical() && isValidAccess(getClinical().notesAdd))
			return true;

		return false;
	}

	/**
	 * Reads conversation from the shared instance through getInstance().getChat() rather than from
	 * this object's field.
	 */
	public boolean isChatConversation() {
		if (isValidChat() && isValidAccess(getInstance().getChat().conversation))
			return true;

		return false;
	}

	public boolean isTrackerAdd() {
		if (isValidCarePlan() && isValidAccess(getInstance().getCarePlan().trackerAdd))
			return true;

		return false;
	}

	public boolean isViewSupport() {
		if (isValidSupport() && isValidAccess(getInstance().getSupport().view))
			return true;

		return false;
	}

	/**
	 * Performs the same null test as isValidClinical; only the two tele-consult checks below use
	 * it.
	 */
	private boolean getValidClinical() {
		if (getInstance().getClinical() != null)
			return true;

		return false;
	}

	/**
	 * Reads ClinicalACL.teleConsultSingleCall from the shared instance, not ChatACL.singleCall.
	 */
	public boolean isClinicalSingleCall() {
		if (getValidClinical() && isValidAccess(getInstance().getClinical().teleConsultSingleCall))
			return true;

		return false;
	}

	public boolean isTeleConsultInviteGuest() {
		if (getValidClinical() && isValidAccess(getInstance().getClinical().teleConsultInviteGuest))
			return true;

		return false;
	}

	/**
	 * The appointment checks share isValidAppointment and read one AppointmentACL flag each.
	 */
	public boolean isEditAppointment() {
		if (isValidAppointment() && isValidAccess(getAppointments().edit))
			return true;

		return false;
	}

	public boolean isDelAppointment() {
		if (isValidAppointment() && isValidAccess(getAppointments().delete))
			return true;

		return false;
	}

	private boolean isValidAppointment() {
		if (getInstance().getAppointments() != null)
			return true;

		return false;
	}

	public boolean isViewCalendar() {
		if (isValidAppointment() && isValidAccess(getAppointments().viewCalendar))
			return true;

		return false;
	}

	/**
	 * Reads eBillMarkSigned; eBillMarkCharged has no check method here.
	 */
	public boolean isBillMarkSigned() {
		if (isValidBilling() && isValidAccess(getBilling().eBillMarkSigned))
			return true;

		return false;
	}

	/**
	 * Public, unlike most validity helpers, so callers can test for the billing group themselves.
	 */
	public boolean isValidBilling() {
		if (getInstance().getBilling() != null)
			return true;

		return false;
	}

	/**
	 * The only claim-level check; the other claim flags are reached through getBilling.
	 */
	public boolean isClaimView() {
		if (isValidBilling() && isValidAccess(getBilling().claimView))
			return true;

		return false;
	}

	/**
	 * Edit and delete read the eBill flags, so setting only billsEdit or billsDelete to 1 does not
	 * make these return true.
	 */
	public boolean isBillEdit() {
		if (isValidBilling() && isValidAccess(getBilling().eBillEdit))
			return true;

		return false;
	}

	public boolean isBillDelete() {
		if (isValidBilling() && isValidAccess(getBilling().eBillDelete))
			return true;

		return false;
	}

	public boolean isSendFax() {
		if (isValidFax() && isValidAccess(getFax().send))
			return true;

		return false;
	}

	public boolean isAddBill() {
		if (isValidBilling() && isValidAccess(getBilling().eBillAdd))
			return true;

		return false;
	}

	public boolean isCreateGroup() {
		if (isValidChat() && isValidAccess(getChat().createGroup))
			return true;

		return false;
	}

	public boolean isAddMessages() {
		if (isValidClinical() && isValidAccess(getClinical().messagesAdd))
			return true;

		return false;
	}

	/**
	 * Tests this object's encounter field inline instead of using a shared-instance helper.
	 */
	public boolean isValidCCMEncounterView() {
		if (getEncounter() != null && isValidAccess(getEncounter().ccmEncounterView))
			return true;

		return false;
	}

	public boolean isPharmacyView() {
		if (isValidErx() && isValidAccess(getErx().pharmacyView))
			return true;

		return false;
	}

	public boolean isPharmacySearch() {
		if (isValidErx() && isValidAccess(getErx().pharmacySearch))
			return true;

		return false;
	}

	/**
	 * The clinical assessment checks read each flag from getInstance().getClinical(), so they
	 * always reflect the shared model.
	 */
	public boolean isValidClinicalAssessmentAdd() {
		if (isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsAdd))
			return true;

		return false;
	}

	public boolean isValidClinicalAssessmentSign() {
		if (isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsSign))
			return true;

		return false;
	}

	public boolean isValidClinicalAssessmentDelete() {
		if (isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsDelete))
			return true;

		return false;
	}

	public boolean isValidClinicalAssessmentView() {
		if (isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsView))
			return true;

		return false;
	}

	public boolean isValidClinicalAssessmentEdit() {
		if (isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsEdit))
			return true;

		return false;
	}

	public boolean isEditPreferences() {
		if (isValidClinical() && isValidAccess(getClinical().editPreferences))
			return true;

		return false;
	}

	public boolean isInteractionView() {
		if (isValidClinical() && isValidAccess(getClinical().interactionView))
			return true;

		return false;
	}

	public boolean isOverrideAlerts() {
		if (isValidClinical() && isValidAccess(getClinical().overrideAlerts))
			return true;

		return false;
	}

	public boolean isErxPendingPrint() {
		if (isValidErx() && isValidAccess(getErx().pendingPrint))
			return true;

		return false;
	}

	public boolean isShareDataView() {
		if (isValidClinical() && isValidAccess(getClinical().shareDataView))
			return true;

		return false;
	}

	public boolean isDocumentsView() {
		if (isValidClinical() && isValidAccess(getClinical().documentsView))
			return true;

		return false;
	}

	public boolean isErxView() {
		if (isValidErx() && isValidAccess(getErx().erxView))
			return true;

		return false;
	}

	public boolean isVitalsAdd() {
		if (isValidClinical() && isValidAccess(getClinical().vitalsAdd))
			return true;

		return false;
	}

	/**
	 * Lab order add and view use labOrders fields, which are separate from the labRefusals and
	 * labResults fields.
	 */
	public boolean isValidLabAdd() {
		if (isValidClinical() && isValidAccess(getClinical().labOrdersAdd))
			return true;

		return false;
	}

	public boolean isValidLabView() {
		if (isValidClinical() && isValidAccess(getClinical().labOrdersView))
			return true;

		return false;
	}

	/**
	 * Lab, radiology and procedure refusals each have their own View/Add/Edit/Delete flags and a
	 * matching method.
	 */
	public boolean isValidLabRefusalView() {
		if (isValidClinical() && isValidAccess(getClinical().labRefusalsView))
			return true;

		return false;
	}

	public boolean isValidLabRefusalAdd() {
		if (isValidClinical() && isValidAccess(getClinical().labRefusalsAdd))
			return true;

		return false;
	}

	public boolean isValidLabRefusalEdit() {
		if (isValidClinical() && isValidAccess(getClinical().labRefusalsEdit))
			return true;

		return false;
	}

	public boolean isValidLabRefusalDelete() {
		if (isValidClinical() && isValidAccess(getClinical().labRefusalsDelete))
			return true;

		return false;
	}

	public boolean isValidRadiologyRefusalView() {
		if (isValidClinical() && isValidAccess(getClinical().radiologyRefusalsView))
			return true;

		return false;
	}

	public boolean isValidRadiologyRefusalAdd() {
		if (isValidClinical() && isValidAccess(getClinical().radiologyRefusalsAdd))
			return true;

		return false;
	}

	public boolean isValidRadiologyRefusalEdit() {
		if (isValidClinical() && isValidAccess(getClinical().radiologyRefusalsEdit))
			return true;

		return false;
	}

	public boolean isValidProcedureRefusalDelete() {
		if (isValidClinical() && isValidAccess(getClinical().procedureRefusalsDelete))
			return true;

		return false;
	}

	public boolean isValidProcedureRefusalView() {
		if (isValidClinical() && isValidAccess(getClinical().procedureRefusalsView))
			return true;

		return false;
	}

	public boolean isValidProcedureRefusalAdd() {
		if (isValidClinical() && isValidAccess(getClinical().procedureRefusalsAdd))
			return true;

		return false;
	}

	public boolean isValidProcedureRefusalEdit() {
		if (isValidClinical() && isValidAccess(getClinical().procedureRefusalsEdit))
			return true;

		return false;
	}

	public boolean isValidRadiologyRefusalDelete() {
		if (isValidClinical() && isValidAccess(getClinical().radiologyRefusalsDelete))
			return true;

		return false;
	}

	/**
	 * Reads ERXMedicationACL.coverageDetailView.
	 */
	public boolean isCoverageDetailView() {
		if (isValidErx() && isValidAccess(getErx().coverageDetailView))
			return true;

		return false;
	}

	public boolean isMedHistoryView() {
		if (isValidErx() && isValidAccess(getErx().medHistoryView))
			return true;

		return false;
	}

	public boolean isAddAppointment() {
		if (isValidAppointment() && isValidAccess(getAppointments().add))
			return true;

		return false;
	}

	/**
	 * Grants when viewOthersAppointments equals 1; viewCalendar is checked separately by
	 * isViewCalendar.
	 */
	public boolean isViewOthersAppointments() {
		if (isValidAppointment() && isValidAccess(getAppointments().viewOthersAppointments))
			return true;

		return false;
	}

	public boolean isMedHistoryAdd() {
		if (isValidErx() && isValidAccess(getErx().medHistoryAdd))
			return true;

		return false;
	}

	/**
	 * Goal add, edit, delete and view each read the matching CarePlanACL goal flag.
	 */
	public boolean isGoalAdd() {
		if (isValidCarePlan() && isValidAccess(getCarePlan().goalAdd))
			return true;

		return false;
	}

	public boolean isGoalEdit() {
		if (isValidCarePlan() && isValidAccess(getCarePlan().goalEdit))
			return true;

		return false;
	}

	public boolean isGoalDelete() {
		if (isValidCarePlan() && isValidAccess(getCarePlan().goalDelete))
			return true;

		return false;
	}

	public boolean isGoalView() {
		if (isValidCarePlan() && isValidAccess(getCarePlan().goalView))
			return true;

		return false;
	}

	/**
	 * Only drawer-menu check here; it reads mechosChat.
	 */
	public boolean isMechosChatEnable() {
		if (isValidDrawerMenu() && isValidAccess(getDrawerMenu().mechosChat))
			return true;

		return false;
	}

	private boolean isValidDrawerMenu() {
		if (getInstance().getDrawerMenu() != null)
			return true;

		return false;
	}

	/**
	 * These caregiver checks read DemographicsACL.caregiver fields; the CarePlanACL careGiver
	 * flags are used by getCareGiverApprovalEnable.
	 */
	public boolean isCareGiverAdd() {
		if (isValidDemographics() && isValidAccess(getDemographics().caregiverAdd))
			return true;

		return false;
	}

	public boolean isCareGiverEdit() {
		if (isValidDemographics() && isValidAccess(getDemographics().caregiverEdit))
			return true;

		return false;
	}

	public boolean isCareGiverView() {
		if (isValidDemographics() && isValidAccess(getDemographics().caregiverView))
			return true;

		return false;
	}

	public boolean isCareGiverDelete() {
		if (isValidDemographics() && isValidAccess(getDemographics().caregiverDelete))
			return true;

		return false;
	}

	/**
	 * Null test for the direct inbox group on the shared instance, used by isDirectView,
	 * isDirectAddNew and isDirectSaveDraft.
	 */
	private boolean isValidDirect() {
		if (getInstance().getDirectInbox() != null)
			return true;

		return false;
	}

	public boolean isDirectView() {
		if (isValidDirect() && isValidAccess(getDirectInbox().view))
			return true;

		return false;
	}

	public boolean isDirectAddNew() {
		if (isValidDirect() && isValidAccess(getDirectInbox().newMessage))
			return true;

		return false;
	}

	public boolean isDirectSaveDraft() {
		if (isValidDirect() && isValidAccess(getDirectInbox().saveAsDraft))
			return true;

		return false;
	}

	/**
	 * Reads CarePlanACL.healthConditionAdd.
	 */
	public boolean isAddProblem() {
		if (isValidCarePlan() && isValidAccess(getCarePlan().healthConditionAdd))
			return true;

		return false;
	}

	/**
	 * Only exactly 1 grants. For example, 1 gives true, while 0, 2 and -1 all give false, so the
	 * default 0 denies.
	 */
	private boolean isValidAccess(int accessVal) {
		if (accessVal == 1)
			return true;

		return false;
	}

	/**
	 * Private, so new models come from getInstance. Each new model registers itself here, which
	 * lets a later clear-data event drop it as the shared instance.
	 */
	private GlobalACLModel() {
		BaseActivity.addClearDataListener(this);// reset the model when data is cleared
	}

	/**
	 * These fields have no initializers but default to 0, so they deny until set, the same as the
	 * other groups.
	 */
	public class Interoperateability {

		public int generate;
		public int export;
		public int delete;
		public int reconcile;

	}

	/**
	 * Instance method that writes the static shared reference, so every later getInstance returns
	 * patientObject. Passing null makes the next getInstance build a fresh all-zero model.
	 */
	public void setGlobalACLModel(GlobalACLModel patientObject) {
		_obj = patientObject;
	}

	/**
	 * Creates the model on first use or after a clear, so callers always get a non-null model.
	 */
	public static GlobalACLModel getInstance() {

		if (_obj == null) {
			_obj = new GlobalACLModel();
		}
		return _obj;
	}

	/**
	 * Only drops the shared reference and reports the clear as handled. Code still holding the old
	 * object keeps seeing its old flag values.
	 */
	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	/**
	 * Defaults to false; because onClearData discards the whole model, a clear also resets this to
	 * false on the next getInstance.
	 */
	private boolean emergencyAccess = false;

	private boolean demographicAccess = false;

	public boolean isEmergencyAccess() {
		return emergencyAccess;
	}

	public void setEmergencyAccess(boolean emergencyAccess) {
		this.emergencyAccess = emergencyAccess;
	}

	/**
	 * Accessor for demographicAccess, keeping the method name as written.
	 */
	public boolean isDemograpicAccess() {
		return demographicAccess;
	}

	public void setDemographicAccess(boolean demographicAccess) {
		this.demographicAccess = demographicAccess;
	}

	/**
	 * The getters return the live area objects, so writing a flag through them changes what the
	 * checks report. No setters for individual flags exist in this class.
	 */
	public ClinicalACL getClinical() {
		return clinical;
	}

	public EncounterACL getEncounter() {
		return encounter;
	}

	public ReportsACL getReports() {
		return reports;
	}

	public BillingACL getBilling() {
		return billing;
	}

	public CarePlanACL getCarePlan() {
		return carePlan;
	}

	public ERXMedicationACL getErx() {
		return erx;
	}

	public FaxACL getFax() {
		return fax;
	}

	public DirectInboxACL getDirectInbox() {
		return directInbox;
	}

	public ChatACL getChat() {
		return chat;
	}

	public DemographicsACL getDemographics() {
		return demographics;
	}

	public DrawerMenuACL getDrawerMenu() {
		return drawerMenu;
	}

	public PatientSummaryACL getPatientSummary() {
		return patientSummary;
	}

	public AppointmentACL getAppointments() {
		return appointments;
	}

	public Support getSupport() {
		return support;
	}

	public RPM getRPM() {
		return rpm;
	}

	public Interoperateability getInteroperateable() {
		return interoperability;
	}
}
