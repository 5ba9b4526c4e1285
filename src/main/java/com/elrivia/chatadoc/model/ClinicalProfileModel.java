/*
 * Plain data holder, filled through its setters from the clinical profile reply and read through
 * its getters by the list and details screens. Every field is text, the two dates included, so no
 * parsing or date arithmetic happens here; each row carries the patient header next to its own
 * diagnosis.
 */
package com.elrivia.chatadoc.model;

/**
 * One diagnosis of a patient from getClinicalProfile, with the patient's header (photo file name,
 * details line, name). A field that was never set stays null; the adapter and the details screen
 * hide the disease section or the resolved date when it is null.
 */
public class ClinicalProfileModel {
    private String patientImage;
    /**
     * A single preformatted line; nothing here splits or combines it.
     */
    private String patientDetails;
    private String patientName;
    /**
     * The patient key, kept apart from the name shown on screen.
     */
    private String patientId;
    private String patientDisease;
    /** Diagnose date, already in display format. */
    private String diseaseCurrentDate;
    /** Cured date in display format; null while the disease is current. */
    private String diseaseResolvedDate;
    /**
     * Free-text notes on the diagnosis, kept verbatim.
     */
    private String diseaseNotes;

    public String getPatientImage() {
        return patientImage;
    }

    public void setPatientImage(String patientImage) {
        this.patientImage = patientImage;
    }

    public String getPatientDetails() {
        return patientDetails;
    }

    public void setPatientDetails(String patientDetails) {
        this.patientDetails = patientDetails;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientDisease() {
        return patientDisease;
    }

    public void setPatientDisease(String patientDisease) {
        this.patientDisease = patientDisease;
    }

    public String getDiseaseCurrentDate() {
        return diseaseCurrentDate;
    }

    public void setDiseaseCurrentDate(String diseaseCurrentDate) {
        // No check ties this date to the resolved date, so their order is not enforced.
        this.diseaseCurrentDate = diseaseCurrentDate;
    }

    public String getDiseaseResolvedDate() {
        return diseaseResolvedDate;
    }

    public void setDiseaseResolvedDate(String diseaseResolvedDate) {
        // Passing null marks the disease as current again.
        this.diseaseResolvedDate = diseaseResolvedDate;
    }

    public String getDiseaseNotes() {
        return diseaseNotes;
    }

    public void setDiseaseNotes(String diseaseNotes) {
        this.diseaseNotes = diseaseNotes;
    }
}
