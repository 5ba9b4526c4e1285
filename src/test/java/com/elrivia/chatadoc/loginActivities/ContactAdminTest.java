/*
 * Tests the contact-admin form opened from the login screen's link. fill types every field, picks
 * a profession by spinner index and submits. A complete form is mailed to the admins, recorded in
 * adminMails, and the form closes. A missing profession is refused by the form itself, a blank
 * name by the server, and a 500 reply shows the Volley error, each leaving the form open.
 */
package com.elrivia.chatadoc.loginActivities;

import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.elrivia.chatadoc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContactAdminTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.restart();
    }

    /** Opens the form from the login screen and fills it; profession 0 is the hint. */
    private ContactAdmin fill(String firstName, int profession) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mototwo).performClick();
        ContactAdmin form = next(login, ContactAdmin.class);
        View root = form.getWindow().getDecorView();
        type(root, R.id.nameFVal, firstName);
        type(root, R.id.nameLVal, "Lee");
        type(root, R.id.npiNo, "1234567890");
        type(root, R.id.mobilenumber, "5550100200");
        type(root, R.id.ssdocComment, "Please open an account for me");
        ((Spinner) form.findViewById(R.id.contactSpinner)).setSelection(profession);
        // Idle so the spinner's selection is delivered before submit reads it.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnsubmit).performClick();
        return form;
    }

    @Test
    public void sentFormReachesTheAdminsAndCloses() {
        ContactAdmin form = fill("Sam", 1);
        waitForToast("Email sent successfully");
        assertTrue(form.isFinishing());
        // One mail per accepted form; the refused forms in the next test leave the count at zero.
        assertEquals(1, backend.data.getAsJsonArray("adminMails").size());
        assertEquals("Physician", backend.data.getAsJsonArray("adminMails").get(0).getAsJsonObject()
                .get("profession_type").getAsString());
    }

    @Test
    public void refusedFormsSayWhyAndStay() {
        ContactAdmin form = fill("Sam", 0);
        // Checked at once without waiting, so the refusal comes from the form and not from a
        // network reply.
        assertEquals("Select your profession", ShadowToast.getTextOfLatestToast());
        // A name of spaces passes the form's length check; the server refuses it.
        form = fill("   ", 2);
        waitForToast("Please fill in first_name");
        assertFalse(form.isFinishing());
        assertEquals(0, backend.data.getAsJsonArray("adminMails").size());

        // Later submissions get a 500 reply; the Volley exception's name becomes the toast.
        backend.route("/mobileaccount/sentMailByDcotor", call -> Backend.Reply.status(500, "down"));
        form = fill("Sam", 1);
        waitForToast("com.android.volley.ServerError");
        assertFalse(form.isFinishing());
    }
}
