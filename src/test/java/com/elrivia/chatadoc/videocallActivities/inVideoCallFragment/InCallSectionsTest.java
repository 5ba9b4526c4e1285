/*
 * Robolectric tests of the in-call screen's sections, each reached by clicking a fixed position in
 * the activity's drawer list. Position 0 is patient info, then medical history, medications,
 * allergies, lab reports, notes, services, exercises, vitals history, vitals setup and signature
 * at 10. Before each test, a signed-in call activity is built. Tests then read the Backend's JSON
 * data to check what a section shows, seed it before opening a section, or inspect it after a
 * save. Some tests replace routes to force failures. Lists are measured and laid out by hand so
 * that their rows exist as children to read.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import static com.elrivia.chatadoc.Screens.serverErrorShown;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.videocallActivities.VideoCallingNewActivity;
import com.elrivia.chatadoc.videocallActivities.VideoCallingNewActivityTest;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.TouchImageView;
import com.elrivia.chatadoc.views.CustomTimePickerDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.jjoe64.graphview.GraphView;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Each section of the in-call screen, opened from its drawer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InCallSectionsTest {
    /**
     * Returned by sign-in. Tests read and change its data JSON directly and replace its routes.
     */
    private Backend backend;
    /**
     * Sections are swapped inside this one activity, so every lookup uses it rather than a newly
     * started screen.
     */
    private VideoCallingNewActivity activity;

    @Before
    public void startCall() throws Exception {
        backend = VideoCallingNewActivityTest.signIn();
        activity = Robolectric.buildActivity(VideoCallingNewActivity.class, VideoCallingNewActivityTest.callIntent()).setup().get();
    }

    /** The HCP's note on this call, written before the call. */
    private JsonObject callHasNote() {
        // Every property is stored as a string, including status and the empty signatureImage. The
        // appointment and patient ids match the call being tested.
        JsonObject note = new JsonObject();
        for (String[] kv : new String[][]{{"noteId", "7003"}, {"appointmentId", "9003"}, {"patientId", "301"},
                {"hcpId", "101"}, {"noteDescription", "Asthma stable; review inhaler use."}, {"status", "1"},
                {"signatureImage", ""}, {"createdDate", "2026-01-05T10:15:00.000Z"}, {"updatedDate", "2026-01-05T10:15:00.000Z"}}) {
            note.addProperty(kv[0], kv[1]);
        }
        // The note must be added before open(5), because the notes section loads when it is
        // opened. The returned object is the one stored in the array, so tests can later read what
        // a save wrote into it.
        backend.data.getAsJsonArray("hcpNotes").add(note);
        return note;
    }

    /** Picks the drawer row at this position. */
    private void open(int position) {
        ListView drawer = activity.findViewById(R.id.in_call_drawer_list);
        // There is no row view, so null is passed and the position doubles as the item id.
        drawer.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        // Measuring with an unspecified spec and laying out in a 1000 by 3000 box creates the
        // child rows. Rows beyond that height would not be children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Picasso batches its results on the clock, so the clock moves on while it loads. */
    private static void waitForImage(ImageView image) {
        waitFor(() -> {
            // Each check advances the main looper 100 ms of virtual time. The loop ends once the
            // drawable is a BitmapDrawable, meaning a loaded bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }

    private static String text(RecyclerView list, int row, int id) {
        // The child index equals the adapter position only because the list is laid out from the
        // top without scrolling.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private JsonObject patient() {
        // Patient 301's record, where the vitals settings written by the setup section are stored.
        return backend.data.getAsJsonObject("inCallPatients").getAsJsonObject("301");
    }

    @Test
    public void patientInfoShowsProfileAndInsurance() {
        // Patient info is the section shown on start, so no drawer click is needed; the test only
        // waits for the name to load.
        waitFor(() -> text(R.id.nameofpatient).length() > 0);
        assertEquals("Maya Okafor", text(R.id.nameofpatient));
        assertEquals("MED-301-7781", text(R.id.medicalid));
        assertEquals("Cascade Health Mutual", text(R.id.insurancecompany));
        assertEquals("Patient info", activity.getTitle().toString());
    }

    @Test
    public void medicalHistoryListsDiagnoses() {
        open(1);
        RecyclerView list = list(R.id.medical_history_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Asthma", text(list, 0, R.id.diagnosis_name));
        // The second diagnosis date is shown as year-month-day.
        assertEquals("2021-11-18", text(list, 1, R.id.diagnosis_date));
    }

    @Test
    public void medicationCardsExpandOnTap() {
        open(2);
        RecyclerView list = list(R.id.medication_details_recyclerview);
        View card = list.getChildAt(1);
        assertEquals("Ferrous sulfate", text(list, 1, R.id.medication_parent_name));
        View details = card.findViewById(R.id.medication_details_container);
        // The details container stays hidden until the card is clicked, and the dose is read after
        // the card expands.
        assertEquals(View.GONE, details.getVisibility());
        card.findViewById(R.id.medication_details_cardview).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("325", text(list, 1, R.id.medication_dose_qty));
    }

    @Test
    public void allergiesListNames() {
        open(3);
        RecyclerView list = list(R.id.vitals_allergies_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Penicillin", text(list, 0, R.id.allergy_name));
        assertEquals("Peanuts", text(list, 1, R.id.allergy_name));
    }

    @Test
    public void labReportThumbnailOpensZoomDialog() {
        open(4);
        // The first folder shows its type and an image count of 2.
        RecyclerView folders = list(R.id.activity_vieocalling_reports_recyclerview);
        assertEquals("Blood", text(folders, 0, R.id.report_type_card_text));
        assertEquals("2", text(folders, 0, R.id.number_of_images));
        RecyclerView images = folders.getChildAt(0).findViewById(R.id.report_images_recyclerview);
        images.measure(0, 0);
        // The nested image list needs its own measure and layout before its second thumbnail
        // exists as a child.
        images.layout(0, 0, 1000, 300);
        ImageView thumb = images.getChildAt(1).findViewById(R.id.report_image);
        waitForImage(thumb);

        thumb.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TouchImageView zoom = dialog.findViewById(R.id.dialog_report_image);
        // assertSame compares the bitmaps by identity, so the zoom view must show the thumbnail's
        // own bitmap rather than a newly loaded one.
        assertSame(((BitmapDrawable) thumb.getDrawable()).getBitmap(), ((BitmapDrawable) zoom.getDrawable()).getBitmap());
        dialog.findViewById(R.id.dialog_report_image_close).performClick();
        // The close button dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void noteLoadsAndSaves() {
        JsonObject note = callHasNote();
        open(5);
        // Loading fills both the displayed note and the input field with the stored text.
        waitFor(() -> text(R.id.notesDetails).length() > 0);
        assertEquals("Asthma stable; review inhaler use.", text(R.id.notesText));

        ((TextView) activity.findViewById(R.id.notesText)).setText(" Inhaler twice a day ");
        // The input is padded with spaces. The screen shows the trimmed text and clears the input,
        // but the stored record keeps the spaces.
        activity.findViewById(R.id.addnotes).performClick();
        waitForToast("Note saved successfully");
        assertEquals("Inhaler twice a day", text(R.id.notesDetails));
        assertEquals("", text(R.id.notesText));
        assertEquals(" Inhaler twice a day ", note.get("noteDescription").getAsString());
    }

    @Test
    public void noteOfOneCharacterIsNotSent() {
        JsonObject note = callHasNote();
        open(5);
        waitFor(() -> text(R.id.notesDetails).length() > 0);
        ((TextView) activity.findViewById(R.id.notesText)).setText("a");
        // A one-character note only triggers the toast, and the stored note is left unchanged.
        activity.findViewById(R.id.addnotes).performClick();
        waitForToast("Please write something");
        assertEquals("Asthma stable; review inhaler use.", note.get("noteDescription").getAsString());
    }

    @Test
    public void servicesListTheActiveOnes() {
        open(6);
        RecyclerView list = list(R.id.servicelist);
        // Only one service is listed, and its auto-renew flag is shown as "Yes.".
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Remote SpO2 monitoring", text(list, 0, R.id.servicename));
        assertEquals("Yes.", text(list, 0, R.id.autorenew));
    }

    @Test
    public void exercisesShowDaysTimesAndImage() {
        open(7);
        RecyclerView list = list(R.id.exerciseList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Days are joined with ", " and times with a bare comma.
        assertEquals("Mon, Wed, Fri", text(list, 0, R.id.performday));
        assertEquals("08:00 AM,08:00 PM", text(list, 1, R.id.performtime));
        ImageView image = list.getChildAt(0).findViewById(R.id.exerciseicon);
        waitForImage(image);
    }

    @Test
    public void sessionExpiredSignsOut() {
        waitFor(() -> text(R.id.nameofpatient).length() > 0);
        // The test waits for the first load before clearing sessions, so the exercises request is
        // the one that meets the invalid session.
        backend.data.getAsJsonObject("sessions").entrySet().clear();
        open(7);
        waitForToast("Your session has expired. Please login again.");
        // After the expiry toast, the next started activity is the login screen.
        assertEquals("com.elrivia.chatadoc.loginActivities.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vitalsHistoryByTypeAndPeriodWithGraph() {
        open(8);
        LocalDate today = LocalDate.now();
        waitFor(() -> text(R.id.DateBetween).length() > 0);
        // The default period is seven days, from today minus 6 to today inclusive, in LocalDate's
        // ISO form. For example, on day 10 it shows day 4 to day 10.
        assertEquals(today.minusDays(6) + " to " + today, text(R.id.DateBetween));
        RecyclerView days = list(R.id.vitals_history_recyclerview);
        assertEquals(2, days.getAdapter().getItemCount());
        // Two days have readings. The nested list for the second day is laid out by hand.
        RecyclerView yesterday = days.getChildAt(1).findViewById(R.id.vitals_history_date_recyclerview);
        yesterday.measure(0, 0);
        yesterday.layout(0, 0, 1000, 1000);
        assertEquals("09:00 PM", text(yesterday, 0, R.id.spo2_history_time));
        int critical = activity.getResources().getColor(R.color.vital_history_critical_reading);
        // A reading outside the range draws its line in the critical colour.
        assertEquals(critical, ((ColorDrawable) yesterday.getChildAt(0).findViewById(R.id.spo2_history_line).getBackground()).getColor());
        GraphView graph = activity.findViewById(R.id.graph);
        assertEquals(2, graph.getSeries().size());

        // "Previous" moves the window back seven days, so it starts at today minus 13, and only
        // one day has readings there.
        activity.findViewById(R.id.PreviousSchedule).performClick();
        waitFor(() -> text(R.id.DateBetween).startsWith(today.minusDays(13).toString()));
        waitFor(() -> days.getAdapter().getItemCount() == 1);

        // Another type replaces the title row and the SpO2 graph. (animate given: one request a pick,
        // see VideocallHistoryActivityTest.)
        ((Spinner) activity.findViewById(R.id.vitalsDropdown)).setSelection(1, false);
        waitFor(() -> activity.findViewById(R.id.vitals_history_glucose_title).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.vitals_history_spo2_title).getVisibility());
        // The graph only shows series for SpO2, so picking another type leaves it empty.
        assertEquals(0, graph.getSeries().size());

        ((Spinner) activity.findViewById(R.id.vitalsDropdown)).setSelection(2, false);
        // The third type has no readings. Its title hides and the not-found message appears.
        waitFor(() -> activity.findViewById(R.id.vitals_history_glucose_title).getVisibility() == View.GONE);
        assertEquals("Vital History Not Found", text(R.id.dataNotFound));

        // A refusal after readings leaves its message alone on the screen.
        ((Spinner) activity.findViewById(R.id.vitalsDropdown)).setSelection(0, false);
        waitFor(() -> activity.findViewById(R.id.vitals_history_spo2_title).getVisibility() == View.VISIBLE);
        // A result code of 3 with a message replaces the readings. The next load hides the list
        // and title and empties the graph.
        backend.route("/mobilevital/GetVitalHistory", call -> Backend.Reply.json(Backend.result(3, "No such patient", null)));
        activity.findViewById(R.id.PreviousSchedule).performClick();
        waitFor(() -> "No such patient".equals(text(R.id.dataNotFound)));
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vitals_history_spo2_title).getVisibility());
        assertEquals(0, graph.getSeries().size());
    }

    @Test
    public void vitalsSetupSavesWhatTheNextLoadShows() {
        open(9);
        waitFor(() -> "92".equals(text(R.id.firstMin)));
        // The loaded settings show the first Min as 92 and the second Max as 110, with two
        // schedule times.
        assertEquals("110", text(R.id.secondMax));
        RecyclerView times = list(R.id.ScheduleTimeRecycler);
        assertEquals(2, times.getAdapter().getItemCount());

        // Drop 08:00 AM, add 09:30 PM, lower SpO2's Min.
        times.getChildAt(0).findViewById(R.id.DeleteSchedual).performClick();
        // Deleting a time asks for confirmation in a two-button dialog, and OK removes the time.
        ShadowDialog.getLatestDialog().findViewById(R.id.two_buttons_dialog_ok).performClick();
        activity.findViewById(R.id.addSchedule).performClick();
        CustomTimePickerDialog picker = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> true);
        // 21:30 is added as "09:30 PM", in the 12-hour form the schedule uses.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) activity.findViewById(R.id.firstMin)).setText("90");
        activity.findViewById(R.id.savebutton).performClick();
        waitForToast("Vital settings saved");

        JsonObject saved = patient().getAsJsonObject("vitalSettings").getAsJsonObject("SpO2");
        assertEquals("90", saved.getAsJsonObject("Setting").getAsJsonObject("SpO2").get("Min").getAsString());
        // The remaining time comes first and the new time is appended.
        assertEquals("[\"08:00 PM\",\"09:30 PM\"]", saved.get("Schedule").toString());
        // Reopening the section reloads from the Backend, which shows the save went through.
        open(9);
        waitFor(() -> "90".equals(text(R.id.firstMin)));
        RecyclerView reloaded = list(R.id.ScheduleTimeRecycler);
        assertEquals("09:30 PM", text(reloaded, 1, R.id.ScheduleTime));
    }

    @Test
    public void failedRequestsSayWhy() {
        // One handler answers HTTP 500 with body "down", and it is reused for every path.
        Backend.Handler down = call -> Backend.Reply.status(500, "down");
        for (String path : new String[]{"/mobileappointment/GetPatientProfileInformationForHCP",
                "/mobilepatient/GetPatientMedication", "/mobilevital/GetVitalHistory"}) {
            backend.route(path, down);
        }
        // Opening each section sends its failing request, and each failure must show the server
        // error.
        open(0);
        serverErrorShown();
        open(2);
        serverErrorShown();
        open(8);
        serverErrorShown();

        open(9);
        waitFor(() -> "92".equals(text(R.id.firstMin)));
        // The save route is broken only after loading succeeds, so the failure comes from the save
        // alone.
        backend.route("/mobileappointment/SetVitalSettingForHCP", down);
        activity.findViewById(R.id.savebutton).performClick();
        serverErrorShown();
        backend.route("/mobileappointment/GetVitalSettingForHCP", down);
        ((Spinner) activity.findViewById(R.id.vitalsType)).setSelection(1);
        serverErrorShown();
    }

    @Test
    public void vitalsSetupRefusesMaxBelowMin() {
        open(9);
        waitFor(() -> "92".equals(text(R.id.firstMin)));
        ((TextView) activity.findViewById(R.id.firstMax)).setText("80");
        activity.findViewById(R.id.savebutton).performClick();
        assertEquals("SpO2 Max should be greater than SpO2 min.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> true);
        // The stored Max is unchanged at 100, so no save reached the Backend.
        assertEquals("100", patient().getAsJsonObject("vitalSettings").getAsJsonObject("SpO2")
                .getAsJsonObject("Setting").getAsJsonObject("SpO2").get("Max").getAsString());
    }

    @Test
    public void signatureIsDrawnSavedAndCleared() {
        open(10);
        SignaturePad pad = activity.findViewById(R.id.signature_pad);
        pad.measure(0, 0);
        // The pad gets a 400 by 300 size before touches, so the stroke lands inside it.
        pad.layout(0, 0, 400, 300);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events 20 ms apart draw one stroke from (50, 50) to (250, 200), which
        // enables the update button.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250, 200, 0));
        assertTrue(activity.findViewById(R.id.tv_updatesign).isEnabled());

        activity.findViewById(R.id.tv_updatesign).performClick();
        assertEquals("Signature saved successfully", ShadowToast.getTextOfLatestToast());
        // The saved signature is stored in AppPreferences as a string longer than five characters.
        assertTrue(new AppPreferences(activity).getHCPSignature().length() > 5);
        // Reset empties the pad and disables the update button again.
        activity.findViewById(R.id.tv_resetsign).performClick();
        assertTrue(pad.isEmpty());
        assertTrue(!activity.findViewById(R.id.tv_updatesign).isEnabled());
    }

    @Test
    public void unreadableSavedSignatureLeavesThePadToSignAgain() {
        // A stored string that cannot be read as a signature leaves the pad empty, and the update
        // button keeps its click listener.
        new AppPreferences(activity).setHCPSignature("not a signature");
        open(10);
        assertTrue(((SignaturePad) activity.findViewById(R.id.signature_pad)).isEmpty());
        assertTrue(activity.findViewById(R.id.tv_updatesign).hasOnClickListeners());
    }
}
