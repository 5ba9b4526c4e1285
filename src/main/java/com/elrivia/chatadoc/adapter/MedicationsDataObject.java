/*
 * Plain data holder for one medication row: the screen code fills it through the setters from the
 * server's reply, and the card adapter reads it back through the getters. Every value is kept as
 * text, including doses, frequency and dates, so nothing is parsed or checked here.
 */
package com.elrivia.chatadoc.adapter;

/**
 * One medication row of MedicationHistory, carrying the patient header shown on each card.
 * Fields the server left out stay null; a row without a medication name (and without an id) is
 * the header-only row shown when the patient has no medication.
 */
public class MedicationsDataObject {
    /**
     * Identifies the medication entry, not the patient; the patient is carried separately in
     * patientId.
     */
    private String id;
    /**
     * Details line shown under the name on each card, held as one preformatted string.
     */
    private String patientDetails;
    private String patientName;
    /**
     * Image reference stored exactly as received; no path or URL is built here.
     */
    private String patientImage;
    private String patientId;
    private String medicationName;
    /**
     * Dose quantity and its unit are kept apart as two strings, e.g. "2" and "tablets", so the
     * code that displays them joins them.
     */
    private String medicationDoseQuantity;
    private String medicationDosageUnit;
    /**
     * Frequency is free text rather than a count, so no arithmetic is done on it.
     */
    private String medicationFrequency;
    /**
     * The three dates are plain strings: nothing here parses them or checks that the start comes
     * before the end.
     */
    private String medicationCreatedDate;
    private String medicationStartDate;
    private String medicationEndDate;
    /**
     * Free-text note attached to the medication, held verbatim.
     */
    private String medicationComment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPatientImage() {
        return patientImage;
    }

    public void setPatientImage(String patientImage) {
        this.patientImage = patientImage;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public String getMedicationDoseQuantity() {
        return medicationDoseQuantity;
    }

    public void setMedicationDoseQuantity(String medicationDoseQuantity) {
        this.medicationDoseQuantity = medicationDoseQuantity;
    }

    public String getMedicationDosageUnit() {
        return medicationDosageUnit;
    }

    public void setMedicationDosageUnit(String medicationDosageUnit) {
        this.medicationDosageUnit = medicationDosageUnit;
    }

    public String getMedicationFrequency() {
        return medicationFrequency;
    }

    public void setMedicationFrequency(String medicationFrequency) {
        this.medicationFrequency = medicationFrequency;
    }

    public String getMedicationCreatedDate() {
        return medicationCreatedDate;
    }

    public void setMedicationCreatedDate(String medicationCreatedDate) {
        this.medicationCreatedDate = medicationCreatedDate;
    }

    public String getMedicationStartDate() {
        return medicationStartDate;
    }

    public void setMedicationStartDate(String medicationStartDate) {
        this.medicationStartDate = medicationStartDate;
    }

    public String getMedicationEndDate() {
        return medicationEndDate;
    }

    public void setMedicationEndDate(String medicationEndDate) {
        this.medicationEndDate = medicationEndDate;
    }

    public String getMedicationComment() {
        return medicationComment;
    }

    public void setMedicationComment(String medicationComment) {
        this.medicationComment = medicationComment;
    }
}
