/*
 * Checks the options screen after sign-in: the name, version and profile picture it shows, that
 * every menu entry is visible and opens its screen, that prescriptions are hidden for a doctor
 * outside the United States, and that logout clears the session both locally and in the Backend.
 * It also defines next, confirm and waitForPicture, which other test classes import. Each test
 * restarts the Backend so edits to its data do not carry over.
 */
package com.elrivia.chatadoc.bottomview;

import static com.elrivia.chatadoc.Screens.signIn;
import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.chatadoc.DoctorProfile;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SettingsActivity;
import com.elrivia.chatadoc.changepassword.ui.ChangePassword;
import com.elrivia.chatadoc.chatprocess.ChatListActivity;
import com.elrivia.chatadoc.finance.FinanceActivity;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.navDrawer.ReportsActivity;
import com.elrivia.chatadoc.navDrawer.SignatureActivity;
import com.elrivia.chatadoc.newcalllog.CallLog;
import com.elrivia.chatadoc.scriptsure.activity.PatientWebDetials;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A test that edits an HCP does so after this restart and before signIn, so the login
        // reply carries the edited fields.
        backend = Backend.restart();
    }

    /** Starts the screen the activity asked for, checking it is of this type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is removed from the queue, so a second call for the same start finds nothing.
        // The same intent is then used to build the new activity, so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the confirm button of the two-button dialog on screen. */
    public static void confirm(String title) {
        // The latest dialog is taken, so dialogs shown earlier are ignored. The title check makes
        // sure it is the expected one before the confirm tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.two_buttons_dialog_title)).getText().toString());
        dialog.findViewById(R.id.two_buttons_dialog_ok).performClick();
    }

    /**
     * Waits until the view shows this picture (same size and centre pixel). Picasso batches its
     * results on a delayed message of its own thread, so the clock is moved on while waiting.
     */
    public static void waitForPicture(ImageView view, byte[] picture) throws Exception {
        // ImageIO decodes the served bytes on the JVM side, giving the reference width and centre
        // colour.
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(picture));
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so Picasso's delayed batch message is delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Until the result is set, the drawable may be missing or of another kind, and either
            // case counts as not done yet.
            if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // Only the width and the centre pixel's RGB are compared, with alpha masked off by
            // 0xffffff. For example, a shown 0xFF336699 matches a served 0x00336699. Height is not
            // compared.
            return shown.getWidth() == served.getWidth() && (shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)
                    & 0xffffff) == (served.getRGB(served.getWidth() / 2, served.getHeight() / 2) & 0xffffff);
        });
    }

    @Test
    public void optionsShowTheDoctorAndOpenEachScreen() throws Exception {
        signIn();
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals("Elena Rivera", ((TextView) options.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Version 2.2.4", ((TextView) options.findViewById(R.id.version_name)).getText().toString());
        // The expected bytes are looked up in backend.media under the upload path of this
        // account's picture.
        waitForPicture(options.findViewById(R.id.ivHCPPic), backend.media.get("UserUpload/hcp_501.png"));

        // Each row pairs a menu view id with the activity class its click must start. The Integer
        // and Class casts below depend on that order.
        Object[][] items = {{R.id.chat, ChatListActivity.class}, {R.id.finance, FinanceActivity.class},
                {R.id.profile, DoctorProfile.class}, {R.id.prescription, PatientWebDetials.class},
                {R.id.report, ReportsActivity.class}, {R.id.signature, SignatureActivity.class},
                {R.id.setting, SettingsActivity.class}, {R.id.missedCall, CallLog.class},
                {R.id.chagepassword, ChangePassword.class}};
        for (Object[] item : items) {
            // Every entry must be visible for the default account, prescription included, unlike
            // in the next test.
            assertEquals(View.VISIBLE, options.findViewById((Integer) item[0]).getVisibility());
            options.findViewById((Integer) item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void prescriptionIsOnlyForADoctorInTheUnitedStates() {
        JsonObject hcp = backend.data.getAsJsonArray("hcps").get(0).getAsJsonObject();
        // Country and phone are set outside the United States before signIn, so the login reply
        // carries them and the prescription entry must be hidden.
        hcp.addProperty("country", "India");
        hcp.addProperty("phone", "+91 9800000000");
        signIn();
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals(View.GONE, options.findViewById(R.id.prescription).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogin() {
        signIn();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The id is saved now because logout empties it, and it is needed later to check the
        // backend's sessions object.
        String session = prefs.getSessionId();
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(R.id.logout).performClick();
        confirm("Logout");
        // The login start follows the logout reply, so it is awaited instead of read at once.
        waitFor(() -> shadowOf(options).peekNextStartedActivity() != null);

        Intent login = shadowOf(options).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK leaves no earlier screen under the login screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs.getSessionId());
        // Logout empties the saved profile's id as well as the session.
        assertEquals("", prefs.getHCP().HCPId);
        assertFalse(backend.data.getAsJsonObject("sessions").has(session));
        // The next launch stays on the login screen.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }
}
