/*
 * Drives the prescription web page through a full sign-in. Each test restarts the backend, clears
 * the static ScriptSureHelper.sessionToken, signs in and builds OptionActivity. It then waits for
 * the ScriptSure token request to settle, taps Prescription and builds PatientWebDetials from the
 * intent OptionActivity started. The first test checks that an issued token makes the WebView load
 * the prescriber's page. The second empties the backend's prescriber list so no token is issued,
 * and the notice shows instead.
 */
package com.elrivia.chatadoc.scriptsure.activity;

import static com.elrivia.chatadoc.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.OptionActivity;
import com.elrivia.chatadoc.scriptsure.ScriptSureHelper;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PatientWebDetialsTest {

    /**
     * Kept so a test can change the backend's data before the app asks for it.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Fresh backend data for every test. The token is a static field, so it is cleared here
        // too; a token left by an earlier test would otherwise satisfy the first test's wait at
        // once.
        backend = Backend.restart();
        ScriptSureHelper.sessionToken = "";
    }

    /** Signs in on the launcher, opens Options, waits for its ScriptSure reply, then taps Prescription. */
    private static PatientWebDetials prescriptionAfterSignIn(BooleanSupplier tokenReply) {
        Screens.signIn();
        Activity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // Blocks until the caller's condition holds, so the Prescription tap only happens after
        // the token reply has been stored.
        waitFor(tokenReply);
        options.findViewById(R.id.prescription).performClick();
        // The intent the click started is used to build the page, so it gets exactly the extras
        // OptionActivity put on it.
        return Robolectric.buildActivity(PatientWebDetials.class, shadowOf(options).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theSignedInDoctorsTokenOpensThePrescriptionPage() throws Exception {
        // Because startBackend set the token to "", any non-empty value here means the app stored
        // a fresh one.
        PatientWebDetials page = prescriptionAfterSignIn(() -> !ScriptSureHelper.sessionToken.equals(""));
        assertEquals(View.GONE, page.findViewById(R.id.scriptsurecheck).getVisibility());
        WebView web = page.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The token must be 36 characters of hex digits and dashes, which is the text length of a
        // UUID, and the URL must end in the "#/" fragment.
        assertTrue(url, url.matches("https://scriptsure\\.example/102\\?sessiontoken=[-0-9a-f]{36}#/"));
        // Fetches the loaded URL from the backend to prove the token opens a page naming the
        // signed-in prescriber.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Prescriber: Dr. Elena Rivera"));
        }
    }

    @Test
    public void aDoctorScriptSureDoesNotKnowGetsNoTokenAndThePageShowsItsNotice() {
        // An empty prescriber array means ScriptSure knows no doctor, so no token can be issued.
        backend.data.getAsJsonObject("scriptSure").add("prescribers", new JsonArray());
        // Starting from a non-empty token makes the wait below end only once the app actively
        // clears it; starting from "" would pass the wait before any reply arrived.
        ScriptSureHelper.sessionToken = "earlier-token";
        PatientWebDetials page = prescriptionAfterSignIn(() -> ScriptSureHelper.sessionToken.equals(""));
        assertEquals(View.VISIBLE, page.findViewById(R.id.scriptsurecheck).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
    }
}
