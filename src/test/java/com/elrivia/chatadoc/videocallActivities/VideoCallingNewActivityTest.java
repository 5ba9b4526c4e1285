/*
 * Robolectric tests for the in-call screen, VideoCallingNewActivity, and its link with
 * BackgroundCallUpdateService. The public static helpers signIn() and callIntent() are shared with
 * other tests: one signs in and clears the static call fields in Utils, and the other builds the
 * start intent for appointment 9003. While a call runs, Utils.Call_Flag is 1 and the background
 * service has been started. Ending the call, whether by the button or by a status written to
 * Utils.callStatus, sets the flag back to 0 and finishes the screen. The service's foreground
 * notification reopens the screen, but only while the call is still running.
 */
package com.elrivia.chatadoc.videocallActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.BackgroundCallUpdateService;
import com.elrivia.chatadoc.utils.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VideoCallingNewActivityTest {

    /** Signs HCP 101 in on the stand-in and resets the call state the push service shares. */
    public static Backend signIn() throws Exception {
        // Screens.signedIn() returns the backend, which is passed on so callers can edit its data
        // or routes.
        Backend b = Screens.signedIn();
        // The empty strings and 0 are the idle values; a CallTimeEnd or a flag of 1 left over from
        // an earlier test would make a new screen close at once or look already in a call.
        Utils.callStatus = "";
        Utils.Call_Flag = 0;
        Utils.notification_message = "";
        return b;
    }

    /** The extras the ring screen and the call list start the call with (approved appointment 9003). */
    public static Intent callIntent() {
        // Built on the application context, so it can be used before any activity exists and then
        // reused as the screen's launch intent.
        return new Intent(RuntimeEnvironment.getApplication(), VideoCallingNewActivity.class)
                .putExtra("Token", "T-1").putExtra("TokboxSessionId", "S-1").putExtra("APIKey", "K-1")
                .putExtra("AppointmentId", "9003").putExtra("CallerName", "Maya Okafor")
                .putExtra("IdLog", "77").putExtra("patientId", "301");
    }

    @Before
    public void start() throws Exception {
        signIn();
    }

    @Test
    public void callRunsBusyWithNoticeAndEndButtonLeavesIt() {
        // setup() runs through resume, and by then the screen has set Call_Flag to 1 and started
        // the background service, as asserted next.
        VideoCallingNewActivity activity = Robolectric.buildActivity(VideoCallingNewActivity.class, callIntent()).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        assertEquals("Maya Okafor", ((TextView) activity.findViewById(R.id.textInCallCallerName)).getText().toString());
        assertEquals(1, Utils.Call_Flag);
        assertEquals(BackgroundCallUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Every one of the eleven sections has its drawer row.
        ListView drawer = activity.findViewById(R.id.in_call_drawer_list);
        // The drawer adapter has one row per section, so eleven rows mean the last is at position
        // 10.
        assertEquals(11, drawer.getAdapter().getCount());
        TextView last = drawer.getAdapter().getView(10, null, drawer).findViewById(R.id.name);
        assertEquals("Signature", last.getText().toString());

        // The end button does all of its work synchronously: the status, flag, stopped service and
        // finish are asserted with no looper idling.
        activity.findViewById(R.id.btnEndCall).performClick();
        assertEquals("CallEnd", Utils.callStatus);
        assertEquals(0, Utils.Call_Flag);
        assertEquals(BackgroundCallUpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callEndedByTheServerClosesTheScreen() {
        VideoCallingNewActivity activity = Robolectric.buildActivity(VideoCallingNewActivity.class, callIntent()).setup().get();
        // Writing these static fields from the test stands in for what the push service would set;
        // the screen must notice them without any call or intent.
        Utils.callStatus = "CallTimeEnd";
        Utils.notification_message = "Your call time is over";
        // Two seconds of main-looper time is the window within which the screen is expected to
        // have read the status and closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
        assertEquals("Your call time is over", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Utils.Call_Flag);
        // The screen clears Call_Flag but leaves callStatus as it found it.
        assertEquals("CallTimeEnd", Utils.callStatus);
    }

    @Test
    public void onCallNotificationBringsBackTheRunningCallOnly() {
        ActivityController<VideoCallingNewActivity> call = Robolectric.buildActivity(VideoCallingNewActivity.class, callIntent()).setup();
        // Calling onStartCommand directly makes the service post its foreground notification,
        // whose content intent is then used to reopen the call.
        Service service = Robolectric.setupService(BackgroundCallUpdateService.class);
        service.onStartCommand(new Intent(), 0, 1);
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals("You are on call", shadowOf(notice).getContentText().toString());
        Intent reopen = shadowOf(notice.contentIntent).getSavedIntent();

        // While the call runs, the notification comes back to the same screen and call.
        call.newIntent(reopen);
        assertFalse(call.get().isFinishing());
        assertEquals(1, Utils.Call_Flag);

        // Once the call has ended, it opens nothing.
        call.get().findViewById(R.id.btnEndCall).performClick();
        // After the end button has reset Call_Flag to 0, a fresh screen built from the same intent
        // finishes immediately.
        VideoCallingNewActivity again = Robolectric.buildActivity(VideoCallingNewActivity.class, reopen).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(0, Utils.Call_Flag);
    }
}
