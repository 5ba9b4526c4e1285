package com.elrivia.chatadoc.saveData;

import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.structure.CallDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.VideoCallAlarmActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HCPCallsDetailsTest {
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.restart();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Moves approved appointment 9003 to start this many seconds from now, for half an hour. */
    private long approvedCallStartsIn(long seconds) {
        long start = System.currentTimeMillis() / 1000 + seconds;
        for (JsonElement e : backend.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("AppointmentId").getAsString().equals("9003")) {
                a.addProperty("StartTime", start);
                a.addProperty("EndTime", start + 1800);
            }
        }
        return start;
    }

    /** The rows HCPCallsDetails keeps in the app's database. */
    private long storedCalls() {
        if (!app.getDatabasePath("chatadoc.db").exists()) return 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("chatadoc.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "calldto", "appointmentId = '9003'");
        } finally {
            db.close();
        }
    }

    @Test
    public void loginSetsAnAlarmForTheApprovedCallThatRingsTheCallScreen() {
        long start = approvedCallStartsIn(3600);
        signIn();
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(start * 1000, alarm.getTriggerAtMs());
        assertEquals(1, storedCalls());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallAlarmActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("9003", ((CallDTO) ring.getSerializableExtra("Call")).appointmentId);
    }

    @Test
    public void aCallAlreadyUnderWayGetsNoAlarmAndAnExpiredSessionSignsOut() {
        long start = approvedCallStartsIn(-600);
        signIn();
        waitFor(() -> storedCalls() == 1);
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> a.getTriggerAtMs() == start * 1000));

        backend.data.getAsJsonObject("sessions").entrySet().clear();
        Utils.startService(app);
        waitForToast("Your session has expired. Please login again.");
        assertEquals("", new AppPreferences(app).getSessionId());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, storedCalls());
    }
}
