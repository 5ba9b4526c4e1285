/*
 * Checks that the payment-details screen, opened from the finance screen after its six
 * transactions load, lists those rows correctly when the default locale is French. The first row
 * must show English month names and the seeded patient, amount and status. The default locale is
 * saved when the test instance is made and restored after each test, so other tests keep their
 * formatting.
 */
package com.elrivia.chatadoc.finance.financedetails;

import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.finance.FinanceActivity;
import com.elrivia.chatadoc.finance.FinanceActivityTest;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FinanceDetailsActivityTest {
    /**
     * JUnit makes a new instance per test, so this captures the locale before the test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void startBackend() throws Exception {
        Backend.restart();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void paymentDetailsListTheFetchedRowsWhateverTheDeviceLanguage() {
        Locale.setDefault(Locale.FRANCE);
        Screens.signIn();
        FinanceActivity finance = FinanceActivityTest.openFromOptions(R.id.finance, FinanceActivity.class);
        waitForToast("6 transactions");
        finance.findViewById(R.id.showpaymentdetails).performClick();
        FinanceDetailsActivity details = Robolectric.buildActivity(FinanceDetailsActivity.class,
                shadowOf(finance).getNextStartedActivity()).setup().get();
        // Idle so the list is laid out and findViewHolderForAdapterPosition(0) returns a holder.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = details.findViewById(R.id.financedatalist);
        assertEquals(6, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row is expected to be dated three days ago. Formatting with Locale.ENGLISH
        // shows the screen must ignore the French default.
        Date day = Date.from(LocalDate.now().minusDays(3).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(day), text(row, R.id.f_startdate));
        assertEquals(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(day), text(row, R.id.f_starttime));
        assertEquals("Maya Okafor", text(row, R.id.patientName));
        assertEquals("USD 120.00", text(row, R.id.f_amount));
        assertEquals("Completed", text(row, R.id.status));
    }
}
