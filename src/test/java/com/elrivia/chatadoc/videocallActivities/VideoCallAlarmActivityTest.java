/*
 * Robolectric tests for the ring screen, VideoCallAlarmActivity, run against a freshly restarted
 * Backend with a signed-in user. Each call is driven by pushes: ring() sends a call push with the
 * app in the foreground and builds the screen from the intent it started, while callOver() sends
 * the push that ends the call. The tests then tap Start or Busy, or let the main looper's clock
 * run, and check several results: the State of call session 9003 in the backend's data, the
 * activity started next, the toasts shown, the missed-call rows in DBHelper, and the alarms set in
 * AlarmManager. ApplicationContextProvider.IS_APP_IN_FOREGROUND is static and must be set before
 * each push, because it decides whether the call arrives as a notification or as a started screen.
 */
package com.elrivia.chatadoc.videocallActivities;

import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static com.elrivia.chatadoc.services.WSFirebaseMessagingServiceTest.callPush;
import static com.elrivia.chatadoc.services.WSFirebaseMessagingServiceTest.push;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.newcalllog.DBHelper;
import com.elrivia.chatadoc.saveData.HCPCallsDetails;
import com.elrivia.chatadoc.services.WSFirebaseMessagingService;
import com.elrivia.chatadoc.structure.CallDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.ApplicationContextProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoCallAlarmActivityTest {
    /**
     * The backend for the current test; tests read and edit its data JSON directly, and route()
     * replaces one path's reply, for example with a 500.
     */
    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signInAndRing() throws Exception {
        // A fresh restart for each test keeps edits such as a cleared session table or a forced
        // call state from carrying into the next test.
        backend = Backend.restart();
        // The phone's default ringtone, which the ring screen and the call notification play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Signing in comes after the restart, so the session is created in the new backend's data.
        signIn();
    }

    /** The ring screen as the call push opens it while the app is in the foreground. */
    private ActivityController<VideoCallAlarmActivity> ring() {
        // This flag must be set before callPush, because the push is handled at once;
        // getNextStartedActivity consumes the intent, so the started intent can be read only once.
        ApplicationContextProvider.IS_APP_IN_FOREGROUND = true;
        callPush();
        // setup() takes the screen through create, start and resume with the extras the push
        // service itself put on the intent.
        return Robolectric.buildActivity(VideoCallAlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The push that tells the ring screen the call is over: CallEnd, or CallTimeEnd when its time ran out. */
    private static void callOver(String actionType) {
        // Arguments are key/value pairs; IdLog 7001 is the same log id that the accept test
        // expects on the call screen's intent.
        push("UpdateModule", "Call", "NotificationType", "None", "ActionType", actionType, "IdLog", "7001",
                "NotificationText", "Call ended");
    }

    private String callState() {
        // Reads the server-side state of call session 9003, which the ring, accept and busy
        // requests move through Ringing, Accepted and Busy.
        return backend.data.getAsJsonObject("callSessions").getAsJsonObject("9003").get("State").getAsString();
    }

    @Test
    public void startAcceptsTheCallOpensTheCallScreenAndClearsItsMissedRow() {
        // A missed-call row for another appointment, 9002, so the test can show that accepting
        // 9003 removes only 9003's row.
        new DBHelper(app).insertContact("Daniel Brooks", "9002", "patient_302.png", "01-Apr-2000 & 09:00:00 AM");
        // In the background the call comes as a notification, which logs it as missed until answered.
        ApplicationContextProvider.IS_APP_IN_FOREGROUND = false;
        callPush();
        // Index 0 relies on this push having posted the only active notification; the saved intent
        // is what tapping its full-screen action would launch.
        Intent fromNotification = shadowOf(app.getSystemService(NotificationManager.class).getActiveNotifications()[0]
                .getNotification().fullScreenIntent).getSavedIntent();
        Activity screen = Robolectric.buildActivity(VideoCallAlarmActivity.class, fromNotification).setup().get();
        assertEquals("Maya Okafor", ((TextView) screen.findViewById(R.id.textAlarmTitle)).getText().toString());
        assertEquals("Hello Elena", ((TextView) screen.findViewById(R.id.textDrUsername)).getText().toString());
        assertFalse(WSFirebaseMessagingService.ringtone.isPlaying());
        // The Ringing report reaches the server asynchronously, so the session state is read only
        // once its toast has appeared.
        waitForToast("Ringing");
        assertEquals("Ringing", callState());

        screen.findViewById(R.id.btnStart).performClick();
        // The call screen starts only after the accept request answers, so the test waits for a
        // started activity before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallingNewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("301", call.getStringExtra("patientId"));
        assertEquals("tb-session-9003", call.getStringExtra("TokboxSessionId"));
        assertEquals("tb-token-9003", call.getStringExtra("Token"));
        assertEquals("tb-key-1", call.getStringExtra("APIKey"));
        assertEquals("7001", call.getStringExtra("IdLog"));
        assertEquals("Accepted", callState());
        // Only the other appointment's missed call stays listed.
        assertEquals(1, new DBHelper(app).getAllCotacts().size());
        assertEquals("9002", new DBHelper(app).getAllCotacts().get(0).getApptId());
    }

    @Test
    public void busyTellsTheServerAndReturnsToTheSchedule() {
        Activity screen = ring().get();
        waitForToast("Ringing");
        screen.findViewById(R.id.btnBusy).performClick();
        // Waiting for the confirmation toast ensures that the busy request has been answered
        // before the navigation and finish are checked.
        waitForToast("The caller has been told you are busy");
        assertEquals(SchedulingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("Busy", callState());
        // The status poll ended with the screen: a later end of call opens nothing.
        callOver("CallEnd");
        // Three seconds of main-looper time is the same span after which the other tests see a
        // still-open screen close on CallEnd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedStartAndBusyAreShownAndTheScreenStays() {
        // Both action endpoints answer 500, so each button's Volley error is shown as a toast
        // under its class name.
        backend.route("/mobilecall/CallAccepted", call -> Backend.Reply.status(500, "down"));
        backend.route("/mobilecall/MakeStatusBusy", call -> Backend.Reply.status(500, "down"));
        Activity screen = ring().get();
        waitForToast("Ringing");
        screen.findViewById(R.id.btnStart).performClick();
        waitForToast("com.android.volley.ServerError");
        // Clearing the toasts stops the second wait from being satisfied by the first button's
        // identical error toast.
        ShadowToast.reset();
        screen.findViewById(R.id.btnBusy).performClick();
        waitForToast("com.android.volley.ServerError");
        assertFalse(screen.isFinishing());
        // The status poll goes on, so the end of the call still closes the screen.
        callOver("CallEnd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SchedulingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callEndClosesTheScreenAndTheUnansweredCallIsLogged() {
        ActivityController<VideoCallAlarmActivity> screen = ring();
        waitForToast("Ringing");
        callOver("CallEnd");
        // Timing: after one second only the action type is toasted; after two more seconds (three
        // in all) the schedule has opened and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("CallEnd", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SchedulingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        // The missed-call rows are read only after the finished screen is paused; the unanswered
        // 9003 call is expected as the first row.
        screen.pause();
        assertEquals("9003", new DBHelper(app).getAllCotacts().get(0).getApptId());
        assertEquals("Maya Okafor", new DBHelper(app).getAllCotacts().get(0).getDocName());

        // The call's time running out closes a ringing screen too.
        Activity again = ring().get();
        callOver("CallTimeEnd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(again.isFinishing());
    }

    @Test
    public void callListRefreshSetsAnAlarmForEachComingApprovedCallThatOpensThisScreen() {
        // The shadow exposes the alarms the call-list refresh schedules, so they can be inspected
        // and fired by hand.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        JsonObject followUp = backend.find("appointments", "AppointmentId", "9004");
        // Constructing HCPCallsDetails starts a call-list refresh whose reply arrives later, hence
        // the wait for an alarm to appear.
        new HCPCallsDetails(app);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // 9004 is still to come; 9003 is under way and gets none.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // StartTime is in seconds and the trigger time is in milliseconds, so a StartTime of 3600
        // must give a trigger at 3600000.
        assertEquals(followUp.get("StartTime").getAsLong() * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Moved to an hour from now, the next refresh sets the alarm again with the new details.
        long start = System.currentTimeMillis() / 1000 + 3600;
        followUp.addProperty("StartTime", start);
        new HCPCallsDetails(app);
        // The wait ends only when the earliest alarm carries the moved time, which shows that the
        // second refresh set it again.
        waitFor(() -> alarms.peekNextScheduledAlarm().getTriggerAtMs() == start * 1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing the alarm sends its PendingIntent; idling the main looper lets it be handled,
        // which starts the ring screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallAlarmActivity.class.getName(), ring.getComponent().getClassName());
        // The CallDTO extra carries the new start as a Date, whose millisecond value must equal
        // start * 1000.
        assertEquals(start * 1000, ((CallDTO) ring.getSerializableExtra("Call")).approvedStartDateTime.getTime());
    }

    @Test
    public void refusedStepsShowTheServersMessageAndAnExpiredSessionSignsOut() {
        // Forcing the session to Busy beforehand makes the server refuse the accept, and its
        // message is shown instead of the call screen opening.
        backend.data.getAsJsonObject("callSessions").getAsJsonObject("9003").addProperty("State", "Busy");
        Activity screen = ring().get();
        screen.findViewById(R.id.btnStart).performClick();
        waitForToast("This call has already ended");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Emptying the session table expires the signed-in session, so the next ring's first
        // request gets the expiry reply and signs out.
        backend.data.getAsJsonObject("sessions").entrySet().clear();
        ring();
        waitForToast("Your session has expired. Please login again.");
        assertEquals("", new AppPreferences(app).getSessionId());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
