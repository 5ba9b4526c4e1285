/*
 * Robolectric tests of the clinical profile screen and the allergy, medication and diagnosis
 * history screens it opens. Each test starts from a restarted Backend with a signed-in user. A
 * test builds a profile activity from an intent carrying the extras a call-list row supplies,
 * clicks a layout, and takes the intent Robolectric recorded for the next started activity. It
 * then builds that activity from the intent. Because results arrive asynchronously, the list
 * helpers poll until the adapter reports the expected count.
 */
package com.elrivia.chatadoc.videocallActivities.activities.patientprofile;

import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClinicalProfileTest {

    /**
     * Runs before every test. The Backend restart comes before sign-in, so signing in happens
     * against the restarted Backend.
     */
    @Before
    public void signIn() throws Exception {
        Backend.restart();
        Screens.signIn();
    }

    /** The extras the call-list row's profile button puts (VideoCallHistoryRecyclerAdapter). */
    private static Intent fromCallRow(String patientId) {
        // One argument fills the "patient" and "patientId" extras and the image name, so they
        // always agree. Patient "301" has an appointment with the signed-in HCP in these tests,
        // and "399" is refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicalProfile.class);
        intent.putExtra("AppointmentId", "9003");
        intent.putExtra("patient", patientId);
        intent.putExtra("patientName", "Maya Okafor");
        intent.putExtra("patientCountry", "United States");
        intent.putExtra("PatientImage", "patient_" + patientId + ".png");
        intent.putExtra("patientId", patientId);
        return intent;
    }

    /**
     * The click must start an activity at once. Otherwise getNextStartedActivity returns null and
     * started fails with a NullPointerException on getComponent.
     */
    private static <T extends Activity> T open(Activity from, int tap, Class<T> screen) {
        from.findViewById(tap).performClick();
        return started(from, screen);
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Consuming the recorded intent means a second call sees the next start, which lets one
        // source screen open several activities in turn.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building with the same intent passes every extra through unchanged to the new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // The condition holds only when the adapter exists, reports exactly count items and has
        // laid out at least one child. After a filter, count is the filtered size.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions not currently bound, so the
        // list scrolls first and then waits for layout to bind the holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void profileShowsThePatientAndOpensTheHistories() {
        Activity profile = Robolectric.buildActivity(ClinicalProfile.class, fromCallRow("301")).setup().get();
        // Expected names end in a space, so the heading that appends " History" carries two
        // spaces.
        waitFor(() -> text(profile, R.id.ssPatientName).equals("Maya Okafor "));
        // Gender, a run of digits for the age, then state and country.
        assertTrue(text(profile, R.id.patientDetails).matches("Female/ \\d+Years, Ohio, United States"));
        assertEquals("Maya Okafor  History", text(profile, R.id.heading));

        // Every history screen is opened from the same profile. The two allergy rows keep the
        // Backend's order.
        AllergyHistory allergies = open(profile, R.id.allergyLayout, AllergyHistory.class);
        assertEquals("Maya Okafor ", text(allergies, R.id.patientName));
        RecyclerView list = rows(allergies, R.id.allergylist, 2);
        assertEquals("Penicillin", ((TextView) row(list, 0).findViewById(R.id.allergy_name)).getText().toString());
        assertEquals("Peanuts", ((TextView) row(list, 1).findViewById(R.id.allergy_name)).getText().toString());

        MedicationHistory medications = open(profile, R.id.medicationLayout, MedicationHistory.class);
        // One medication card is expected. Its start and end dates use a three-letter month, then
        // day and year.
        View card = rows(medications, R.id.medications_expandable, 1).getChildAt(0);
        assertEquals("Maya Okafor ", ((TextView) card.findViewById(R.id.patientName)).getText().toString());
        assertEquals("Salbutamol inhaler", ((TextView) card.findViewById(R.id.medication_parent_name)).getText().toString());
        assertEquals("2", ((TextView) card.findViewById(R.id.medication_dose_qty)).getText().toString());
        assertEquals("Feb-01-2024", ((TextView) card.findViewById(R.id.medication_start)).getText().toString());
        assertEquals("Aug-01-2024", ((TextView) card.findViewById(R.id.medication_end)).getText().toString());

        DiagnosisHistory diagnoses = open(profile, R.id.clinicalLayout, DiagnosisHistory.class);
        rows(diagnoses, R.id.clinicalprofilelist, 3);
    }

    @Test
    public void aTapUnderAFilterOpensTheTappedDiagnosis() {
        // Only patientId is passed. Unfiltered there are three diagnoses, "current" leaves two and
        // "resolved" leaves one, so 2 + 1 = 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiagnosisHistory.class).putExtra("patientId", "301");
        DiagnosisHistory history = Robolectric.buildActivity(DiagnosisHistory.class, intent).setup().get();
        rows(history, R.id.clinicalprofilelist, 3);

        history.findViewById(R.id.current).performClick();
        // Position 1 of the filtered list must open that row's diagnosis, not the diagnosis at
        // position 1 of the unfiltered list.
        row(rows(history, R.id.clinicalprofilelist, 2), 1).performClick();
        ClinicalProfileDetails details = started(history, ClinicalProfileDetails.class);
        assertEquals("Hypertension", text(details, R.id.patientDisease));
        assertEquals("01 Jun 2021", text(details, R.id.diseaseCurrentDate));
        // A current diagnosis hides the resolved-date field.
        assertEquals(View.GONE, details.findViewById(R.id.diseaseResolvedDate).getVisibility());
        // The title joins the name, with its trailing space, to ", Clinical Profile".
        assertEquals("Maya Okafor , Clinical Profile", ((AppCompatActivity) details).getSupportActionBar().getTitle());

        history.findViewById(R.id.resolved).performClick();
        // Under "resolved" the single row at position 0 opens a diagnosis that shows its resolved
        // date and notes.
        row(rows(history, R.id.clinicalprofilelist, 1), 0).performClick();
        details = started(history, ClinicalProfileDetails.class);
        assertEquals("Influenza", text(details, R.id.patientDisease));
        assertEquals("20 Jan 2023", text(details, R.id.diseaseResolvedDate));
        assertEquals("Recovered fully", text(details, R.id.diseaseNotes));
    }

    @Test
    public void aPatientWithoutAnAppointmentOfTheHcpIsRefused() {
        Activity profile = Robolectric.buildActivity(ClinicalProfile.class, fromCallRow("399")).setup().get();
        // The refusal shows a toast and leaves the name field empty.
        waitForToast("No appointment of yours with this patient");
        assertEquals("", text(profile, R.id.ssPatientName));
    }

    @Test
    public void anotherPatientsProfileShowsNothingOfTheLastOne() {
        // The first profile loads fully before the second is built. Leftover state from the first
        // would then show up in the second screen.
        Activity first = Robolectric.buildActivity(ClinicalProfile.class, fromCallRow("301")).setup().get();
        waitFor(() -> text(first, R.id.heading).equals("Maya Okafor  History"));
        Activity other = Robolectric.buildActivity(ClinicalProfile.class, fromCallRow("399")).setup().get();
        waitForToast("No appointment of yours with this patient");
        // An empty name leaves only " History".
        assertEquals(" History", text(other, R.id.heading));
        other.findViewById(R.id.medicationLayout).performClick();
        Intent medications = shadowOf(other).getNextStartedActivity();
        // The patient id is still passed on, but the name and details extras are empty strings.
        // The keys must match the spelling the screen uses.
        assertEquals("399", medications.getStringExtra("patientId"));
        assertEquals("", medications.getStringExtra("patientname"));
        assertEquals("", medications.getStringExtra("patinetdetails"));
    }

    @Test
    public void offlineTheHistoriesSaySoAndAreNotBlocked() {
        // A null active network makes the ConnectivityManager report no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A single intent is reused, and setClass retargets it for each screen while keeping the
        // patientId extra.
        Intent intent = new Intent().putExtra("patientId", "301");
        for (Class<? extends Activity> screen : Arrays.asList(DiagnosisHistory.class, MedicationHistory.class)) {
            Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
            assertEquals("No internet connection. Please check your network and try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Every dialog shown so far is checked, so a progress dialog still showing from either
            // screen fails the test.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
            }
        }
    }
}
