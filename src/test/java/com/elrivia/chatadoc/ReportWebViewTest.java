/*
 * Opens ReportWebView for one appointment id and checks its title and the URL its web view loads.
 * It then finds that appointment's patient in the Backend data and fetches the URL to check the
 * page names that patient.
 */
package com.elrivia.chatadoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReportWebViewTest {

    @Test
    public void theLabFormOfTheAppointmentIsLoaded() throws Exception {
        Backend backend = Backend.restart();
        ReportWebView report = Robolectric.buildActivity(ReportWebView.class,
                ReportWebView.getStartIntent(RuntimeEnvironment.getApplication(), "9001")).setup().get();
        assertEquals("Laboratory Form", ((TextView) report.findViewById(R.id.title_tv)).getText().toString());
        String url = shadowOf((WebView) report.findViewById(R.id.reportWebView)).getLastLoadedUrl();
        // The appointment id is passed to the page as its appointmentId query parameter.
        assertEquals("https://reports.example/laboratory-report/ghana-form.html?appointmentId=9001", url);

        String patientId = null;
        // Finds the appointment's PatientId, then that patient's record. If no match is found,
        // patient stays null and the assertion below fails with a NullPointerException.
        for (JsonElement e : backend.data.getAsJsonArray("appointments")) {
            if (e.getAsJsonObject().get("AppointmentId").getAsString().equals("9001")) patientId = e.getAsJsonObject().get("PatientId").getAsString();
        }
        JsonObject patient = null;
        for (JsonElement e : backend.data.getAsJsonArray("patients")) {
            if (e.getAsJsonObject().get("PatientId").getAsString().equals(patientId)) patient = e.getAsJsonObject();
        }
        // The page is fetched straight from the JVM, not through the web view. It must contain
        // "Patient: " followed by the patient's first and last name.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Patient: " + patient.get("FirstName").getAsString() + " " + patient.get("LastName").getAsString()));
        }
    }
}
