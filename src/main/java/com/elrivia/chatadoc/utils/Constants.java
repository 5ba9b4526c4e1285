/*
 * Holds shared values: the profession list for the contact form and date formats that always use
 * English month and day names whatever the device locale.
 */
package com.elrivia.chatadoc.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Values shared by the screens; classes implement it to reach them without the prefix.
 */
public interface Constants {

    /**
     * Professions offered on the contact form. Entry 0 is the spinner's hint and counts as no
     * choice.
     */
    String[] profession = {"Select your profession", "Physician", "Surgeon", "Nurse Practitioner",
            "Physician Assistant", "Registered Nurse", "Pharmacist", "Therapist", "Other"};

    /**
     * SimpleDateFormat is not thread-safe and these are single shared instances, so use them from
     * one thread at a time, such as the main thread.
     */
    SimpleDateFormat daymonthyearFinance = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    SimpleDateFormat daymonthyearFinancedate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
    SimpleDateFormat YearFinance = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    SimpleDateFormat daymonthFinance = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
}
