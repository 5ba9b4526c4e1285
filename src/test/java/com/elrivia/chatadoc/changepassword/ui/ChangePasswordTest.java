/*
 * Checks the change-password screen reached from the options screen. A valid change must be saved
 * in the Backend's HCP record and close the screen. An empty new password, a mismatched
 * confirmation or a wrong current password must each show their own toast and leave the stored
 * password unchanged. Each submit opens a new screen from the options screen, so one test can try
 * several cases in turn.
 */
package com.elrivia.chatadoc.changepassword.ui;

import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.next;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.OptionActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private JsonObject hcp;
    private OptionActivity options;

    @Before
    public void signInAndOpenOptions() throws Exception {
        // The JsonObject held in the backend data is kept, so its Password field always shows what
        // the server currently stores.
        hcp = Backend.restart().data.getAsJsonArray("hcps").get(0).getAsJsonObject();
        signIn();
        options = Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    /** Opens the screen from Options, types into the three bound fields and submits. */
    private ChangePassword submit(String current, String password, String confirm) {
        options.findViewById(R.id.chagepassword).performClick();
        ChangePassword screen = next(options, ChangePassword.class);
        // Moving the clock 100 ms lets the new screen's delayed messages run before its fields are
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = screen.getWindow().getDecorView();
        type(root, R.id.currentPassword, current);
        type(root, R.id.newPassword, password);
        type(root, R.id.confirmPassword, confirm);
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void newPasswordIsStoredAndTheScreenCloses() {
        ChangePassword screen = submit("Welcome@123", "Spring@2026", "Spring@2026");
        // The success toast follows the backend reply, so the test waits for it instead of reading
        // it at once.
        waitForToast("Password changed successfully");
        assertTrue(screen.isFinishing());
        assertEquals("Spring@2026", hcp.get("Password").getAsString());
    }

    @Test
    public void refusedChangesSayWhyAndKeepThePassword() {
        // The first two cases are asserted right after the click with no waiting, so the screen
        // must reject them before sending any request.
        submit("Welcome@123", "", "");
        assertEquals("Please enter new password.", ShadowToast.getTextOfLatestToast());
        submit("Welcome@123", "Spring@2026", "Spring@2025");
        assertEquals("Please enter valid confirm password.", ShadowToast.getTextOfLatestToast());
        // A wrong current password is only detected in the backend reply, so this case waits for
        // that toast.
        ChangePassword screen = submit("Wrong@123", "Spring@2026", "Spring@2026");
        waitForToast("Current password is incorrect");
        assertFalse(screen.isFinishing());
        // The stored password is still the one used at sign-in, so none of the refused attempts
        // changed it.
        assertEquals("Welcome@123", hcp.get("Password").getAsString());
    }
}
