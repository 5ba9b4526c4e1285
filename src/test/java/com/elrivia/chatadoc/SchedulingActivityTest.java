/*
 * Tests the weekly scheduling screen against the Backend's slots array. Setup moves the default
 * time zone so local time is 13:00, signs in and sets sunday to this week's Sunday. The static
 * helpers find week rows by their date text, read slot chips, answer time pickers, read back the
 * server's slots and wait for failure toasts; RepeatActivityTest reuses them. A tall-screen
 * qualifier keeps all seven rows laid out as children of the list. reloads keys on the list
 * getting a new adapter, which happens each time a week is loaded.
 */
package com.elrivia.chatadoc;

import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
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

/**
 * The weekly schedule: week view and paging, add / edit / remove a slot, repeat the week. The
 * device clock is put at 13:00 by the time zone, so "today" and the running slot do not depend
 * on when the tests run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SchedulingActivityTest {
    /**
     * Matches a week row's date text: a two-digit day and an English short month name.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH);
    /**
     * The default zone before the test, restored afterwards so other test classes keep their own
     * zone.
     */
    private TimeZone savedZone;
    Backend backend;
    LocalDate sunday;

    @Before
    public void signInAtOnePm() throws Exception {
        savedZone = TimeZone.getDefault();
        // Minutes since UTC midnight, for example 150 at 02:30 UTC.
        long utcMinute = Instant.now().getEpochSecond() / 60 % (24 * 60);
        // The offset that makes local time 13:00, kept within -12:00 to +11:59. At 02:30 UTC,
        // floorMod(780 - 150 + 720, 1440) - 720 gives 630 minutes, or +10:30. At 20:00 UTC the
        // same formula gives -420 minutes, or -07:00.
        long offset = Math.floorMod(13 * 60 - utcMinute + 12 * 60, 24 * 60) - 12 * 60;
        useZone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset * 60)));
        backend = Screens.signedIn();
        // Taken after the zone change, so "today" is the date in the 13:00 zone.
        sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    }

    @After
    public void restoreZone() throws Exception {
        useZone(savedZone);
    }

    /** The default zone, also in Utils' formats (made once, maybe under another zone). */
    private static void useZone(TimeZone zone) throws Exception {
        TimeZone.setDefault(zone);
        // Utils' DateFormat fields carry the zone they were built with. Each one is moved to the
        // new zone so the app formats times in it.
        for (Field f : Utils.class.getFields()) {
            if (f.get(null) instanceof DateFormat) ((DateFormat) f.get(null)).setTimeZone(zone);
        }
    }

    public static SchedulingActivity open() {
        SchedulingActivity activity = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
        // The adapter is set only when the first week arrives; idling then lets the rows lay out.
        waitFor(() -> list(activity).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerViewScheduling);
    }

    /** Runs action, then waits until the week list is built anew. */
    static void reloads(Activity activity, Runnable action) {
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        action.run();
        // The check compares identity, so the action must lead to a fresh adapter for the wait to
        // end.
        waitFor(() -> list(activity).getAdapter() != before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The slot chips and footer of the row of this date. */
    static ViewGroup day(Activity activity, LocalDate date) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only laid-out rows are children; a date with no row fails the test.
            if (((TextView) row.findViewById(R.id.textDate)).getText().toString().equals(DAY.format(date))) {
                return row.findViewById(R.id.recyclerViewSchedulingTimes);
            }
        }
        throw new AssertionError("no row for " + date);
    }

    /** The chips of a day as "from-to" texts. */
    static List<String> chips(Activity activity, LocalDate date) {
        List<String> chips = new ArrayList<>();
        ViewGroup times = day(activity, date);
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView from = times.getChildAt(i).findViewById(R.id.textFromTime);
            // The footer has no textFromTime and is skipped, so a day without slots yields an
            // empty list.
            if (from != null) chips.add(from.getText() + "-" + ((TextView) times.getChildAt(i).findViewById(R.id.textToTime)).getText());
        }
        return chips;
    }

    static View chip(Activity activity, LocalDate date, String fromText) {
        ViewGroup times = day(activity, date);
        for (int i = 0; i < times.getChildCount(); i++) {
            TextView from = times.getChildAt(i).findViewById(R.id.textFromTime);
            if (from != null && from.getText().toString().equals(fromText)) return times.getChildAt(i);
        }
        throw new AssertionError("no chip " + fromText + " on " + date);
    }

    /** The footer's "add" or "repeat" of a day (the last item of its row). */
    static View footer(Activity activity, LocalDate date, int id) {
        ViewGroup times = day(activity, date);
        return times.getChildAt(times.getChildCount() - 1).findViewById(id);
    }

    /** Sets the shown time picker (titled title) to hour:minute, or leaves it, and presses OK. */
    static void pick(String title, Integer hour, int minute) {
        // Idling first lets the picker open, and idling after lets its OK handler run.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(picker).getTitle());
        // With hour null, the picker keeps the time it opened with.
        if (hour != null) picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HCP's slots the server holds on this date, as "HH:mm-HH:mm". */
    List<String> held(LocalDate date) {
        return held(backend, date);
    }

    static List<String> held(Backend backend, LocalDate date) {
        List<String> slots = new ArrayList<>();
        for (JsonElement e : backend.data.getAsJsonArray("slots")) {
            JsonObject s = e.getAsJsonObject();
            ZoneId zone = ZoneId.systemDefault();
            // A slot counts for the date its start falls on in the default zone. LocalTime prints
            // as HH:mm when seconds are zero, so sorting these strings sorts by start time.
            if (Instant.ofEpochSecond(s.get("FromTime").getAsLong()).atZone(zone).toLocalDate().equals(date)) {
                slots.add(LocalTime.ofInstant(Instant.ofEpochSecond(s.get("FromTime").getAsLong()), zone) + "-"
                        + LocalTime.ofInstant(Instant.ofEpochSecond(s.get("ToTime").getAsLong()), zone));
            }
        }
        slots.sort(null);
        return slots;
    }

    /** Takes the slots starting in [from, to) out of the server's data. */
    void removeSlotsFrom(long from, long to) {
        for (java.util.Iterator<JsonElement> i = backend.data.getAsJsonArray("slots").iterator(); i.hasNext(); ) {
            long start = i.next().getAsJsonObject().get("FromTime").getAsLong();
            // Half-open range: a slot starting exactly at to is kept.
            if (start >= from && start < to) i.remove();
        }
    }

    @Test
    public void weekViewShowsEachDaysSlotsAndPagesFourWeeks() {
        SchedulingActivity activity = open();
        TextView title = activity.findViewById(R.id.textTitleDesc);
        DateTimeFormatter header = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        assertEquals(header.format(sunday) + " to " + header.format(sunday.plusDays(6)), title.getText().toString());
        assertEquals(7, list(activity).getChildCount());
        // Row 1 is Monday, so rows run from Sunday to Saturday.
        assertEquals("Mon", ((TextView) list(activity).getChildAt(1).findViewById(R.id.textDay)).getText().toString());
        assertEquals(List.of("09:00 AM-12:00 PM"), chips(activity, sunday.plusDays(1)));
        assertEquals(List.of("02:00 PM-05:00 PM"), chips(activity, sunday.plusDays(3)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repeatScheduleLay).getVisibility());

        // Three pages reach the fourth week. The fourth click goes no further and loads nothing,
        // so it is not wrapped in reloads, and the title still names week four.
        for (int week = 1; week <= 3; week++) reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        activity.findViewById(R.id.ivNext).performClick();   // week 4 is the last one
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(header.format(sunday.plusWeeks(3)) + " to " + header.format(sunday.plusWeeks(3).plusDays(6)), title.getText().toString());
        assertEquals(List.of("10:00 AM-01:00 PM"), chips(activity, sunday.plusWeeks(3).plusDays(5)));

        // Going back one page lands on week three, which starts at sunday plus two weeks.
        reloads(activity, () -> activity.findViewById(R.id.ivPrevious).performClick());
        assertEquals(List.of("09:00 AM-12:00 PM"), chips(activity, sunday.plusWeeks(2).plusDays(1)));
    }

    @Test
    public void addASlotToAFreeDayOfNextWeek() {
        SchedulingActivity activity = open();
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        // Sunday plus nine days is next week's Tuesday, which has no slots in the fixture.
        LocalDate tuesday = sunday.plusDays(9);
        assertEquals(List.of(), chips(activity, tuesday));

        footer(activity, tuesday, R.id.parentLay).performClick();
        pick("Select From Time", 10, 0);
        // The second pick saves the slot, which reloads the week.
        reloads(activity, () -> pick("Select To Time", 11, 30));

        waitForToast("Schedule saved successfully");
        assertEquals(List.of("10:00 AM-11:30 AM"), chips(activity, tuesday));
        assertEquals(List.of("10:00-11:30"), held(tuesday));
    }

    @Test
    public void editAFutureSlotThroughItsDialog() {
        SchedulingActivity activity = open();
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        LocalDate monday = sunday.plusDays(8);

        chip(activity, monday, "09:00 AM").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.EditAvailabilityLay).performClick();
        pick("Select From Time", 10, 0);
        // The end picker opens on the slot's end, 12:00 PM, which is kept.
        reloads(activity, () -> pick("Select To Time", null, 0));

        assertEquals(List.of("10:00 AM-12:00 PM"), chips(activity, monday));
        assertEquals(List.of("10:00-12:00"), held(monday));
    }

    /** Today's slots become these whole hours (from, to, from, to, ...). */
    void slotsToday(int... hours) {
        LocalDate today = LocalDate.now();
        ZoneId zone = ZoneId.systemDefault();
        // Today's existing slots are removed first, so only the given ones remain.
        removeSlotsFrom(today.atStartOfDay(zone).toEpochSecond(), today.plusDays(1).atStartOfDay(zone).toEpochSecond());
        for (int i = 0; i < hours.length; i += 2) {
            JsonObject slot = new JsonObject();
            // Ids run 99, 101 and so on, one per from/to pair.
            slot.addProperty("SlotId", String.valueOf(99 + i));
            slot.addProperty("HCPId", "101");
            slot.addProperty("FromTime", today.atTime(hours[i], 0).atZone(zone).toEpochSecond());
            slot.addProperty("ToTime", today.atTime(hours[i + 1], 0).atZone(zone).toEpochSecond());
            slot.addProperty("DeviceTimezone", zone.getId());
            backend.data.getAsJsonArray("slots").add(slot);
        }
    }

    /** Runs action and waits for the server error it meets to be told in a toast. */
    static void toldFailure(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        // Compares against the count taken before the action, so an earlier toast with the same
        // text can't satisfy the wait. The toast text is the Volley error's class name.
        waitFor(() -> ShadowToast.shownToastCount() > shown && "com.android.volley.ServerError".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void endOfARunningNoonSlotKeepsItsStart() {
        LocalDate today = LocalDate.now();
        // At 13:00, a 12:00-14:00 slot is running.
        slotsToday(12, 14);
        SchedulingActivity activity = open();

        chip(activity, today, "12:00 PM").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.EditAvailabilityLay).performClick();
        // A running slot asks only for its end.
        reloads(activity, () -> pick("Select To Time", 15, 0));

        assertEquals(List.of("12:00 PM-03:00 PM"), chips(activity, today));
        assertEquals(List.of("12:00-15:00"), held(today));
    }

    @Test
    public void aPastChipOnAReusedRowOpensNothing() {
        // At 13:00, the 09:00-10:00 slot is over and 15:00-16:00 is still ahead.
        slotsToday(9, 10, 15, 16);
        SchedulingActivity activity = open();
        RecyclerView times = (RecyclerView) day(activity, LocalDate.now());
        RecyclerView.Adapter adapter = times.getAdapter();
        // The list reuses a row of the open 03:00 PM slot for the past 09:00 AM one.
        RecyclerView.ViewHolder row = adapter.createViewHolder(times, adapter.getItemViewType(1));
        // Binding position 1 and then 0 to the same holder imitates reuse. performClick returns
        // false only when no click listener is set, so binding the past slot must clear the
        // listener left by the future one.
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertFalse(row.itemView.performClick());
    }

    @Test
    public void failedRequestsAreToldAndAnEmptyWeekClearsTheList() {
        SchedulingActivity activity = open();
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        LocalDate wednesday = sunday.plusDays(10);
        for (String path : List.of("/mobilehcp/GetHCPScheduleList", "/mobilehcp/RepeatSchedule",
                "/mobilehcp/SetHCPSchedule", "/mobilehcp/RemoveHCPScheduleSlot")) {
            // Every request the screen makes now fails with a 500.
            backend.route(path, call -> Backend.Reply.status(500, "down"));
        }
        toldFailure(() -> {
            chip(activity, wednesday, "02:00 PM").performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.EditAvailabilityLay).performClick();
            pick("Select From Time", 15, 0);
            pick("Select To Time", null, 0);
        });
        toldFailure(() -> {
            chip(activity, wednesday, "02:00 PM").performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.MakeUnavailableLay).performClick();
        });
        toldFailure(() -> activity.findViewById(R.id.btnRepeatSchedule).performClick());
        toldFailure(() -> activity.findViewById(R.id.ivNext).performClick());
        // After four failed requests, Wednesday's 14:00-17:00 slot is still held.
        assertEquals(List.of("14:00-17:00"), held(wednesday));

        // A week the server has nothing for does not keep showing the last one.
        backend.json("/mobilehcp/GetHCPScheduleList", body -> Backend.result(0, "No schedule", new JsonArray()));
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        // Zero children shows the list was cleared rather than left on the previous week.
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void makeASlotUnavailable() {
        SchedulingActivity activity = open();
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        LocalDate wednesday = sunday.plusDays(10);

        chip(activity, wednesday, "02:00 PM").performClick();
        // Removing a slot reloads the week.
        reloads(activity, () -> ShadowDialog.getLatestDialog().findViewById(R.id.MakeUnavailableLay).performClick());

        waitForToast("Slot removed successfully");
        assertEquals(List.of(), chips(activity, wednesday));
        assertEquals(List.of(), held(wednesday));
    }

    @Test
    public void refusedTimesChangeNothing() {
        SchedulingActivity activity = open();
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        LocalDate monday = sunday.plusDays(8);

        // An end before the start is refused on the device.
        footer(activity, monday, R.id.parentLay).performClick();
        pick("Select From Time", 15, 0);
        pick("Select To Time", 14, 0);
        // Refused before any request is sent; the text comes from the app's own string resource.
        assertEquals(activity.getString(R.string.toast_schedule_time_error), ShadowToast.getTextOfLatestToast());

        // A slot over another one is refused by the server; the week is not reloaded.
        footer(activity, monday, R.id.parentLay).performClick();
        pick("Select From Time", 11, 0);
        // Captured before the save, so an unchanged adapter afterwards proves no reload happened.
        RecyclerView.Adapter<?> before = list(activity).getAdapter();
        pick("Select To Time", 13, 0);
        waitForToast("The slot overlaps another slot of your schedule");
        assertEquals(before, list(activity).getAdapter());
        assertEquals(List.of("09:00-12:00"), held(monday));
    }

    @Test
    public void repeatTheWeekForward() {
        SchedulingActivity activity = open();
        reloads(activity, () -> activity.findViewById(R.id.ivNext).performClick());
        // Clears week two onward, so the copied slots are the only ones there.
        removeSlotsFrom(sunday.plusWeeks(2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), Long.MAX_VALUE);

        ((Spinner) activity.findViewById(R.id.spWeekCount)).setSelection(1);
        // With the second spinner entry, the repeat covers two weeks, as the toast confirms. The
        // shown week's Monday, Wednesday and Friday slots reappear in weeks two and three.
        activity.findViewById(R.id.btnRepeatSchedule).performClick();

        waitForToast("Schedule repeated for 2 week(s)");
        for (int week = 2; week <= 3; week++) {
            assertEquals(List.of("09:00-12:00"), held(sunday.plusWeeks(week).plusDays(1)));
            assertEquals(List.of("14:00-17:00"), held(sunday.plusWeeks(week).plusDays(3)));
            assertEquals(List.of("10:00-13:00"), held(sunday.plusWeeks(week).plusDays(5)));
        }
        // Week four gets nothing.
        assertEquals(List.of(), held(sunday.plusWeeks(4).plusDays(1)));
    }

    @Test
    public void expiredSessionSignsOut() {
        // A session id the server does not know.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSessionId("gone");
        SchedulingActivity activity = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.elrivia.chatadoc.loginActivities.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored id is cleared, and the week list never gets an adapter.
        assertEquals("", new AppPreferences(activity).getSessionId());
        assertNull(list(activity).getAdapter());
    }
}
