/*
 * Plain data holder for one note and its author's profile fields, filled through setters from the
 * reply and read through getters by the notes screens. All values, including ids, fee and rating,
 * are strings, so no number or date is parsed here.
 */
package com.elrivia.chatadoc.model;

/**
 * One HCP note of a patient from getHcpNoteAppointmentwise, with the fields of its author (tbl_hcp).
 * Dates are already in Utils.NotesdateTimeFormat text.
 */
public class NotesModel {
    /**
     * Each note holds its own copy of its author's profile fields.
     */
    private String degree;
    private String designation;
    private String appointment_minute;
    /**
     * The fee is kept as text, so no currency or amount is parsed.
     */
    private String appointment_fee;
    /**
     * The rating is text too; convert it before comparing.
     */
    private String rating;
    /** Author's name, built from the first, middle and last name. */
    private String full_name;
    /**
     * Note key; patientId, hcpId and appointmentId link the note to its patient, its author and
     * its appointment.
     */
    private String noteId;
    private String patientId;
    private String hcpId;
    /**
     * The note text itself, kept verbatim.
     */
    private String noteDescription;
    private String appointmentId;
    /**
     * Created and updated times are separate strings, and no order between them is checked.
     */
    private String createdDate;
    private String updatedDate;
    /**
     * Status as the server writes it; no values are defined here.
     */
    private String status;
    /** File name of the author's signature under MediaUploads/hcpSignature. */
    private String signatureImage;

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setAppointment_minute(String appointment_minute) {
        this.appointment_minute = appointment_minute;
    }

    public void setAppointment_fee(String appointment_fee) {
        this.appointment_fee = appointment_fee;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getHcpId() {
        return hcpId;
    }

    public void setHcpId(String hcpId) {
        this.hcpId = hcpId;
    }

    public String getNoteDescription() {
        return noteDescription;
    }

    public void setNoteDescription(String noteDescription) {
        this.noteDescription = noteDescription;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }
}
