package com.elrivia.chatadoc.scriptsure.activity;

import static com.elrivia.chatadoc.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.finance.FinanceActivityTest;
import com.elrivia.chatadoc.scriptsure.ScriptSureHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PatientWebDetialsTest {

    @Before
    public void startBackend() throws Exception {
        Backend.restart();
        ScriptSureHelper.sessionToken = "";
    }

    /** showdata's only caller, HomeActivity.onResume, is never started: it is called as there. */
    @Test
    public void aTokenForTheDoctorsEmailOpensThePrescriptionPage() throws Exception {
        ScriptSureHelper.showdata(Screens.signIn().getHCP().email);
        waitFor(() -> !ScriptSureHelper.sessionToken.equals(""));
        PatientWebDetials page = FinanceActivityTest.openFromOptions(R.id.prescription, PatientWebDetials.class);
        assertEquals(View.GONE, page.findViewById(R.id.scriptsurecheck).getVisibility());
        WebView web = page.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://scriptsure.example/102?sessiontoken=" + ScriptSureHelper.sessionToken + "#/", url);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Prescriber: Dr. Elena Rivera"));
        }
    }

    @Test
    public void anUnknownEmailGetsNoTokenAndThePageShowsItsNotice() {
        Screens.signIn();
        ScriptSureHelper.sessionToken = "earlier-token";
        ScriptSureHelper.showdata("someone@elsewhere.example");
        waitFor(() -> ScriptSureHelper.sessionToken.equals(""));
        PatientWebDetials page = FinanceActivityTest.openFromOptions(R.id.prescription, PatientWebDetials.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.scriptsurecheck).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
    }
}
