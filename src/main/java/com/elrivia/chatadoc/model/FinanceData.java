/*
 * Value object holding one billing row as text and Unix-second numbers; it is filled through its
 * setters, read through its getters and has no logic of its own.
 */
package com.elrivia.chatadoc.model;

import java.io.Serializable;

/**
 * One billed appointment of the HCP's billing report. The finance screen fills it from a
 * BillingList entry and hands the list on to the details screen, so it must be Serializable.
 * The three times are Unix seconds.
 */
public class FinanceData implements Serializable {

    /**
     * Fixed at 1, so serialized copies still read back after compatible field changes; an
     * incompatible change to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    /** The currency followed by the amount, e.g. "USD 120.00". */
    private String amount;
    private String patientName;
    /**
     * Unix seconds, so multiply by 1000 before building a Date; for example, 60 becomes 60000 ms.
     */
    private long billingDate;
    private long startTime;
    /**
     * Nothing checks that the end follows the start; the duration is endTime minus startTime in
     * seconds, e.g. 1800 for half an hour.
     */
    private long endTime;
    private String reason;
    /** The billing status as the server writes it, e.g. "Completed" or "Expired". */
    private String status;
    private String appointmentId;
    private String HCPName;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public long getBillingDate() {
        return billingDate;
    }

    public void setBillingDate(long billingDate) {
        this.billingDate = billingDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setHCPName(String HCPName) {
        this.HCPName = HCPName;
    }
}
