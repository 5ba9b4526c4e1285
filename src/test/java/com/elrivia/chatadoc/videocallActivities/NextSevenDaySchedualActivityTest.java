/*
 * Tests the seven-day picker used to book a follow-up or reschedule a call. open starts
 * NextSevenDaySchedualActivity with type, appointment, preferred date and optional patient extras.
 * firstRange waits for a full week of day cards and returns the first time range in it.
 * pickNextWeeksFirstBlock pages forward, taps that range, picks the first free block and returns
 * the confirm dialog. Tests then confirm and read the appointment back from the backend, or clear
 * sessions, route 500 replies, scroll the cards, page back, or empty the slots. The class's
 * tall-screen qualifier lets all seven cards be laid out at once, and dialogs are found through
 * VideocallHistoryActivityTest's helpers.
 */
package com.elrivia.chatadoc.videocallActivities;

import static com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivityTest.dialog;
import static com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivityTest.firstAvailable;
import static com.elrivia.chatadoc.Screens.serverErrorShown;
import static com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivityTest.started;
import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Booking a follow-up or rescheduling a call over the next seven days, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class NextSevenDaySchedualActivityTest {
    /**
     * The signed-in backend; tests change its sessions, slots and routes mid-flow.
     */
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        // Screens.signedIn signs in and returns the backend used for this test.
        backend = Screens.signedIn();
    }

    private NextSevenDaySchedualActivity open(String type, String appointmentId, String patientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextSevenDaySchedualActivity.class)
                .putExtra("AppointmentType", type).putExtra("AppointmentId", appointmentId)
                .putExtra("preferDate", Utils.displayDateFormat.format(new Date()));
        // Only follow-ups pass a patient; a reschedule passes null and the extra is left out.
        if (patientId != null) intent.putExtra("patientId", patientId);
        return Robolectric.buildActivity(NextSevenDaySchedualActivity.class, intent).setup().get();
    }

    private static String day(int plus) {
        // Today plus a number of days, formatted as a card shows it; day(7) is the first card of
        // the next page.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, plus);
        return Utils.displayDateFormat.format(cal.getTime());
    }

    /** Waits for the week starting today + plus, and returns the first time range of it. */
    private static View firstRange(NextSevenDaySchedualActivity activity, int plus) {
        RecyclerView days = activity.findViewById(R.id.schedule_call_days_recyclerview);
        // Waits for seven cards and for the first card to show the expected date. Without the date
        // check, the old week still on screen would pass the wait right after a page change.
        waitWithClock(() -> days.getChildCount() == 7 && day(plus).equals(text(days.getChildAt(0), R.id.schedule_call_day_textview)));
        for (int i = 0; i < 7; i++) {
            View card = days.getChildAt(i);
            // Card i must show the date i days after the page's first day.
            assertEquals(day(plus + i), text(card, R.id.schedule_call_day_textview));
            RecyclerView ranges = card.findViewById(R.id.schedule_call_time_recyclerview);
            int visible = card.findViewById(R.id.lbl_schedule_call_day_unavailable).getVisibility();
            // A card shows its unavailable label exactly when it has no time ranges.
            assertEquals(ranges.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE, visible);
        }
        for (int i = 0; i < 7; i++) {
            RecyclerView ranges = days.getChildAt(i).findViewById(R.id.schedule_call_time_recyclerview);
            // Returns a range from the first card that has any. It waits for laid-out children
            // because the adapter can report items before the rows exist.
            if (ranges.getAdapter().getItemCount() > 0) {
                waitWithClock(() -> ranges.getChildCount() > 0);
                return ranges.getChildAt(0);
            }
        }
        // A week with no range at all fails the test, rather than tapping nothing.
        throw new AssertionError("no time range in the week");
    }

    /** Taps the first range of next week, then its first available block; returns the confirm dialog. */
    private static Dialog pickNextWeeksFirstBlock(NextSevenDaySchedualActivity activity) {
        // Lets the first week finish loading, so the next-page tap does not race the initial load.
        firstRange(activity, 0);
        activity.findViewById(R.id.next_7day_schedule_button).performClick();
        firstRange(activity, 7).performClick();
        // The block list opens in its own dialog once the blocks for the range have loaded.
        waitWithClock(() -> dialog(R.id.callsBlocksRecyclerView) != null);
        firstAvailable(dialog(R.id.callsBlocksRecyclerView)).performClick();
        // The confirm dialog is found by its OK button and holds the chosen block's times.
        return dialog(R.id.dialog_schedule_video_call_ok);
    }

    private JsonObject appointment(String id) {
        // Shares the appointment lookup with VideocallHistoryActivityTest.
        return VideocallHistoryActivityTest.appointment(backend, id);
    }

    @Test
    public void followUpIsBookedIntoTheChosenBlock() {
        NextSevenDaySchedualActivity activity = open("FollowUP", "9006", "303");
        Dialog confirm = pickNextWeeksFirstBlock(activity);
        assertEquals("Place Follow-up Call", text(confirm.getWindow().getDecorView(), R.id.dialog_schedule_video_call_ok));
        String from = text(confirm.getWindow().getDecorView(), R.id.dialog_schedule_video_call_from_time);
        confirm.findViewById(R.id.dialog_schedule_video_call_ok).performClick();
        // A follow-up asks whether the patient must pay before anything is saved.
        Dialog payment = dialog(R.id.two_buttons_dialog_ok);
        assertEquals("Is payment required from patient ?", text(payment.getWindow().getDecorView(), R.id.two_buttons_dialog_message));
        payment.findViewById(R.id.two_buttons_dialog_ok).performClick();

        waitWithClock(() -> dialog(R.id.custom_message_dialog_ok) != null);
        dialog(R.id.custom_message_dialog_ok).findViewById(R.id.custom_message_dialog_ok).performClick();
        // Dismissing the success message opens SchedulingActivity and finishes this screen.
        assertEquals(SchedulingActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The new booking is read back under id 9011, the id the backend gives it.
        JsonObject booked = appointment("9011");
        assertEquals("Pending", booked.get("Status").getAsString());
        assertEquals("HCP", booked.get("RequestedBy").getAsString());
        assertEquals("303", booked.get("PatientId").getAsString());
        assertEquals("pending", booked.getAsJsonObject("Transaction").get("TransactionStatus").getAsString());
        // PreferredFrom is in epoch seconds, so it is multiplied by 1000 for Date and formatted as
        // hh:mm aa to compare with the confirm dialog's from-time. For example, 3600 s becomes
        // 3,600,000 ms.
        assertEquals(from, new SimpleDateFormat("hh:mm aa", Locale.getDefault())
                .format(new Date(booked.get("PreferredFrom").getAsLong() * 1000)));
    }

    @Test
    public void rescheduleMovesTheApprovedCallBackToPending() {
        NextSevenDaySchedualActivity activity = open("Reschedule", "9004", null);
        Dialog confirm = pickNextWeeksFirstBlock(activity);
        confirm.findViewById(R.id.dialog_schedule_video_call_ok).performClick();
        // A reschedule goes straight to saving, with no payment question.
        assertNull("no payment question for a reschedule", dialog(R.id.two_buttons_dialog_ok));

        waitWithClock(() -> dialog(R.id.custom_message_dialog_ok) != null);
        dialog(R.id.custom_message_dialog_ok).findViewById(R.id.custom_message_dialog_ok).performClick();
        assertEquals(SchedulingActivity.class.getName(), started(activity).getComponent().getClassName());
        JsonObject moved = appointment("9004");
        assertEquals("Pending", moved.get("Status").getAsString());
        assertEquals("HCP", moved.get("RequestedBy").getAsString());
        // The new time must lie more than six days (6 × 86400 = 518,400 s) past now, as a block
        // from next week's page does. The earlier StartTime is dropped.
        assertTrue(moved.get("PreferredFrom").getAsLong() > System.currentTimeMillis() / 1000 + 6 * 86400);
        assertFalse(moved.has("StartTime"));
    }

    @Test
    public void aRescheduleAfterTheSessionExpiredSignsOut() {
        NextSevenDaySchedualActivity activity = open("Reschedule", "9004", null);
        Dialog confirm = pickNextWeeksFirstBlock(activity);
        // Clearing every session after the dialog is ready makes only the save request meet an
        // expired session, so the appointment stays Approved.
        backend.data.getAsJsonObject("sessions").entrySet().clear();
        confirm.findViewById(R.id.dialog_schedule_video_call_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("Approved", appointment("9004").get("Status").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void dayCardsKeepTheirOwnDaysWhenScrolled() {
        NextSevenDaySchedualActivity activity = open("FollowUP", "9006", "303");
        RecyclerView days = activity.findViewById(R.id.schedule_call_days_recyclerview);
        waitWithClock(() -> days.getChildCount() > 0);
        // Scrolled down a card at a time, the cards scrolled off are bound again to later days.
        while (days.findViewHolderForAdapterPosition(6) == null) {
            days.scrollBy(0, days.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < days.getChildCount(); i++) {
            View card = days.getChildAt(i);
            // Each remaining card's date must match its own adapter position, so a recycled card
            // must not keep the day it was first bound to.
            assertEquals(day(days.getChildAdapterPosition(card)), text(card, R.id.schedule_call_day_textview));
        }
    }

    @Test
    public void failedRequestsAreShown() {
        NextSevenDaySchedualActivity followUp = open("FollowUP", "9006", "303");
        Dialog confirm = pickNextWeeksFirstBlock(followUp);
        // Each route is broken only after the dialog is prepared, so that loading still works and
        // just the save fails.
        backend.route("/mobileappointment/SaveAppointment", call -> Backend.Reply.status(500, "down"));
        confirm.findViewById(R.id.dialog_schedule_video_call_ok).performClick();
        // The follow-up still passes the payment question before the failing save.
        dialog(R.id.two_buttons_dialog_ok).findViewById(R.id.two_buttons_dialog_ok).performClick();
        serverErrorShown();

        NextSevenDaySchedualActivity activity = open("Reschedule", "9004", null);
        confirm = pickNextWeeksFirstBlock(activity);
        // Within one screen, the reschedule save, the block lookup and the schedule reload each
        // fail in turn and must each show the server error.
        backend.route("/mobileappointment/RescheduleAppointment", call -> Backend.Reply.status(500, "down"));
        confirm.findViewById(R.id.dialog_schedule_video_call_ok).performClick();
        serverErrorShown();
        backend.route("/mobileappointment/GetAvailableBlockOfAppointmentCheck", call -> Backend.Reply.status(500, "down"));
        firstRange(activity, 7).performClick();
        serverErrorShown();
        backend.route("/mobilehcp/CheckHCPSchedule", call -> Backend.Reply.status(500, "down"));
        // Paging back from the second week reloads the first week through CheckHCPSchedule, which
        // now fails.
        activity.findViewById(R.id.past_7day_schedule_button).performClick();
        serverErrorShown();
    }

    @Test
    public void pagingBackStopsAtTheFirstWeek() {
        NextSevenDaySchedualActivity activity = open("FollowUP", "9006", "303");
        firstRange(activity, 0);
        activity.findViewById(R.id.past_7day_schedule_button).performClick();
        // On the first week, paging back only shows a toast.
        assertEquals("no previous available.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.next_7day_schedule_button).performClick();
        // Forward then back again returns to the week starting today.
        firstRange(activity, 7);
        activity.findViewById(R.id.past_7day_schedule_button).performClick();
        firstRange(activity, 0);
    }

    @Test
    public void aRangeWithNoBlockLeftShowsNoAvailabilityOnce() {
        NextSevenDaySchedualActivity activity = open("FollowUP", "9006", "303");
        View range = firstRange(activity, 0);
        // The HCP's slots are removed on the server after the week was shown.
        backend.data.add("slots", new JsonArray());
        range.performClick();
        waitWithClock(() -> dialog(R.id.callsBlocksRecyclerView) != null);
        assertEquals("No Availability Found", text(dialog(R.id.callsBlocksRecyclerView).getWindow().getDecorView(), R.id.Availability));
        int messages = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts the showing AlertDialogs that carry the no-availability message; exactly one
            // must be open, as well as the label in the block dialog.
            if (d instanceof AlertDialog && d.isShowing() && "No Availability Found".equals(shadowOf((AlertDialog) d).getMessage().toString())) messages++;
        }
        assertEquals(1, messages);
    }
}
