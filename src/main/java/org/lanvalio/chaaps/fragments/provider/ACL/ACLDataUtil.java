/*
 * Copies permission flags from the parsed ACL response held by ACLModel into the app-wide
 * GlobalACLModel, then hands that model to DocToMeApplication.prefs. transformACLToGlobalModel is
 * the only public entry point. It first switches on a few drawer entries that no permission
 * controls. Then, if response data exists, it calls one private setter for each permission area.
 * Each setter null-checks its section and subsections and copies the int flags field by field, so
 * a missing section leaves its target fields as they were. Two setters also derive a drawer entry
 * by OR-ing the view or accept flags of two groups.
 */
package org.lanvalio.chaaps.fragments.provider.ACL;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class ACLDataUtil {

    /**
     * Created on the first call to getInstance and returned on every later call.
     */
    private static ACLDataUtil _instance;

    private FragmentActivity mContext;

    /**
     * Returns the stored instance, creating it on first use; callers never construct the class
     * directly because the constructor is private.
     */
    public static ACLDataUtil getInstance() {
        if (_instance == null) {
            _instance = new ACLDataUtil();
        }
        return _instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ACLDataUtil() {
    }

    /**
     * Has no return value; its result is the state left in GlobalACLModel and the object passed to
     * prefs. Precondition: ACLModel.getInstance().response must already be set, because only its
     * data field is null-checked before being dereferenced.
     */
    public void transformACLToGlobalModel() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        // The loaded marker and the four drawer entries below are set to 1 before the data check,
        // so they are on even when the response carries no data; no ACL section controls home,
        // dashboard, my patient or misc.
        globalACLModel.getDrawerMenu().isDataLoaded = 1;
        globalACLModel.getDrawerMenu().home = 1;
        globalACLModel.getDrawerMenu().dashboard = 1;
        globalACLModel.getDrawerMenu().myPatient = 1;
        globalACLModel.getDrawerMenu().misc = 1;
        // When data is null no setter runs, and every permission field keeps the value it held
        // before this call rather than being reset; only the drawer defaults above change. The
        // setters write to differently named target fields, so swapping their order does not
        // change the result; they only need to run before the save below.
        if (ACLModel.getInstance().response.data != null) {
            setGeneralPermissions();
            // These two flags sit directly on the data object rather than in a subsection, so they
            // are copied here without a setter or any further null check.
            globalACLModel.setEmergencyAccess(ACLModel.getInstance().response.data.emergencyAccess);
            globalACLModel.setDemographicAccess(ACLModel.getInstance().response.data.demographicAccess);
            setEncounterPermissions();
            setNonEncounterPermissions();
            setPatientSummaryPermissions();
            setBillingPermissions();
            setERXPermissions();
            setCarePlanPermissions();
            setRPMACL();
            setInteroperateableACL();
            setClinicalACL();
        }
        // Runs whether or not data was present, so prefs always receives at least the drawer
        // defaults. It passes the object fetched at the start of this method, while each setter
        // fetches GlobalACLModel.getInstance() again; their writes reach the saved object only
        // when that call returns the same instance each time.
        DocToMeApplication.prefs.setGlobalACLModel(globalACLModel);
    }

    /**
     * Copies patient profile flags into the patient summary, demographics and support sub-models.
     * The outer patientProfile check guards two independent groups: demographics with its related
     * items, and caregivers, which is checked separately and still copied when demographics is
     * null.
     */
    private void setPatientSummaryPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.patientProfile != null) {
            if (ACLModel.getInstance().response.data.patientProfile.demographics != null) {
                // The demographics view flag feeds two targets, the patient summary entry and
                // demographicView, so both carry the same value once this branch runs.
                globalACLModel.getPatientSummary().demographics = ACLModel.getInstance().response.data.patientProfile.demographics.view;
                globalACLModel.getDemographics().demographicView = ACLModel.getInstance().response.data.patientProfile.demographics.view;
                globalACLModel.getDemographics().demographicAdd = ACLModel.getInstance().response.data.patientProfile.demographics.add;
                globalACLModel.getDemographics().demographicDelete = ACLModel.getInstance().response.data.patientProfile.demographics.delete;
                globalACLModel.getDemographics().demographicEdit = ACLModel.getInstance().response.data.patientProfile.demographics.edit;
                globalACLModel.getDemographics().demographicImport = ACLModel.getInstance().response.data.patientProfile.demographics.importProfile;
                globalACLModel.getDemographics().demographicSearch = ACLModel.getInstance().response.data.patientProfile.demographics.search;

                // SSN and support flags come from the general section, not the patient profile,
                // yet they are copied only inside this demographics branch; a response with
                // general data but no patientProfile or no demographics leaves demographicViewSSN
                // and the support view unchanged. Each check also tests general itself, since
                // patient profile data can arrive without a general section.
                if (ACLModel.getInstance().response.data.general != null && ACLModel.getInstance().response.data.general.ssn != null) {
                    globalACLModel.getDemographics().demographicViewSSN = ACLModel.getInstance().response.data.general.ssn.view;
                }

                if (ACLModel.getInstance().response.data.general != null && ACLModel.getInstance().response.data.general.support != null) {
                    globalACLModel.getSupport().view = ACLModel.getInstance().response.data.general.support.view;
                }
                // Insurance, contact and consent flags are likewise nested under the demographics
                // check, and only the view flag is read from each of them.
                if (ACLModel.getInstance().response.data.patientProfile.insurances != null) {
                    globalACLModel.getDemographics().insuranceView = ACLModel.getInstance().response.data.patientProfile.insurances.view;
                }
                if (ACLModel.getInstance().response.data.patientProfile.contacts != null) {
                    globalACLModel.getDemographics().contactView = ACLModel.getInstance().response.data.patientProfile.contacts.view;
                }
                if (ACLModel.getInstance().response.data.patientProfile.consents != null) {
                    globalACLModel.getDemographics().consentView = ACLModel.getInstance().response.data.patientProfile.consents.view;
                }
            }
            // Caregiver flags go to the demographics sub-model; setCarePlanPermissions separately
            // copies a careGiver group from the care plan data into care plan fields, so the two
            // sets can hold different values.
            if (ACLModel.getInstance().response.data.patientProfile.careGivers != null) {
                globalACLModel.getDemographics().caregiverView = ACLModel.getInstance().response.data.patientProfile.careGivers.view;
                globalACLModel.getDemographics().caregiverAdd = ACLModel.getInstance().response.data.patientProfile.careGivers.add;
                globalACLModel.getDemographics().caregiverEdit = ACLModel.getInstance().response.data.patientProfile.careGivers.edit;
                globalACLModel.getDemographics().caregiverDelete = ACLModel.getInstance().response.data.patientProfile.careGivers.delete;
                globalACLModel.getDemographics().caregiverSearch = ACLModel.getInstance().response.data.patientProfile.careGivers.search;
            }
        }
    }

    /**
     * Copies the four non-CCM encounter flags into the plain encounter fields, while
     * setEncounterPermissions fills the ccm-prefixed fields, so both kinds share the encounter
     * sub-model without overwriting each other. Both nonCCM and its encounter child must be
     * non-null, otherwise nothing is written.
     */
    private void setNonEncounterPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.nonCCM != null && ACLModel.getInstance().response.data.nonCCM.encounter != null) {
            globalACLModel.getEncounter().encounterView = ACLModel.getInstance().response.data.nonCCM.encounter.view;
            globalACLModel.getEncounter().encounterAdd = ACLModel.getInstance().response.data.nonCCM.encounter.add;
            globalACLModel.getEncounter().encounterEdit = ACLModel.getInstance().response.data.nonCCM.encounter.edit;
            globalACLModel.getEncounter().encounterSearch = ACLModel.getInstance().response.data.nonCCM.encounter.search;
        }
    }

    /**
     * Only the dashboard flag of RPM billing is read; if rpm or its rpmBilling child is null, the
     * RPM dashboard flag keeps its previous value.
     */
    private void setRPMACL() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.rpm != null && ACLModel.getInstance().response.data.rpm.rpmBilling != null) {
            globalACLModel.getRPM().dashboard = ACLModel.getInstance().response.data.rpm.rpmBilling.dashboard;
        }
    }

    /**
     * Copies generate, export and delete for continuity of care documents; no other
     * interoperability field is read here, and a null section or child leaves all three targets
     * untouched.
     */
    private void setInteroperateableACL() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.interoperability != null && ACLModel.getInstance().response.data.interoperability.continuityOfCareDocument != null) {
            globalACLModel.getInteroperateable().generate = ACLModel.getInstance().response.data.interoperability.continuityOfCareDocument.generate;
            globalACLModel.getInteroperateable().export = ACLModel.getInstance().response.data.interoperability.continuityOfCareDocument.export;
            globalACLModel.getInteroperateable().delete = ACLModel.getInstance().response.data.interoperability.continuityOfCareDocument.delete;
        }
    }

    /**
     * Copies general-section flags for appointments, notifications, chat, direct email and fax. A
     * null general section skips all five groups at once. Each group with a drawer entry sets it
     * from that group's view-style flag, so the drawer shows an entry exactly when the matching
     * screen can be viewed; a null group leaves both its drawer entry and its screen flags as they
     * were.
     */
    private void setGeneralPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.general != null) {
            if (ACLModel.getInstance().response.data.general.appointmentACL != null) {
                // The appointments drawer entry follows viewCalendar, not add or edit, so a user
                // who may add but not view the calendar gets no drawer entry.
                globalACLModel.getDrawerMenu().appointments = ACLModel.getInstance().response.data.general.appointmentACL.viewCalendar;
                globalACLModel.getAppointments().viewCalendar = ACLModel.getInstance().response.data.general.appointmentACL.viewCalendar;
                globalACLModel.getAppointments().add = ACLModel.getInstance().response.data.general.appointmentACL.add;
                globalACLModel.getAppointments().edit = ACLModel.getInstance().response.data.general.appointmentACL.edit;
                globalACLModel.getAppointments().delete = ACLModel.getInstance().response.data.general.appointmentACL.delete;
                globalACLModel.getAppointments().viewOthersAppointments = ACLModel.getInstance().response.data.general.appointmentACL.viewOthersAppointments;
            }
            if (ACLModel.getInstance().response.data.general.notificationsACL != null) {
                // Notifications have no screen-level flags here; only the drawer entry is set,
                // from the read permission.
                globalACLModel.getDrawerMenu().notifications = ACLModel.getInstance().response.data.general.notificationsACL.read;
            }
            if (ACLModel.getInstance().response.data.general.chatACL != null) {
                // The chat drawer entry and the chat view flag share one source value;
                // conversation, call and group-creation flags are copied separately and never
                // affect the drawer.
                globalACLModel.getDrawerMenu().mechosChat = ACLModel.getInstance().response.data.general.chatACL.view;
                globalACLModel.getChat().view = ACLModel.getInstance().response.data.general.chatACL.view;
                globalACLModel.getChat().conversation = ACLModel.getInstance().response.data.general.chatACL.conversation;
                globalACLModel.getChat().singleCall = ACLModel.getInstance().response.data.general.chatACL.singleCall;
                globalACLModel.getChat().groupCall = ACLModel.getInstance().response.data.general.chatACL.groupCall;
                globalACLModel.getChat().createGroup = ACLModel.getInstance().response.data.general.chatACL.createGroup;
            }

            if (ACLModel.getInstance().response.data.general.directEmailACL != null) {
                // The local alias shortens the repeated path; it refers to the same section
                // object, so reading through it gives the same values.
                ACLModel.DirectEmailACL directEmailACL = ACLModel.getInstance().response.data.general.directEmailACL;
                globalACLModel.getDrawerMenu().directInbox = directEmailACL.viewInbox;
                globalACLModel.getDirectInbox().view = directEmailACL.viewInbox;
                globalACLModel.getDirectInbox().newMessage = directEmailACL.newMessage;
                globalACLModel.getDirectInbox().saveAsDraft = directEmailACL.saveAsDraft;
            }
            if (ACLModel.getInstance().response.data.general.faxACL != null){
                // The fax drawer entry and fax view share the view flag; receive, save as
                // document, send and OCR are separate flags that do not affect the drawer.
                globalACLModel.getDrawerMenu().myFax = ACLModel.getInstance().response.data.general.faxACL.view;
                globalACLModel.getFax().view = ACLModel.getInstance().response.data.general.faxACL.view;
                globalACLModel.getFax().receive = ACLModel.getInstance().response.data.general.faxACL.receive;
                globalACLModel.getFax().saveAsDocument = ACLModel.getInstance().response.data.general.faxACL.saveAsDocument;
                globalACLModel.getFax().send = ACLModel.getInstance().response.data.general.faxACL.send;
                globalACLModel.getFax().ocr = ACLModel.getInstance().response.data.general.faxACL.ocr;
            }
        }
    }

    /**
     * Billing is split into claims, e-bills and copays, each checked on its own, so a response
     * with only copays still updates the copay flags while claim and e-bill flags keep their
     * earlier values.
     */
    private void setBillingPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.billing != null) {
            if (ACLModel.getInstance().response.data.billing.claims != null) {
                globalACLModel.getBilling().claimView = ACLModel.getInstance().response.data.billing.claims.view;
                globalACLModel.getBilling().claimAdd = ACLModel.getInstance().response.data.billing.claims.add;
                globalACLModel.getBilling().claimEdit = ACLModel.getInstance().response.data.billing.claims.edit;
                globalACLModel.getBilling().claimDelete = ACLModel.getInstance().response.data.billing.claims.delete;
                globalACLModel.getBilling().claimGenerateX12 = ACLModel.getInstance().response.data.billing.claims.generateX12;
            }
            if (ACLModel.getInstance().response.data.billing.eBills != null) {
                globalACLModel.getBilling().eBillView = ACLModel.getInstance().response.data.billing.eBills.view;
                globalACLModel.getBilling().eBillAdd = ACLModel.getInstance().response.data.billing.eBills.add;
                globalACLModel.getBilling().eBillEdit = ACLModel.getInstance().response.data.billing.eBills.edit;
                globalACLModel.getBilling().eBillDelete = ACLModel.getInstance().response.data.billing.eBills.delete;
                globalACLModel.getBilling().eBillMarkSigned = ACLModel.getInstance().response.data.billing.eBills.markAsSigned;
                globalACLModel.getBilling().eBillMarkCharged = ACLModel.getInstance().response.data.billing.eBills.markAsCharged;
            }
            if (ACLModel.getInstance().response.data.billing.copays != null) {
                globalACLModel.getBilling().copayView = ACLModel.getInstance().response.data.billing.copays.view;
                globalACLModel.getBilling().copayAdd = ACLModel.getInstance().response.data.billing.copays.add;
                globalACLModel.getBilling().copayEdit = ACLModel.getInstance().response.data.billing.copays.edit;
                globalACLModel.getBilling().copayDelete = ACLModel.getInstance().response.data.billing.copays.delete;
            }
        }
    }

    /**
     * Copies CCM encounter flags into the ccm-prefixed encounter fields; it needs both the ccm
     * section and its encounter child, otherwise those four fields are left unchanged.
     */
    private void setEncounterPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.ccm != null && ACLModel.getInstance().response.data.ccm.encounter != null) {
            globalACLModel.getEncounter().ccmEncounterView = ACLModel.getInstance().response.data.ccm.encounter.view;
            globalACLModel.getEncounter().ccmEncounterAdd = ACLModel.getInstance().response.data.ccm.encounter.add;
            globalACLModel.getEncounter().ccmEncounterEdit = ACLModel.getInstance().response.data.ccm.encounter.edit;
            globalACLModel.getEncounter().ccmEncounterSearch = ACLModel.getInstance().response.data.ccm.encounter.search;
        }
    }

    /**
     * Copies e-prescribing flags group by group and derives the refills-and-errors drawer entry; a
     * null erx section skips everything, including the drawer update.
     */
    private void setERXPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.erx != null) {
            if (ACLModel.getInstance().response.data.erx.erx != null) {
                globalACLModel.getErx().erxView = ACLModel.getInstance().response.data.erx.erx.view;
            }
            // Drawer entry is shown when either transmission errors or refill requests are viewable
            int refillAndErrors = 0;
            // Only an exact value of 1 counts as viewable. For example, transmissionErrors.view =
            // 0 and refillRequests.view = 1 gives 1, both 0 gives 0, and a missing
            // transmissionErrors group simply counts as not viewable.
            if (ACLModel.getInstance().response.data.erx.transmissionErrors != null) {
                if (ACLModel.getInstance().response.data.erx.transmissionErrors.view == 1) {
                    refillAndErrors = 1;
                }
                globalACLModel.getErx().errorView = ACLModel.getInstance().response.data.erx.transmissionErrors.view;
                globalACLModel.getErx().errorPrint = ACLModel.getInstance().response.data.erx.transmissionErrors.print;
                globalACLModel.getErx().errorIgnore = ACLModel.getInstance().response.data.erx.transmissionErrors.ignore;
            }
            if (ACLModel.getInstance().response.data.erx.refillRequests != null) {
                if (ACLModel.getInstance().response.data.erx.refillRequests.view == 1) {
                    refillAndErrors = 1;
                }
                globalACLModel.getErx().refillView = ACLModel.getInstance().response.data.erx.refillRequests.view;
                globalACLModel.getErx().refillAccept = ACLModel.getInstance().response.data.erx.refillRequests.accept;
                globalACLModel.getErx().refillDeny = ACLModel.getInstance().response.data.erx.refillRequests.deny;
                globalACLModel.getErx().refillAcceptNewPatient = ACLModel.getInstance().response.data.erx.refillRequests.acceptNewPatient;
                globalACLModel.getErx().refillChangePatient = ACLModel.getInstance().response.data.erx.refillRequests.changeRefill;
            }
            // Written whenever the erx section exists, so if both refill and error groups are null
            // the entry is set to 0. The screen flags above are copied as received, so a view
            // value other than 0 or 1 reaches the screen flag but does not turn on the drawer
            // entry.
            globalACLModel.getDrawerMenu().refillsAndErrors = refillAndErrors;
            if (ACLModel.getInstance().response.data.erx.pendingMedications != null) {
                globalACLModel.getErx().pendingView = ACLModel.getInstance().response.data.erx.pendingMedications.view;
                globalACLModel.getErx().pendingAdd = ACLModel.getInstance().response.data.erx.pendingMedications.add;
                globalACLModel.getErx().pendingEdit = ACLModel.getInstance().response.data.erx.pendingMedications.edit;
                globalACLModel.getErx().pendingApprove = ACLModel.getInstance().response.data.erx.pendingMedications.approve;
                globalACLModel.getErx().pendingDelete = ACLModel.getInstance().response.data.erx.pendingMedications.delete;
                globalACLModel.getErx().pendingPrint = ACLModel.getInstance().response.data.erx.pendingMedications.print;
                // erxDoseSpot is taken from the pending medications group, so it is updated only
                // when that group is present.
                globalACLModel.getErx().erxDoseSpot = ACLModel.getInstance().response.data.erx.pendingMedications.erxDoseSpot;
            }
            if (ACLModel.getInstance().response.data.erx.activeMedications != null) {
                globalACLModel.getErx().activeView = ACLModel.getInstance().response.data.erx.activeMedications.view;
                globalACLModel.getErx().activeAdd = ACLModel.getInstance().response.data.erx.activeMedications.add;
                globalACLModel.getErx().activeEdit = ACLModel.getInstance().response.data.erx.activeMedications.edit;
                globalACLModel.getErx().activeDelete = ACLModel.getInstance().response.data.erx.activeMedications.delete;
                globalACLModel.getErx().activeReOrder = ACLModel.getInstance().response.data.erx.activeMedications.reorder;
            }
            if (ACLModel.getInstance().response.data.erx.inactiveMedications != null) {
                globalACLModel.getErx().inActiveView = ACLModel.getInstance().response.data.erx.inactiveMedications.view;
                globalACLModel.getErx().inActiveActivate = ACLModel.getInstance().response.data.erx.inactiveMedications.activate;
                globalACLModel.getErx().inActiveReOrder = ACLModel.getInstance().response.data.erx.inactiveMedications.reorder;
            }
            if (ACLModel.getInstance().response.data.erx.medicationHistory != null) {
                globalACLModel.getErx().medHistoryView = ACLModel.getInstance().response.data.erx.medicationHistory.view;
                globalACLModel.getErx().medHistoryAdd = ACLModel.getInstance().response.data.erx.medicationHistory.add;
            }
            if (ACLModel.getInstance().response.data.erx.pharmacy != null) {
                globalACLModel.getErx().pharmacyView = ACLModel.getInstance().response.data.erx.pharmacy.view;
                globalACLModel.getErx().pharmacyAdd = ACLModel.getInstance().response.data.erx.pharmacy.add;
                globalACLModel.getErx().pharmacyDelete = ACLModel.getInstance().response.data.erx.pharmacy.delete;
                globalACLModel.getErx().pharmacySearch = ACLModel.getInstance().response.data.erx.pharmacy.search;
            }
            if (ACLModel.getInstance().response.data.erx.drugInteractions != null) {
                // This eRx interaction view is a separate field from the clinical interaction view
                // that setClinicalACL fills from the clinical section; the two can differ.
                globalACLModel.getErx().interactionView = ACLModel.getInstance().response.data.erx.drugInteractions.view;
            }
            if (ACLModel.getInstance().response.data.erx.coverageDetails != null) {
                globalACLModel.getErx().coverageDetailView = ACLModel.getInstance().response.data.erx.coverageDetails.view;
            }
        }
    }

    /**
     * Copies care plan flags through a local alias of the section and derives the pending
     * approvals drawer entry. Every group is optional, and a null group leaves its target fields
     * untouched.
     */
    private void setCarePlanPermissions() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.carePlan != null) {
            ACLModel.CarePlan carePlan = ACLModel.getInstance().response.data.carePlan;
            if (carePlan.healthConditions != null) {
                globalACLModel.getCarePlan().healthConditionView = carePlan.healthConditions.view;
                globalACLModel.getCarePlan().healthConditionAdd = carePlan.healthConditions.add;
                globalACLModel.getCarePlan().healthConditionEdit = carePlan.healthConditions.edit;
                globalACLModel.getCarePlan().healthConditionDelete = carePlan.healthConditions.delete;
                globalACLModel.getCarePlan().healthConditionSearch = carePlan.healthConditions.search;
            }
            if (carePlan.goals != null) {
                globalACLModel.getCarePlan().goalView = carePlan.goals.view;
                globalACLModel.getCarePlan().goalAdd = carePlan.goals.add;
                globalACLModel.getCarePlan().goalEdit = carePlan.goals.edit;
                globalACLModel.getCarePlan().goalDelete = carePlan.goals.delete;
            }
            if (carePlan.guidelines != null) {
                globalACLModel.getCarePlan().guidelineView = carePlan.guidelines.view;
                globalACLModel.getCarePlan().guidelineAdd = carePlan.guidelines.add;
                globalACLModel.getCarePlan().guidelineEdit = carePlan.guidelines.edit;
                globalACLModel.getCarePlan().guidelineDelete = carePlan.guidelines.delete;
            }
            if (carePlan.trackers != null) {
                globalACLModel.getCarePlan().trackerView = carePlan.trackers.view;
                globalACLModel.getCarePlan().trackerAdd = carePlan.trackers.add;
                globalACLModel.getCarePlan().trackerEdit = carePlan.trackers.edit;
                globalACLModel.getCarePlan().trackerDelete = carePlan.trackers.delete;
            }
            if (carePlan.events != null) {
                globalACLModel.getCarePlan().eventView = carePlan.events.view;
                globalACLModel.getCarePlan().eventAdd = carePlan.events.add;
                globalACLModel.getCarePlan().eventEdit = carePlan.events.edit;
                globalACLModel.getCarePlan().eventDelete = carePlan.events.delete;
            }
            if (carePlan.screening != null) {
                globalACLModel.getCarePlan().screeningView = carePlan.screening.view;
                globalACLModel.getCarePlan().screeningAdd = carePlan.screening.add;
                globalACLModel.getCarePlan().screeningEdit = carePlan.screening.edit;
                globalACLModel.getCarePlan().screeningDelete = carePlan.screening.delete;
            }
            if (carePlan.phychoSocial != null) {
                globalACLModel.getCarePlan().phychoSocialView = carePlan.phychoSocial.view;
                globalACLModel.getCarePlan().phychoSocialAdd = carePlan.phychoSocial.add;
                globalACLModel.getCarePlan().phychoSocialEdit = carePlan.phychoSocial.edit;
                globalACLModel.getCarePlan().phychoSocialDelete = carePlan.phychoSocial.delete;
            }
            if (carePlan.careTeam != null) {
                globalACLModel.getCarePlan().careTeamView = carePlan.careTeam.view;
                globalACLModel.getCarePlan().careTeamAdd = carePlan.careTeam.add;
                // The care team edit flag is filled from the modifyRole permission; no separate
                // edit permission is read for the care team.
                globalACLModel.getCarePlan().careTeamEdit = carePlan.careTeam.modifyRole;
                globalACLModel.getCarePlan().careTeamDelete = carePlan.careTeam.delete;
                globalACLModel.getCarePlan().careTeamMarkUnmarkAttending = carePlan.careTeam.markUnmarkAttending;
            }
            if (carePlan.careCoordinator != null) {
                globalACLModel.getCarePlan().coordinatorView = carePlan.careCoordinator.view;
                globalACLModel.getCarePlan().coordinatorAdd = carePlan.careCoordinator.add;
                globalACLModel.getCarePlan().coordinatorEdit = carePlan.careCoordinator.edit;
                globalACLModel.getCarePlan().coordinatorDelete = carePlan.careCoordinator.delete;
                globalACLModel.getCarePlan().coordinatorSearch = carePlan.careCoordinator.search;
            }
            if (carePlan.careGiver != null) {
                globalACLModel.getCarePlan().careGiverView = carePlan.careGiver.view;
                // Care givers in the care plan get only view, approve and delete flags here,
                // unlike most other groups, which also carry add and edit.
                globalACLModel.getCarePlan().careGiverApprove = carePlan.careGiver.approve;
                globalACLModel.getCarePlan().careGiverDelete = carePlan.careGiver.delete;
            }
            if (carePlan.careStream != null) {
                globalACLModel.getCarePlan().careStreamView = carePlan.careStream.view;
            }

            // Drawer entry is shown when either kind of approval can be accepted
            int pendingApprovals = 0;
            // Worked example: careTeamApproval.accept = 0 and careGiverApproval.accept = 1 gives
            // 1, while both 0, or both groups null, gives 0. Reject permissions never affect the
            // drawer entry.
            if (carePlan.careTeamApproval != null) {
                if (carePlan.careTeamApproval.accept == 1) {
                    pendingApprovals = 1;
                }
                globalACLModel.getCarePlan().careTeamApprovalAccept = carePlan.careTeamApproval.accept;
                globalACLModel.getCarePlan().careTeamApprovalReject = carePlan.careTeamApproval.reject;
            }

            if (carePlan.careGiverApproval != null) {
                if (carePlan.careGiverApproval.accept == 1) {
                    pendingApprovals = 1;
                }
                globalACLModel.getCarePlan().careGiverApprovalAccept = carePlan.careGiverApproval.accept;
                globalACLModel.getCarePlan().careGiverApprovalReject = carePlan.careGiverApproval.reject;
            }

            // Written whenever the care plan section exists, so a care plan without either
            // approval group turns the entry off; a null care plan section leaves it unchanged.
            globalACLModel.getDrawerMenu().pendingApprovals = pendingApprovals;

            if (carePlan.barriers != null) {
                globalACLModel.getCarePlan().barriersView = carePlan.barriers.view;
                globalACLModel.getCarePlan().barriersAdd = carePlan.barriers.add;
                globalACLModel.getCarePlan().barriersEdit = carePlan.barriers.edit;
                globalACLModel.getCarePlan().barriersDelete = carePlan.barriers.delete;
            }
        }
    }

    /**
     * Copies clinical flags group by group. Most groups write through the local clinicalACL, which
     * holds the object returned once by getClinical; as a Java reference, writes through it change
     * that object, not a copy.
     */
    private void setClinicalACL() {
        GlobalACLModel globalACLModel = GlobalACLModel.getInstance();
        if (ACLModel.getInstance().response.data.clinical != null) {
            ACLModel.Clinical clinical = ACLModel.getInstance().response.data.clinical;
            GlobalACLModel.ClinicalACL clinicalACL = globalACLModel.getClinical();
            // Notes carry a sign permission alongside view, add, edit, delete and search, so
            // signing can be granted or withheld independently of editing.
            if (clinical.notes != null) {
                clinicalACL.notesView = clinical.notes.view;
                clinicalACL.notesAdd = clinical.notes.add;
                clinicalACL.notesEdit = clinical.notes.edit;
                clinicalACL.notesDelete = clinical.notes.delete;
                clinicalACL.notesSearch = clinical.notes.search;
                clinicalACL.notesSign = clinical.notes.sign;
            }
            if (clinical.shareData != null) {
                clinicalACL.shareDataView = clinical.shareData.view;
                clinicalACL.shareDataAttach = clinical.shareData.attach;
                clinicalACL.shareDataSend = clinical.shareData.send;
            }
            // Vitals expose only view and add; no edit or delete flag is copied for them.
            if (clinical.vitals != null) {
                clinicalACL.vitalsView = clinical.vitals.view;
                clinicalACL.vitalsAdd = clinical.vitals.add;
            }
            if (clinical.ros != null) {
                clinicalACL.rosView = clinical.ros.view;
                clinicalACL.rosAdd = clinical.ros.add;
                clinicalACL.rosEdit = clinical.ros.edit;
                clinicalACL.rosDelete = clinical.ros.delete;
                clinicalACL.rosSearch = clinical.ros.search;
            }
            if (clinical.labOrders != null) {
                clinicalACL.labOrdersView = clinical.labOrders.view;
                clinicalACL.labOrdersAdd = clinical.labOrders.add;
                clinicalACL.labOrdersDelete = clinical.labOrders.delete;
                clinicalACL.labOrdersSearch = clinical.labOrders.search;
            }

            // These three refusal groups reach their source and target through the full access
            // path instead of the locals. Each needs only its own group to be non-null, and each
            // copies view, add, delete and edit.
            if (ACLModel.getInstance().response.data.clinical.labRefuslas != null) {
                globalACLModel.getClinical().labRefusalsView = ACLModel.getInstance().response.data.clinical.labRefuslas.view;
                globalACLModel.getClinical().labRefusalsAdd = ACLModel.getInstance().response.data.clinical.labRefuslas.add;
                globalACLModel.getClinical().labRefusalsDelete = ACLModel.getInstance().response.data.clinical.labRefuslas.delete;
                globalACLModel.getClinical().labRefusalsEdit = ACLModel.getInstance().response.data.clinical.labRefuslas.edit;
            }

            if (ACLModel.getInstance().response.data.clinical.radiologyRefusals != null) {
                globalACLModel.getClinical().radiologyRefusalsView = ACLModel.getInstance().response.data.clinical.radiologyRefusals.view;
                globalACLModel.getClinical().radiologyRefusalsAdd = ACLModel.getInstance().response.data.clinical.radiologyRefusals.add;
                globalACLModel.getClinical().radiologyRefusalsDelete = ACLModel.getInstance().response.data.clinical.radiologyRefusals.delete;
                globalACLModel.getClinical().radiologyRefusalsEdit = ACLModel.getInstance().response.data.clinical.radiologyRefusals.edit;
            }

            if (ACLModel.getInstance().response.data.clinical.procedureRefusals != null) {
                globalACLModel.getClinical().procedureRefusalsView = ACLModel.getInstance().response.data.clinical.procedureRefusals.view;
                globalACLModel.getClinical().procedureRefusalsAdd = ACLModel.getInstance().response.data.clinical.procedureRefusals.add;
                globalACLModel.getClinical().procedureRefusalsDelete = ACLModel.getInstance().response.data.clinical.procedureRefusals.delete;
                globalACLModel.getClinical().procedureRefusalsEdit = ACLModel.getInstance().response.data.clinical.procedureRefusals.edit;
            }

            // Lab results and lab trends copy only view and search, so these screens get no add,
            // edit or delete flags from this setter.
            if (clinical.labResults != null) {
                clinicalACL.labResultsView = clinical.labResults.view;
                clinicalACL.labResultsSearch = clinical.labResults.search;
            }
            if (clinical.labTrends != null) {
                clinicalACL.labTrendsView = clinical.labTrends.view;
                clinicalACL.labTrendsSearch = clinical.labTrends.search;
            }
            if (clinical.immunization != null) {
                clinicalACL.immunizationView = clinical.immunization.view;
                clinicalACL.immunizationAdd = clinical.immunization.add;
                clinicalACL.immunizationEdit = clinical.immunization.edit;
                clinicalACL.immunizationDelete = clinical.immunization.delete;
            }
            if (clinical.messages != null) {
                clinicalACL.messagesView = clinical.messages.view;
                clinicalACL.messagesAdd = clinical.messages.add;
                clinicalACL.messagesEdit = clinical.messages.edit;
                clinicalACL.messagesDelete = clinical.messages.delete;
            }
            if (clinical.documents != null) {
                clinicalACL.documentsView = clinical.documents.view;
                clinicalACL.documentsAdd = clinical.documents.add;
            }
            // Tele-consult has no view flag here; only guest invitation and single-call
            // permissions are copied.
            if (clinical.teleConsult != null) {
                clinicalACL.teleConsultInviteGuest = clinical.teleConsult.inviteGuest;
                clinicalACL.teleConsultSingleCall = clinical.teleConsult.singleCall;
            }
            if (clinical.imaging != null) {
                clinicalACL.imagingView = clinical.imaging.view;
                clinicalACL.imagingOrder = clinical.imaging.order;
                clinicalACL.imagingReceive = clinical.imaging.receive;
            }
            // The assessments group includes sign alongside add, edit and delete, so as with
            // notes, signing is a separate permission from editing.
            if (clinical.assements != null) {
                clinicalACL.clinicalAssessmentsView = clinical.assements.view;
                clinicalACL.clinicalAssessmentsEdit = clinical.assements.edit;
                clinicalACL.clinicalAssessmentsSign = clinical.assements.sign;
                clinicalACL.clinicalAssessmentsDelete = clinical.assements.delete;
                clinicalACL.clinicalAssessmentsAdd = clinical.assements.add;
            }
            // Besides view, clinical drug interactions carry permissions to edit preferences and
            // override alerts. These land on the clinical sub-model, not the eRx one, even though
            // setERXPermissions copies an interaction view flag of its own.
            if (clinical.drugInteractions != null) {
                clinicalACL.interactionView = clinical.drugInteractions.view;
                clinicalACL.editPreferences = clinical.drugInteractions.editPreferences;
                clinicalACL.overrideAlerts = clinical.drugInteractions.overrideAlerts;
            }
            // Medication refusals are the fourth refusal group, copied through the local alias
            // with the same four flags as the lab, radiology and procedure groups.
            if (clinical.medRefusals != null)
            {
                clinicalACL.medRefusalView = clinical.medRefusals.view;
                clinicalACL.medRefusalAdd = clinical.medRefusals.add;
                clinicalACL.medRefusalEdit = clinical.medRefusals.edit;
                clinicalACL.medRefusalDelete = clinical.medRefusals.delete;
            }
        }
    }
}
