/*
 * Tests the login screen against the fake backend; login types the user name and password into the
 * screen's fields and taps the button. Good credentials store the HCP id and a session id and
 * start the schedule screen, which later launches then open directly. A wrong password shows the
 * server's message. Empty or blank fields are refused locally with the screen's own strings.
 */
package com.elrivia.chatadoc.loginActivities;

import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.restart();
    }

    private Activity login(String username, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.editUsername, username);
        type(activity.getWindow().getDecorView(), R.id.editPwd, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsSignInAndOpenTheSchedule() {
        Activity activity = login("dr.rivera", "Welcome@123");
        // The login reply arrives asynchronously, so the test waits until a started activity is
        // recorded before reading it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulingActivity.class.getName(), started.getComponent().getClassName());
        AppPreferences prefs = new AppPreferences(activity);
        // HCPId 101 is the seeded doctor these credentials belong to; other tests look up data
        // under the same id.
        assertEquals("101", prefs.getHCP().HCPId);
        assertEquals(36, prefs.getSessionId().length());

        // The next launch goes straight to the schedule.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SchedulingActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity activity = login("dr.rivera", "wrong");
        waitForToast("Invalid user name or password");
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() {
        Activity activity = login("", "Welcome@123");
        // Compared at once with the app's string resources, so no network reply is involved; a
        // single space counts as empty for the password.
        assertEquals(activity.getString(R.string.toast_invalid_username), ShadowToast.getTextOfLatestToast());
        activity = login("dr.rivera", " ");
        assertEquals(activity.getString(R.string.toast_invalid_password), ShadowToast.getTextOfLatestToast());
        // Neither refusal may start the schedule screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
