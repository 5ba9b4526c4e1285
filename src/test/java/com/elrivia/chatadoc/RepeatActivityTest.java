/*
 * Signs in, pages the scheduling screen to next week and opens RepeatActivity from next Monday's
 * footer. The tests then press its day buttons and save, and check the slots the Backend holds per
 * day using SchedulingActivityTest's helpers. A tall-screen qualifier keeps every row of the week
 * view laid out, so footers can be found among the list's children.
 */
package com.elrivia.chatadoc;

import static com.elrivia.chatadoc.SchedulingActivityTest.footer;
import static com.elrivia.chatadoc.SchedulingActivityTest.held;
import static com.elrivia.chatadoc.SchedulingActivityTest.open;
import static com.elrivia.chatadoc.SchedulingActivityTest.reloads;
import static com.elrivia.chatadoc.SchedulingActivityTest.toldFailure;
import static com.elrivia.chatadoc.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Copying one day's slots to other days of its week, from the day's "Repeat" in the week view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RepeatActivityTest {
    private Backend backend;
    private LocalDate monday;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signedIn();
        // The last-or-same Sunday plus eight days is next week's Monday. On a Wednesday, that
        // Sunday is three days back, so the Monday falls five days ahead.
        monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusDays(8);
    }

    /** Next week's Monday (09:00-12:00) opened from its footer's "Repeat". */
    private RepeatActivity repeatNextMonday() {
        SchedulingActivity schedule = open();
        // Paging forward gives the week list a new adapter, which reloads waits for before the
        // footer is looked up.
        reloads(schedule, () -> schedule.findViewById(R.id.ivNext).performClick());
        footer(schedule, monday, R.id.parentLayrepeat).performClick();
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().get();
        // Lets the screen's posted work run, so the slot list and day buttons are filled before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return repeat;
    }

    private void waitForSchedule(RepeatActivity repeat) {
        // After saving, the screen goes back to the scheduling screen; that start is the sign the
        // save finished.
        waitFor(() -> shadowOf(repeat).peekNextStartedActivity() != null);
        assertEquals(SchedulingActivity.class.getName(), shadowOf(repeat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copiesTheDaysSlotsToTheCheckedDays() {
        RepeatActivity repeat = repeatNextMonday();
        RecyclerView slots = repeat.findViewById(R.id.daysrecycleview);
        assertEquals("09:00 AM", ((TextView) slots.getChildAt(0).findViewById(R.id.textFromTime)).getText().toString());
        assertEquals("12:00 PM", ((TextView) slots.getChildAt(0).findViewById(R.id.textToTime)).getText().toString());
        RadioButton mondayButton = repeat.findViewById(R.id.monday);
        // The source day is checked and disabled, so it cannot be clicked off.
        assertTrue(mondayButton.isChecked());
        assertFalse(mondayButton.isEnabled());
        RadioButton tuesday = repeat.findViewById(R.id.tuesday);
        // Each day button is labelled with its full date in "EEE dd MMM yyyy" form; Tuesday's is
        // monday plus one day.
        assertEquals(DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.ENGLISH).format(monday.plusDays(1)),
                tuesday.getText().toString());

        tuesday.performClick();
        repeat.findViewById(R.id.saturday).performClick();
        repeat.findViewById(R.id.repeat_save).performClick();

        waitForSchedule(repeat);
        assertEquals(List.of("09:00-12:00"), held(backend, monday.plusDays(1)));
        assertEquals(List.of("09:00-12:00"), held(backend, monday.plusDays(5)));
        // Monday keeps its own slot after the copy.
        assertEquals(List.of("09:00-12:00"), held(backend, monday));
    }

    @Test
    public void aDayWithSlotsIsReplacedOnlyAfterAsking() {
        RepeatActivity repeat = repeatNextMonday();
        repeat.findViewById(R.id.friday).performClick();   // Friday has 10:00-13:00
        repeat.findViewById(R.id.repeat_save).performClick();

        // A checked day that already holds slots stops the save with a titled question. Until it
        // is answered, Friday's slot is untouched.
        waitFor(() -> "A schedule already exists on a selected day".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("10:00-13:00"), held(backend, monday.plusDays(4)));
        // Confirming replaces Friday's 10:00-13:00 with Monday's 09:00-12:00.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForSchedule(repeat);
        assertEquals(List.of("09:00-12:00"), held(backend, monday.plusDays(4)));
    }

    @Test
    public void noDayCheckedIsRefused() {
        RepeatActivity repeat = repeatNextMonday();
        repeat.findViewById(R.id.repeat_save).performClick();

        // Saving with only the source day checked is refused with a message, and no screen is
        // started.
        waitFor(() -> "Select at least one day".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(repeat).peekNextStartedActivity());
    }

    @Test
    public void aFailedSaveIsTold() {
        RepeatActivity repeat = repeatNextMonday();
        // The route fails only after the screen has loaded, so only the save meets the 500.
        backend.route("/mobilehcp/SetHCPRepeatSchedule", call -> Backend.Reply.status(500, "down"));
        repeat.findViewById(R.id.tuesday).performClick();
        toldFailure(() -> repeat.findViewById(R.id.repeat_save).performClick());
        assertNull(shadowOf(repeat).peekNextStartedActivity());
    }
}
