/*
 * Feeds push messages straight into WSFirebaseMessagingService and checks what each kind of push
 * leads to. The cases are the ring screen or a full-screen call notification, refusal during a
 * phone call, missed-call rows in DBHelper, ringing status, appointment broadcasts, logout, and
 * delivery of a new device token at login. push packs key/value pairs into a Bundle, wraps it in a
 * RemoteMessage and hands it to a newly set-up service. callPush is a complete call payload that
 * other tests can reuse. Results are read from Robolectric shadows of the application and
 * NotificationManager and from the backend's data. Several static flags steer the service, so
 * tests set them before pushing.
 */
package com.elrivia.chatadoc.services;

import static com.elrivia.chatadoc.Screens.signIn;
import static com.elrivia.chatadoc.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;


import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.newcalllog.DBHelper;
import com.elrivia.chatadoc.newcalllog.MissedCallModel;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.ApplicationContextProvider;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.VideoCallAlarmActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WSFirebaseMessagingServiceTest {
    /**
     * Fresh per test; tests read call sessions and HCP rows from its data.
     */
    private Backend backend;
    /**
     * The Robolectric application, used for system services, started activities and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.restart();
    }

    /** What the push host sends: key, value, key, value… */
    public static void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments are read two at a time, key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance is set up for every push and receives the message directly, as
        // the messaging host would deliver it.
        Robolectric.setupService(WSFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    /** The push of Maya Okafor's call on appointment 9003 (its call session is in callservice.json). */
    public static void callPush() {
        // Utils.Call_Flag is static and outlives a test, so it is reset before every call push to
        // keep the branch taken the same.
        Utils.Call_Flag = 0; // the doctor is in no video call
        push("UpdateModule", "Call", "NotificationType", "None", "ActionType", "CallReceived",
                "NotificationTitle", "Video call", "NotificationText", "Maya Okafor is calling",
                "AppointmentId", "9003", "CallerName", "Maya Okafor", "userImage", "patient_301.png",
                "TokboxSessionId", "tb-session-9003", "Token", "tb-token-9003", "APIKey", "tb-key-1",
                "IdLog", "7001", "RingingTime", "30");
    }

    private String callState() {
        // Reads the State of appointment 9003's call session from the backend; the refusal test
        // polls it until the app has reported "Missed".
        return backend.data.getAsJsonObject("callSessions").getAsJsonObject("9003").get("State").getAsString();
    }

    private List<Notification> notifications() {
        // Every notification posted so far, in the shadow's order.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void callPushOpensTheRingScreenOrPostsTheCallNotification() {
        signIn();
        // This static foreground flag picks the path: while true, the call opens
        // VideoCallAlarmActivity directly instead of posting a notification.
        ApplicationContextProvider.IS_APP_IN_FOREGROUND = true;
        callPush();
        // The ring screen must carry the appointment, token and log id copied from the push.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallAlarmActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("9003", ring.getStringExtra("AppointmentId"));
        assertEquals("tb-token-9003", ring.getStringExtra("Token"));
        assertEquals("7001", ring.getStringExtra("IdLog"));

        // In the background the call rings through a full-screen notification, logged as missed.
        ApplicationContextProvider.IS_APP_IN_FOREGROUND = false;
        callPush();
        // Index 0 is the call notification, so this relies on the foreground push having posted
        // none.
        Notification call = notifications().get(0);
        assertEquals("Video call from Maya Okafor", call.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(call.fullScreenIntent).getSavedIntent();
        assertEquals(VideoCallAlarmActivity.class.getName(), opens.getComponent().getClassName());
        // The screen opened from the notification receives the service's static notificationId.
        assertEquals(WSFirebaseMessagingService.notificationId, opens.getIntExtra("notificationId", 0));
        // The background call is also written to the local missed-call table under its appointment
        // id.
        assertEquals("9003", new DBHelper(app).getAllCotacts().get(0).getApptId());

        // A second call before the first notification was opened opens with its own session and token.
        push("UpdateModule", "Call", "NotificationType", "None", "ActionType", "CallReceived", "NotificationTitle", "Video call",
                "CallerName", "Daniel Brooks", "AppointmentId", "9002", "TokboxSessionId", "tb-session-9002", "Token", "tb-token-9002");
        // Found by title rather than by index, because the first call's notification is still
        // posted.
        Notification second = notifications().stream()
                .filter(n -> "Video call from Daniel Brooks".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("tb-token-9002", shadowOf(second.fullScreenIntent).getSavedIntent().getStringExtra("Token"));
    }

    @Test
    public void callDuringAPhoneCallIsRefusedAndLoggedAsMissed() {
        signIn();
        // The off-hook state makes the service treat the doctor as already on a phone call.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        callPush();
        // The missed state reaches the backend after the push returns, so the test polls for it.
        waitFor(() -> callState().equals("Missed"));
        assertEquals("You missed the call from Maya Okafor", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        MissedCallModel row = new DBHelper(app).getAllCotacts().get(0);
        assertEquals("Maya Okafor", row.getDocName());
        assertEquals("9003", row.getApptId());
        // A refused call starts no screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticeStatusAndLogoutPushes() {
        signIn();
        // A plain notice push posts its text and stores the caller's appointment as a missed-call
        // row.
        push("UpdateModule", "Notification", "NotificationType", "Notification", "NotificationTitle", "Missed call",
                "NotificationText", "You Missed one call from Daniel Brooks", "CallerName", "Daniel Brooks",
                "AppointmentId", "9002", "userImage", "patient_302.png");
        assertEquals("You Missed one call from Daniel Brooks", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("9002", new DBHelper(app).getAllCotacts().get(0).getApptId());

        // RingingStarted only updates the static Utils.callStatus to the ringing label string.
        push("UpdateModule", "Call", "NotificationType", "None", "ActionType", "RingingStarted", "NotificationText", "Ringing");
        assertEquals(app.getString(R.string.lbl_ringing), Utils.callStatus);

        push("UpdateModule", "Appointment", "NotificationType", "None", "ActionType", "Approved",
                "NotificationTitle", "Appointment", "NotificationText", "Appointment 9001 approved");
        // Picks the broadcast by its "Appointment" action among all broadcasts sent so far; the
        // push's action type arrives as the callStatus extra.
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "Appointment".equals(i.getAction())).findFirst().get();
        assertEquals("Approved", broadcast.getStringExtra("callStatus"));

        // Sent last because logout clears the stored session id and returns to LoginActivity.
        push("UpdateModule", "Logout", "NotificationType", "None");
        assertEquals("", new AppPreferences(app).getSessionId());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsSentWithTheNextLogin() {
        // The token arrives before any sign-in; the following login must send it, and it is stored
        // as the first HCP's DeviceToken.
        Robolectric.setupService(WSFirebaseMessagingService.class).onNewToken("fcm-token-1");
        signIn();
        assertEquals("fcm-token-1", backend.data.getAsJsonArray("hcps").get(0).getAsJsonObject().get("DeviceToken").getAsString());
    }
}
