/*
 * Tests the forgotten-password screen reached from the login screen. submit types an address and
 * taps submit, and the tests check the toast, whether the screen finishes and what the backend
 * recorded in passwordResetLinks. A registered address adds one entry and closes the screen. An
 * unknown address gets the server's message and the screen stays open, while a malformed one sends
 * nothing at all.
 */
package com.elrivia.chatadoc.forgetPassword.ui;

import static com.elrivia.chatadoc.Screens.waitForToast;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.loginActivities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * Kept from restart so the tests can read what the backend stored.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.restart();
    }

    /** Opens the screen from the login screen, types the e-mail into the bound field and submits. */
    private ForgetPassword submit(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.logForgetPassword).performClick();
        ForgetPassword screen = next(login, ForgetPassword.class);
        // Advances the main looper by 100 ms so work the screen posts at start has run before the
        // field's hint is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EditText field = screen.findViewById(R.id.email);
        assertEquals("Enter Email Id", field.getHint().toString());
        field.setText(email);
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void registeredEmailGetsTheLinkAndCloses() {
        ForgetPassword screen = submit("elena.rivera@clinic.example");
        waitForToast("A link to reset your password has been sent to your email");
        assertTrue(screen.isFinishing());
        assertEquals("elena.rivera@clinic.example",
                backend.data.getAsJsonArray("passwordResetLinks").get(0).getAsString());
    }

    @Test
    public void unknownOrMalformedEmailSendsNoLink() {
        ForgetPassword screen = submit("someone@else.example");
        waitForToast("This email is not registered");
        assertFalse(screen.isFinishing());
        // A malformed address is not sent at all.
        ShadowToast.reset();
        submit("not-an-email");
        // Two seconds of looper time gives any request room to answer; no toast and no new link
        // may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data.getAsJsonArray("passwordResetLinks").size());
    }
}
