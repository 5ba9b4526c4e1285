/*
 * Tests the reports screen opened from Options. pick sets a date field through its
 * DatePickerDialog, and the update button asks the backend to mail a billing report. A thirty-day
 * range ending today is mailed to the doctor's registered address, recorded in reportMails with
 * its ISO dates and three transactions, and the screen closes. Missing dates, or a one-day range
 * with no billing, are refused and the screen keeps its input.
 */
package com.elrivia.chatadoc.navDrawer;

import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.finance.FinanceActivityTest;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.restart();
    }

    /** Taps a date field and picks the day in its date picker. */
    private static void pick(ReportsActivity reports, int field, LocalDate day) {
        reports.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so LocalDate's month 1-12 is lowered by one, e.g. March 3
        // becomes 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the date-set callback writes the field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theReportIsMailedToTheDoctorsAddress() {
        Screens.signIn();
        ReportsActivity reports = FinanceActivityTest.openFromOptions(R.id.report, ReportsActivity.class);
        LocalDate today = LocalDate.now();
        pick(reports, R.id.ssdatePriscribed, today.minusDays(30));
        pick(reports, R.id.ssdesignationval, today);
        reports.findViewById(R.id.btnupdate).performClick();

        waitForToast("Billing report is successfully sent to your registered email id -elena.rivera@clinic.example");
        assertTrue(reports.isFinishing());
        JsonObject mail = backend.data.getAsJsonArray("reportMails").get(0).getAsJsonObject();
        assertEquals("elena.rivera@clinic.example", mail.get("To").getAsString());
        // The mail carries dates in LocalDate's ISO form; the start is thirty days before today.
        assertEquals(today.minusDays(30).toString(), mail.get("StartDate").getAsString());
        assertEquals(today.toString(), mail.get("EndDate").getAsString());
        assertEquals(3, mail.get("Transactions").getAsInt());
    }

    @Test
    public void missingDatesAndARangeWithoutBillingAreRefused() {
        Screens.signIn();
        ReportsActivity reports = FinanceActivityTest.openFromOptions(R.id.report, ReportsActivity.class);
        reports.findViewById(R.id.btnupdate).performClick();
        waitForToast("Please select date");

        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(reports, R.id.ssdatePriscribed, yesterday);
        pick(reports, R.id.ssdesignationval, yesterday);
        reports.findViewById(R.id.btnupdate).performClick();
        // The toast quotes both dates in LocalDate.toString form, and since there is no billing
        // nothing is mailed.
        waitForToast("No transactions between " + yesterday + " and " + yesterday);
        assertEquals(0, backend.data.getAsJsonArray("reportMails").size());
        // The start field still holds its text, so the refusal does not clear the form.
        assertTrue(((EditText) reports.findViewById(R.id.ssdatePriscribed)).length() > 0);
    }
}
