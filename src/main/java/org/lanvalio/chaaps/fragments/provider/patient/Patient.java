/*
 * Holds one patient record as Gson builds it from JSON. Each @SerializedName maps a JSON key to a
 * field with a different name. Unannotated fields such as dob, mrn or DOB take their key from the
 * field name itself. The class is Serializable and Cloneable so a record can be passed whole or
 * copied, and the nested nurse/doctor type travels inside it for both. The getters for names,
 * phone, invite data and case or encounter ids return the raw field only after passing it through
 * TextUtils.getValidText.
 */
package org.lanvalio.chaaps.fragments.provider.patient;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.TextUtils;

public class Patient implements Serializable, Cloneable{
	/**
	 * Fixed serialization version id; a serialized Patient whose stored id differs fails to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These fields carry no annotation, so their JSON keys are exactly these names, underscores
	 * included.
	 */
	public String dob,city,country_code,name,uuid,phone,address,street,file,state,type,fax,age,phoneContact, chief_complaint;
	public int primary_flag;
	@SerializedName("ss")
	public String ssn;
	@SerializedName("full_name")
	public String fullName;
	@SerializedName("sex")
	public String gender;
	@SerializedName("id")
	public String userId;
	@SerializedName("referring_id")
	public String referringId;
	@SerializedName("qb_id")
	public String patientQbId;
	@SerializedName("user_id")
	public String patientUserId;
	@SerializedName("referring_name")
	public String referringName;
	@SerializedName("tcm_start_date")
	public String tcmStartDate;
	@SerializedName("phone_biz")
	public String phoneBiz;
	@SerializedName("total_time")
	public String totalTime;
	@SerializedName("phone_biz_ext")
	public String phoneBizExt;
	@SerializedName("phone_cell")
	public String phoneCell;
	public String encounter_type;
	@SerializedName("default_location")
	public String defaultLocation;
	@SerializedName("default_location_name")
	public String defaultLocationName;
	@SerializedName("phone_home")
	public String phoneHome;
	@SerializedName("pharmacy_id")
	public String pharmacyId;
	@SerializedName("nurse")
	public ArrayList<AttendingNurseDoctor> primaryNurseList;
	public AttendingNurseDoctor provider;
	@SerializedName("phone_home_ext")
	public String phoneHomeExt;	
	@SerializedName("invite_id")
	private String inviteId;
	@SerializedName("deceased_date")
	public String deceasedDate;
	@SerializedName("invited_email")
	private String invitedEmail;
	@SerializedName("deceased_reason")
	public String deceasedReason;
	@SerializedName("invited_phone")
	private String invitedPhone;
	@SerializedName("inactive_reason")
	public String inactiveReason;
	@SerializedName("is_active")
	public boolean isActive;
	@SerializedName("is_billed")
	public String isBilled;
	public boolean isSelected;
	@SerializedName("is_attending")
	public boolean isAttending;
	@SerializedName("patient_location_id")
	public String patientLocationId;
	@SerializedName("awv_status")
	public String awvStatus;
	@SerializedName("medication_encounter_id")
	public String medicationEncounterId;
	@SerializedName("awv_wizard_status")
	public String awvWizardStatus;
	@SerializedName("ccm_status")
	public String ccmStatus;
	@SerializedName("ccm_resume_date")
	public String ccmResumeDate;

	@SerializedName("rpm_status")
	public String rpmStatus;
	@SerializedName("awv_in_progress")
	public boolean awvInProgress;

	@SerializedName("log_sec")
	public String logSeconds;
	@SerializedName("rpm_updated_at")
	public String rpmUpdatedAt;
	@SerializedName("rpm_encounter")
	public String rpmEncounter;
	@SerializedName("enable_inpatient")
	public String enableInPatient;
	@SerializedName("enable_inpatient_date")
	public String enableInPatientDate;
	@SerializedName("is_careplan_changed")
	public boolean isCarePlanChanged;
	@SerializedName("disable_inpatient_reason")
	public String disableInPatientReason;
	@SerializedName("in_careteam")
	public String inCareTeam ;
	@SerializedName("ccm_careplan_status")
	public String ccmCareplanStatus;
	@SerializedName("location_name")
	public String locationName;
	@SerializedName("humanapi_token")
	public String humanApiToken;
	@SerializedName("provider_name")
	public String providerName;
	@SerializedName("is_homehealth")
	public String isHomeHealth;
	@SerializedName("is_hospice")
	public String isHospice;
	@SerializedName("patient_location")
	public String patientLocation;
	@SerializedName("days_left")
	public String daysLeft;
	@SerializedName("awv_subsequent_date")
	public String awvSubsequentDate;
	@SerializedName("is_ccm_medicare")
	public String isCCMMedicare;
	@SerializedName("awv_welcome_date")
	public String awvWelcomeDate;
	@SerializedName("medicare_id")
	public String medicareId;
	@SerializedName("awv_initial_date")
	public String awvInitialDate;
	@SerializedName("medicare_enrollment_date")
	public String medicareEnrollmentDate;
	@SerializedName("rpm_started_at")
	public String rpmStartedAt;
	@SerializedName("last_ccm_encounter_id")
	public String lastCcmEncounterId;
	@SerializedName("last_ccm_case_id")
	public String lastCcmCaseId;
	@SerializedName("started_at")
	public String startedAt;
	/**
	 * Starts as an empty string rather than null on a newly constructed object, though its JSON
	 * key is plain encounter_id; lastAWEncounterId and lastAwvCaseId below also start empty.
	 */
	@SerializedName("encounter_id")
	public String awvEncounterId = "";
	@SerializedName("inactivate_datetime")
	public String inactivateDatetime;
	@SerializedName("encounter_date")
	public String encounterDate;

