/*
 * Checks the bottom navigation bar on the scheduling screen in two ways. First, the pending and
 * approved badges must match counts taken from the Backend's appointment data, and must update
 * after that data changes and an "Appointment" broadcast is sent. Second, each tab must start its
 * screen with the right extra or flags. Every test starts from signedIn, which restarts the
 * Backend and puts a session and profile in preferences, so no login screen is driven.
 */
package com.elrivia.chatadoc.bottomview;

import static com.elrivia.chatadoc.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.SchedulingActivityTest;
import com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The bottom bar of the tab screens, on the schedule screen every sign-in opens. */
@RunWith(RobolectricTestRunner.class)
public class BottomViewActivityTest {
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = Screens.signedIn();
    }

    /** The HCP's appointments the server holds with this status. */
    private int count(String status) {
        int n = 0;
        for (JsonElement e : backend.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            // An entry counts when its HCPId is the string "101" and its Status equals the
            // argument exactly. An entry missing either field makes getAsString throw.
            if (a.get("HCPId").getAsString().equals("101") && status.equals(a.get("Status").getAsString())) n++;
        }
        return n;
    }

    @Test
    public void badgesCountPendingAndApprovedCallsAndFollowTheAppointmentBroadcast() {
        SchedulingActivity activity = SchedulingActivityTest.open();
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigationView);
        // Both badges appear only after the appointment replies are handled, so the test polls
        // until neither is null before reading their numbers.
        waitFor(() -> bar.getBadge(R.id.bt_pendingappointment) != null && bar.getBadge(R.id.bt_approvedappointment) != null);
        assertEquals(count("Pending"), bar.getBadge(R.id.bt_pendingappointment).getNumber());
        assertEquals(count("Approved"), bar.getBadge(R.id.bt_approvedappointment).getNumber());

        for (JsonElement e : backend.data.getAsJsonArray("appointments")) {
            // Every Pending appointment, for any HCP, becomes Approved in the backend data, so
            // count("Pending") is zero afterwards.
            if ("Pending".equals(e.getAsJsonObject().get("Status").getAsString())) e.getAsJsonObject().addProperty("Status", "Approved");
        }
        activity.sendBroadcast(new Intent("Appointment"));
        // The wait is for the pending badge to disappear rather than to show 0, which is how the
        // screen reacts once no pending appointment is left.
        waitFor(() -> bar.getBadge(R.id.bt_pendingappointment) == null);
        assertEquals(count("Approved"), bar.getBadge(R.id.bt_approvedappointment).getNumber());
    }

    @Test
    public void tabsOpenTheirScreens() {
        SchedulingActivity activity = SchedulingActivityTest.open();
        // lists[i] is the appointment_status extra expected for the tab at ids[i], so the two
        // arrays must stay in the same order.
        String[] lists = {"Pending", "Approved", "Past"};
        int[] ids = {R.id.bt_pendingappointment, R.id.bt_approvedappointment, R.id.bt_calllogs};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideocallHistoryActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(lists[i], started.getStringExtra("appointment_status"));
        }
        activity.findViewById(R.id.bt_makeaapointment).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulingActivity.class.getName(), schedule.getComponent().getClassName());
        // The make-appointment tab must start the schedule screen again with
        // FLAG_ACTIVITY_CLEAR_TASK, so the task below it is cleared.
        assertTrue((schedule.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        activity.findViewById(R.id.bt_options).performClick();
        assertEquals(OptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The options tab must also finish the schedule screen, not just start the options screen.
        assertTrue(activity.isFinishing());
    }
}
