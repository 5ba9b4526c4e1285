/*
 * Checks the settings screen, reached from the options screen after a real sign-in. It must show
 * the account's name, username and version. Confirming logout must open the login screen and clear
 * three things: the ScriptSure token, the stored session, and the session held by the Backend.
 */
package com.elrivia.chatadoc;

import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.confirm;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.next;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elrivia.chatadoc.bottomview.OptionActivity;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.scriptsure.ScriptSureHelper;
import com.elrivia.chatadoc.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowTheAccountAndLogOut() throws Exception {
        // The restart comes before signIn, so the login reaches fresh backend data.
        Backend backend = Backend.restart();
        signIn();
        AppPreferences prefs = new AppPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // The id is kept now because logout empties it, and it is needed later to check the
        // backend's sessions object.
        String session = prefs.getSessionId();
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(R.id.setting).performClick();
        // next checks the class of the activity the click asked for, then builds it from that
        // intent.
        SettingsActivity settings = next(options, SettingsActivity.class);
        assertEquals("Elena Rivera", ((TextView) settings.findViewById(R.id.textDrName)).getText().toString());
        assertEquals("dr.rivera", ((TextView) settings.findViewById(R.id.textDrUsername)).getText().toString());
        assertEquals("V 2.2.4", ((TextView) settings.findViewById(R.id.version_name)).getText().toString());

        // A non-empty token is set first, so the empty value asserted later proves that logout
        // cleared it.
        ScriptSureHelper.sessionToken = "token";
        settings.findViewById(R.id.btnLogout).performClick();
        confirm("Logout");
        // The login start is awaited instead of read at once, because it follows the logout reply.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ScriptSureHelper.sessionToken);
        assertEquals("", prefs.getSessionId());
        assertFalse(backend.data.getAsJsonObject("sessions").has(session));
    }
}
