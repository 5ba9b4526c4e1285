/*
 * Robolectric tests of the home screen, signed in against a restarted Backend. One test checks the
 * greeting, the pending and approved badges and the settings menu item. The other checks that a
 * session the server no longer holds sends the user back to login.
 */
package com.elrivia.chatadoc;

import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Backend backend;

    @Before
    public void signInThroughTheStandIn() throws Exception {
        backend = Backend.restart();
        signIn();
    }

    @Test
    public void homeWelcomesAndShowsTheCounts() {
        Context context = RuntimeEnvironment.getApplication();
        // Declared, so the host can start both.
        assertNotNull(context.getPackageManager().resolveActivity(new Intent(context, HomeActivity.class), 0));
        assertNotNull(context.getPackageManager().resolveActivity(new Intent(context, DoctorFilterActivity.class), 0));
        // DoctorFilterActivity must also get through create, start and resume without failing.
        Robolectric.buildActivity(DoctorFilterActivity.class).setup();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Welcome, Elena Rivera", ((TextView) home.findViewById(R.id.textHCPName)).getText().toString());
        TextView pending = home.findViewById(R.id.pending_request_badge);
        TextView approved = home.findViewById(R.id.approved_badge);
        // The badges are filled by a request, so the test waits for the pending badge to become
        // visible before reading either badge.
        waitFor(() -> pending.getVisibility() == View.VISIBLE);
        assertEquals("3", pending.getText().toString());
        // Once the pending badge shows a count, its background animation is running.
        assertTrue(((AnimationDrawable) pending.getBackground()).isRunning());
        assertEquals("2", approved.getText().toString());
        assertEquals(View.VISIBLE, approved.getVisibility());

        shadowOf(home).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsOut() {
        // Emptying sessions leaves the stored session id unknown to the server.
        backend.data.getAsJsonObject("sessions").entrySet().clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Signing out clears the stored session id to an empty string.
        assertEquals("", new AppPreferences(home).getSessionId());
    }
}