	@SerializedName("last_awv_encounter_id")
	public String lastAWEncounterId = "";
	@SerializedName("last_awv_case_id")
	public String lastAwvCaseId = "";
	@SerializedName("inactive_comments")
	public String inactiveComments;
	public String mrn;
	public String pid;
	@SerializedName("last_rpm_encounter_id")
	public String lastRpmEncounterId;
	@SerializedName("last_rpm_case_id")
	public String lastRpmCaseId;
	public String lname;
	public String fname;
	/**
	 * Separate from dob: Gson matches field names exactly, so this field is filled only from a key
	 * spelled DOB.
	 */
	public String DOB;
	public String email;
	public String notifications;
	@SerializedName("latest_encounter")
	public String latestEncounter;

	/**
	 * Returns the private invited email through TextUtils.getValidText; this getter is the only
	 * way outside code reaches the field.
	 */
	public String getInvitedEmail() {
		return TextUtils.getValidText(this.invitedEmail);
	}

	public String getInvitedPhone() {
		return TextUtils.getValidText(this.invitedPhone);
	}

	public String getInviteId() {
		return TextUtils.getValidText(this.inviteId);
	}



	/**
	 * Must be Serializable because Patient is: serializing a Patient also writes provider and
	 * every element of primaryNurseList, and Java serialization throws NotSerializableException on
	 * a non-serializable member.
	 */
	public static class AttendingNurseDoctor implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;

		@SerializedName("user_name")
		public String userName;
		public String specialty;

		public AttendingNurseDoctor(){}

		public AttendingNurseDoctor(String id, String userName, String specialty)
		{
			this.id = id;
			this.userName = userName;
			this.specialty = specialty;
		}
	}

	/**
	 * Returns the shallow copy made by Object.clone. Strings are immutable, so copied string
	 * fields act independently. primaryNurseList and provider, however, are the same objects in
	 * both copies, so a change made through one copy shows in the other. The class implements
	 * Cloneable, so super.clone does not throw here; the catch exists only because the exception
	 * is checked.
	 */
	@Override
	public Patient clone() {
		try {
			return (Patient) super.clone();
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public String getGender() {
		return TextUtils.getValidText(gender);
	}

	public String getPatientFullName() {
		return TextUtils.getValidText(fullName);
	}
	public String getPatientName() {
		return TextUtils.getValidText(name);
	}
	public String getPatientDoB() {
		return TextUtils.getValidText(dob);
	}
	/**
	 * Reads phoneHome, not phone, phoneCell or phoneBiz, so callers get the home number as the
	 * patient phone.
	 */
	public String getPatientPhone() {
		return TextUtils.getValidText(phoneHome);
	}

	/**
	 * Each one-line getter here passes its id through TextUtils.getValidText. getRpmEncounterId
	 * reads the rpmEncounter field, and getLastAWEncounterId reads the field filled from
	 * last_awv_encounter_id.
	 */
	public String getLastCcmEncounterId() { return TextUtils.getValidText(lastCcmEncounterId); }
	public String getLastCcmCaseId() { return TextUtils.getValidText(lastCcmCaseId); }
	public String getLastRpmCaseId(){ return TextUtils.getValidText(lastRpmCaseId);}
	public String getLastAWEncounterId(){ return TextUtils.getValidText(lastAWEncounterId);}
	public String getLastAwvCaseId(){ return TextUtils.getValidText(lastAwvCaseId);}
	public String getRpmEncounterId(){ return TextUtils.getValidText(rpmEncounter);}
	public String getPid(){ return TextUtils.getValidText(pid);}

}
