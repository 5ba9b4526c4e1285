/*
 * ORMLite-persisted call record built on BaseModel, where each @DatabaseField member maps to its
 * own column. It stores the session, the appointment and its approval, the patient and HCP
 * details, and cancellation data.
 */
package com.elrivia.chatadoc.structure;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class CallDTO extends BaseModel{
    @DatabaseField
    public String transactionId;
    @DatabaseField
    public String tokboxSessionId;
    @DatabaseField
    public String appointmentId;
    @DatabaseField
    public String PatientName;
    @DatabaseField
    public String patient_medicalId;

    /**
     * The approved window exists as two Date columns and also as the
     * approvedDate/approvedStartTime/approvedEndTime string columns below. Nothing in this class
     * keeps the two forms in step, so code that writes one form must also update the other.
     */
    @DatabaseField
    public Date approvedStartDateTime;
    @DatabaseField
    public Date approvedEndDateTime;

    @DatabaseField
    public String callReason;
    @DatabaseField
    public String callStatus;
    @DatabaseField
    public String rejectedBy;
    @DatabaseField
    public String approvedDate;
    @DatabaseField
    public String approvedStartTime;
    @DatabaseField
    public String approvedEndTime;
    @DatabaseField
    public String approvedOnTime;

    @DatabaseField
    public String preferredFromTime;
    @DatabaseField
    public String preferredToTime;

    @DatabaseField
    public String appointmentType;
    @DatabaseField
    public String requestedTime;
    @DatabaseField
    public String HCP_id;
    @DatabaseField
    public String HCP_Name;

    @DatabaseField
    public String HCP_Status;
    @DatabaseField
    public String patientStatus;

    @DatabaseField
    public String cancelledBy;
    @DatabaseField
    public String cancelledReason;

}
