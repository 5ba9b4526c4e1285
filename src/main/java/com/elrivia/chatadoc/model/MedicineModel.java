/*
 * Holds one medicine's five text fields, set from the prescription dialog and read back through
 * matching getters; nothing here checks or parses them, so an empty or null value passes through
 * unchanged.
 */
package com.elrivia.chatadoc.model;

/**
 * One medicine added on the prescription form, as sent in prescribedMedicineDetails.
 */
public class MedicineModel {
    /** Type and name, e.g. "Tab Abc". */
    private String medicineName;
    /** Dose quantity. */
    private String quantity;
    /** Duration text chosen in the dialog, e.g. "5 days". */
    private String instructions;
    /**
     * Frequency text as chosen; no count is derived from it here.
     */
    private String frequency;
    /**
     * Unit paired with quantity, e.g. quantity "2" with unit "ml".
     */
    private String dose_unit;

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDose_unit() {
        return dose_unit;
    }

    public void setDose_unit(String dose_unit) {
        this.dose_unit = dose_unit;
    }
}
