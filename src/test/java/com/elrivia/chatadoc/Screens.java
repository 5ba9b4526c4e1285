/*
 * Static helpers shared by the Robolectric tests: they drive the main looper until an asynchronous
 * condition holds, read and fill text views, and prepare a signed-in state. waitFor is the core
 * polling loop, and waitForToast, waitWithClock and serverErrorShown are built on top of it. There
 * are two ways to get signed in. signIn drives the real login screen and blocks until the reply
 * has stored a session. signedIn restarts the Backend and writes a session and profile straight
 * into AppPreferences, so no screen is involved.
 */
package com.elrivia.chatadoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** What the tests share: waiting for replies of the backend stand-in on the main looper. */
public final class Screens {
    /**
     * The private constructor keeps this class a holder of static helpers only.
     */
    private Screens() {
    }

    /** Runs the main looper until the condition holds (replies arrive there), or fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock rather than the looper's paused clock, so the 15000 ms
        // limit still holds even though idle() never moves time forward.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs only messages that are already due. The condition is checked after each
            // pass, so a condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives work outside the main looper time to post its result
                // before the next idle pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a toast with this text is shown. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits while the clock runs: Picasso hands a decoded picture to the screen after a delay on
     * its own looper, which Robolectric holds until time passes.
     */
    public static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the paused clock forward 50 ms and runs whatever fell due, so
            // delayed messages get delivered, which plain idle() would never do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the message of a request the stand-in answered with 500, then closes every dialog. */
    public static void serverErrorShown() {
        // This matches only a showing AlertDialog whose message, turned into a string, is exactly
        // the Volley ServerError class name. String.valueOf turns a null message into text instead
        // of throwing.
        waitWithClock(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "com.android.volley.ServerError".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        // Every shown dialog is dismissed, not just the matched one, so a later
        // ShadowDialog.getLatestDialog lookup does not find a leftover dialog.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
    }

    public static String text(View root, int id) {
        // The view under id must be a TextView or a subclass. An id that is not found makes
        // getText throw a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Signs dr.rivera in on the launcher screen, as the app starts; the schedule it opens is not started. */
    public static AppPreferences signIn() {
        // setup() takes the login activity through create, start and resume, so its views exist
        // before the fields are filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editUsername, "dr.rivera");
        type(login.getWindow().getDecorView(), R.id.editPwd, "Welcome@123");
        login.findViewById(R.id.btn_login).performClick();
        AppPreferences prefs = new AppPreferences(login);
        // A non-empty session id is taken as the sign that the login reply has been handled.
        waitFor(() -> prefs.getSessionId().length() > 0);
        // The login opens another screen. Clearing the queued start intents means a test's later
        // getNextStartedActivity sees only starts it triggers itself.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return prefs;
    }

    /** A fresh stand-in, with dr.rivera's session and profile already on this device. */
    public static Backend signedIn() throws Exception {
        Backend backend = Backend.restart();
        // The first entry of the hcps array is the account used here, and its fields also fill the
        // saved profile below.
        JsonObject hcp = backend.data.getAsJsonArray("hcps").get(0).getAsJsonObject();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The id returned by newSession is stored as if a login had returned it, so requests carry
        // a session the backend knows.
        prefs.setSessionId(backend.newSession(hcp));
        HCPDTO dto = new HCPDTO();
        dto.HCPId = hcp.get("HCPId").getAsString();
        dto.FirstName = hcp.get("FirstName").getAsString();
        dto.LastName = hcp.get("LastName").getAsString();
        // The profile is saved locally so screens that read the HCP from preferences find its id
        // and names.
        prefs.addHCP(dto);
        return backend;
    }
}
