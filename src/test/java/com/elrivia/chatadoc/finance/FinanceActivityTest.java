/*
 * Robolectric tests of the finance screen against the fake backend. Each test signs in, opens the
 * screen through the Options screen and waits for the toast that reports the fetched billing
 * before checking anything. They cover the totals and commission, the status filter, date-range
 * validation, an empty range, a server error and an expired session. openFromOptions is shared
 * with other test classes, and pick drives the month-year dialog's three wheels.
 */
package com.elrivia.chatadoc.finance;

import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.signIn;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.OptionActivity;
import com.elrivia.chatadoc.utils.AppPreferences;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FinanceActivityTest {

    @Before
    public void startBackend() throws Exception {
        // Restarts the backend before each test; the expectations rely on its seeded billing, such
        // as the six transactions, and on no route change carrying over.
        Backend.restart();
    }

    /** Taps an entry of the Options screen and starts the screen it opens. */
    public static <T extends Activity> T openFromOptions(int entry, Class<T> screen) {
        Activity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(entry).performClick();
        // The click only records the intent in the Options shadow. Building the target with that
        // intent hands it any extras, and setup runs create, start and resume.
        return Robolectric.buildActivity(screen, shadowOf(options).getNextStartedActivity()).setup().get();
    }

    /** Opens a date field's month-year picker, sets its wheels (month 1-12) and confirms. */
    private static void pick(FinanceActivity finance, int field, int year, int month, int day) {
        finance.findViewById(field).performClick();
        // Idling lets the dialog fragment be committed so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) finance.getSupportFragmentManager()
                .findFragmentByTag("MonthYearPickerDialog")).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.picker_day)).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the screen receive the chosen date before the next step reads its
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void financeShowsTheLastYearsBillingAndFiltersByStatus() {
        signIn();
        FinanceActivity finance = openFromOptions(R.id.finance, FinanceActivity.class);
        waitForToast("6 transactions");
        assertEquals("USD 300.00", text(finance, R.id.totalworkingamount));
        assertEquals("Commission ( 10 %)", text(finance, R.id.lbl_commission));
        // Worked numbers: a total of 300.00 at 10 % commission gives 30.00, leaving a payment of
        // 300.00 - 30.00 = 270.00.
        assertEquals("USD 30.00", text(finance, R.id.commission));
        assertEquals("USD 270.00", text(finance, R.id.totalpayment));
        RecyclerView list = finance.findViewById(R.id.financedatalist);
        assertEquals(6, list.getAdapter().getItemCount());

        finance.findViewById(R.id.filter).performClick();
        // Item 1 of the filter dialog must narrow the six rows to three; only the count is
        // checked, not which status was chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void pickedRangesAreSentAndAnEmptyOneClearsTheList() {
        signIn();
        FinanceActivity finance = openFromOptions(R.id.finance, FinanceActivity.class);
        waitForToast("6 transactions");
        int year = Calendar.getInstance().get(Calendar.YEAR);

        pick(finance, R.id.startDate, year, 1, 15);
        // The end is set a year before the start, so the later tap must be refused with the
        // ordering message.
        pick(finance, R.id.endDate, year - 1, 1, 15);
        // The end field shows day, short English month and year, e.g. 15 Jan of last year.
        assertEquals("15 Jan " + (year - 1), text(finance, R.id.monthend));
        finance.findViewById(R.id.getpaymentdetails).performClick();
        waitForToast("The start date must be before the end date");

        // With both dates in January of this year the range is valid but empty. The screen must
        // then drop the adapter and reset the totals to zero.
        pick(finance, R.id.endDate, year, 1, 15);
        finance.findViewById(R.id.getpaymentdetails).performClick();
        waitForToast("no data available");
        assertNull(((RecyclerView) finance.findViewById(R.id.financedatalist)).getAdapter());
        assertEquals("USD 0.00", text(finance, R.id.totalworkingamount));
    }

    @Test
    public void aFailedReportIsToldToTheUser() throws Exception {
        signIn();
        // Replaces the report route with a 500 reply; the screen shows the Volley error's string
        // as its toast.
        Backend.get().route("/mobileappointment/GetHCPBillingReport", call -> Backend.Reply.status(500, "down"));
        openFromOptions(R.id.finance, FinanceActivity.class);
        waitForToast("com.android.volley.ServerError");
    }

    @Test
    public void anExpiredSessionShowsTheMessageAndSignsOut() {
        AppPreferences prefs = signIn();
        Activity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // The stored session is changed after Options is built but before the finance screen
        // loads, so the report request carries an id the backend does not know.
        prefs.setSessionId("forgotten-by-the-server");
        options.findViewById(R.id.finance).performClick();
        Robolectric.buildActivity(FinanceActivity.class, shadowOf(options).getNextStartedActivity()).setup();
        waitForToast("Your session has expired. Please login again.");
        // Signing out shows as the stored session id becoming empty.
        waitFor(() -> prefs.getSessionId().equals(""));
    }
}
