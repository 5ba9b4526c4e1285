/*
 * Holds one appointment of the HCP's call lists as plain strings, grouped like the reply:
 * appointment, patient, transaction, symptoms and vitals. A loader calls the setters it has data
 * for and the adapter reads back through the getters. Nothing is parsed or checked here, so every
 * conversion to a time, number or flag happens in the caller, which must allow both for null
 * (never set) and for the text "null" (sent as JSON null).
 */
package com.elrivia.chatadoc.structure;

/**
 * One appointment of the HCP's call lists (pending, approved, past), as filled by
 * VideocallHistoryActivity from GetAppointmentListForHCP and shown by
 * VideoCallHistoryRecyclerAdapter. Every value is kept as the text the server sent (times are
 * epoch seconds, JSON null reads as "null"); a field never set stays null.
 */
public class CallHistoryDataObject {
    // Appointment record, keys of the same name at the top level of the reply.
    private String id;
    /**
     * The patient's id, kept apart from the appointment id above.
     */
    private String patient_id;
    /**
     * Preferred from and to times bound the window asked for; being text, a caller parses the
     * seconds and multiplies by 1000 before building a java.util.Date.
     */
    private String preferred_from_time;
    private String preferred_to_time;
    /**
     * The approved start and end are copied from the reply even when it sends JSON null, which
     * arrives as "null"; parsing that text as a long throws NumberFormatException, so check for it
     * first.
     */
    private String approved_start_time;
    private String approved_end_time;
    private String reason;
    /**
     * Status is compared as text by callers; this class defines no set of allowed values.
     */
    private String status;
    private String tokbox_session_id;
    private String requested_time;
    private String approved_on_time;
    private String patient_status;
    private String hcp_status;
    /**
     * Cancelled reason and the cancelled-by and rejected-by values are stored as sent, with no
     * link between them enforced here.
     */
    private String cancelled_reason;
    private String cancelled_by;
    private String rejected_by;
    /**
     * Set separately from the other appointment fields through its own camel-case setter.
     */
    private String requestedBy;

    // Patient object. Gender, age, address, email, phone and medical id are filled by the
    // past-call loader only.
    private String gender;
    private String age;
    /**
     * patient_MedicalId and medical_id are separate fields with separate setters; filling one
     * leaves the other null.
     */
    private String patient_MedicalId;
    /**
     * Name and image are read by the list adapter, so every loader should set them; an unset one
     * reads back as null.
     */
    private String patientName;
    private String patientImage;
    private String weight;
    private String height;
    /**
     * Kept as the text the server sent, not a boolean, so a caller compares it as a string.
     */
    private String isFingerprintRegister;
    private String secondary_contact_firstname;
    private String secondary_contact_Lasttname;
    private String secondary_contact_relation;
    private String secondary_contact_number;
    /**
     * Also text, like the flag above; a caller decides which values mean consent.
     */
    private String sharePHI;
    private String country;
    private String address;
    private String email;
    private String phone;
    private String medical_id;

    // Transaction object (the patient's payment for the call).
    private String transactionId;
    /**
     * The type of the transaction, not of the appointment.
     */
    private String type;
    private String methodType;
    private String methodAccount;
    /**
     * The amount is text; a caller parses it, for example with new BigDecimal(amount), after
     * ruling out null and "null".
     */
    private String amount;
    /**
     * The transaction's own status, kept apart from the appointment status above.
     */
    private String transactionStatus;
    /**
     * The transaction's timestamp, separate from the appointment times.
     */
    private String timestamp;
    private String purpose;

    // Symptoms object.
    private String otherSymptoms;

    // vitalTest object; stays null when the reply has no vitals.
    private String bp;
    /**
     * Each vital is set on its own, so a caller showing them checks every one rather than only bp.
     */
    private String sugar;
    private String temperature;
    private String pulse;

    /**
     * Getters return the stored text unchanged and setters overwrite it without checks; strings
     * are immutable, so handing one out exposes no state to change.
     */
    public String getId() {
        return id;
    }

    /**
     * The appointment id, used by callers to tell rows apart; an update that matches by id needs
     * it set.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getPreferred_from_time() {
        return preferred_from_time;
    }

    public void setPreferred_from_time(String preferred_from_time) {
        this.preferred_from_time = preferred_from_time;
    }

    public String getPreferred_to_time() {
        return preferred_to_time;
    }

    public void setPreferred_to_time(String preferred_to_time) {
        this.preferred_to_time = preferred_to_time;
    }

    public String getApproved_start_time() {
        return approved_start_time;
    }

    public void setApproved_start_time(String approved_start_time) {
        this.approved_start_time = approved_start_time;
    }

    public String getApproved_end_time() {
        return approved_end_time;
    }

    public void setApproved_end_time(String approved_end_time) {
        this.approved_end_time = approved_end_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns exactly what setStatus stored, including "null" when the server sent JSON null.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTokbox_session_id(String tokbox_session_id) {
        this.tokbox_session_id = tokbox_session_id;
    }

    public void setRequested_time(String requested_time) {
        this.requested_time = requested_time;
    }

    public void setApproved_on_time(String approved_on_time) {
        this.approved_on_time = approved_on_time;
    }

    public void setPatient_status(String patient_status) {
        this.patient_status = patient_status;
    }

    public void setHcp_status(String hcp_status) {
        this.hcp_status = hcp_status;
    }

    public String getCancelled_reason() {
        return cancelled_reason;
    }

    public void setCancelled_reason(String cancelled_reason) {
        this.cancelled_reason = cancelled_reason;
    }

    public void setCancelled_by(String cancelled_by) {
        this.cancelled_by = cancelled_by;
    }

    public void setRejected_by(String rejected_by) {
        this.rejected_by = rejected_by;
    }

    /**
     * Read alongside status to tell which side started the request; null if the loader never set
     * it.
     */
    public String getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPatient_MedicalId(String patient_MedicalId) {
        this.patient_MedicalId = patient_MedicalId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientImage() {
        return patientImage;
    }

    public void setPatientImage(String patientImage) {
        this.patientImage = patientImage;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setIsFingerprintRegister(String isFingerprintRegister) {
        this.isFingerprintRegister = isFingerprintRegister;
    }

    public void setSecondary_contact_firstname(String secondary_contact_firstname) {
        this.secondary_contact_firstname = secondary_contact_firstname;
    }

    public void setSecondary_contact_Lasttname(String secondary_contact_Lasttname) {
        this.secondary_contact_Lasttname = secondary_contact_Lasttname;
    }

    public void setSecondary_contact_relation(String secondary_contact_relation) {
        this.secondary_contact_relation = secondary_contact_relation;
    }

    public void setSecondary_contact_number(String secondary_contact_number) {
        this.secondary_contact_number = secondary_contact_number;
    }

    public void setSharePHI(String sharePHI) {
        this.sharePHI = sharePHI;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMedical_id() {
        return medical_id;
    }

    public void setMedical_id(String medical_id) {
        this.medical_id = medical_id;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public void setMethodAccount(String methodAccount) {
        this.methodAccount = methodAccount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getOtherSymptoms() {
        return otherSymptoms;
    }

    public void setOtherSymptoms(String otherSymptoms) {
        this.otherSymptoms = otherSymptoms;
    }

    /**
     * Returns null when no vitals came, which a caller checks before showing a value.
     */
    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public String getSugar() {
        return sugar;
    }

    public void setSugar(String sugar) {
        this.sugar = sugar;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getPulse() {
        return pulse;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }
}
