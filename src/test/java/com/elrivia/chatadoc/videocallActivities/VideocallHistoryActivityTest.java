/*
 * Robolectric tests for the call-history screen, VideocallHistoryActivity, whose list is chosen by
 * the appointment_status extra: Pending, Approved or Past. Each test signs in against a fresh
 * backend, opens the screen, waits on the clock until the list has loaded, and finds rows by the
 * appointment id shown in each card. It then taps row buttons and dialogs and checks the effects:
 * changes to the backend's appointment data, the activity started next with its extras, or an
 * error shown. The helpers read only the children the RecyclerView has laid out, which is why the
 * class runs on a tall screen and the scrolling test uses a short one.
 */
package com.elrivia.chatadoc.videocallActivities;

import static com.elrivia.chatadoc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elrivia.chatadoc.Screens.serverErrorShown;
import static com.elrivia.chatadoc.Screens.waitWithClock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.ReportWebView;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.scriptsure.activity.PatientWebDetials;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.videocallActivities.activities.patientprofile.ClinicalProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The call lists (Pending, Approved, Past) and their row actions, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class VideocallHistoryActivityTest {
    /**
     * The backend whose appointment data the tests read and edit, and whose routes they replace to
     * force failures.
     */
    private Backend backend;

    @Before
    public void signIn() throws Exception {
        // The returned backend is kept so that tests can inspect the saved statuses and override
        // replies.
        backend = Screens.signedIn();
    }

    /** The stand-in's appointment with this id. */
    static JsonObject appointment(Backend backend, String id) {
        // A linear scan that returns the first appointment whose id matches, or null, in which
        // case the caller's next get() throws.
        for (JsonElement e : backend.data.getAsJsonArray("appointments")) {
            if (e.getAsJsonObject().get("AppointmentId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The last shown dialog that is still up and holds this view. */
    static Dialog dialog(int id) {
        // Walking the copied list from newest to oldest, and skipping dismissed dialogs, means an
        // older dialog still on screen cannot hide the current one.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** The first block of the grid in the dialog that can be booked (the others take no tap). */
    static View firstAvailable(Dialog blocks) {
        // The block grid fills only after its request answers, so the scan waits for at least one
        // laid-out child.
        RecyclerView grid = blocks.findViewById(R.id.callsBlocksRecyclerView);
        waitWithClock(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The search goes by child order, so the result is the first bookable block on screen.
            if (grid.getChildAt(i).hasOnClickListeners()) return grid.getChildAt(i);
        }
        throw new AssertionError("no available block");
    }

    static Intent started(Activity activity) {
        // peek() does not consume the intent, so the get() that follows returns the same one the
        // wait saw.
        waitWithClock(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private VideocallHistoryActivity open(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideocallHistoryActivity.class).putExtra("appointment_status", status);
        return Robolectric.buildActivity(VideocallHistoryActivity.class, intent).setup().get();
    }

    /** The ids of the rows on screen, once the list has loaded. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewCallHistory);
        // Either condition ends the wait, so an empty list returns no ids instead of timing out;
        // only cards already laid out are read.
        waitWithClock(() -> list.getChildCount() > 0 || activity.findViewById(R.id.textNoRecordFound).getVisibility() == View.VISIBLE);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) ids.add(text(list.getChildAt(i), R.id.video_call_history_appointmentId));
        return ids;
    }

    private static View row(Activity activity, String id) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewCallHistory);
        // An id that is not on screen gives index -1, for which getChildAt returns null.
        return list.getChildAt(rows(activity).indexOf(id));
    }

    private JsonObject appointment(String id) {
        return appointment(backend, id);
    }

    private static void waitForList(VideocallHistoryActivity activity, List<String> before) {
        // The wait ends only when the ids differ from before, so a reload that shows the same rows
        // would time out.
        waitWithClock(() -> !rows(activity).equals(before));
    }

    @Test
    public void pendingListOpensOnPatientsRequestsAndReopensOnTheLastChosenTab() {
        VideocallHistoryActivity activity = open("Pending");
        assertEquals(List.of("9001", "9002"), rows(activity));
        // Switches the Pending list from the patients' requests (9001, 9002) to those made by the
        // HCP (9005).
        activity.findViewById(R.id.requestedbyhcp).performClick();
        waitForList(activity, List.of("9001", "9002"));
        assertEquals(List.of("9005"), rows(activity));
        // A newly opened Pending screen starts on the tab chosen last, not on the patients' tab.
        activity = open("Pending");
        assertEquals(List.of("9005"), rows(activity));
        activity.findViewById(R.id.requestbypatient).performClick();
        waitForList(activity, List.of("9005"));

        View withVitals = row(activity, "9001");
        assertEquals("Maya Okafor", text(withVitals, R.id.textDrName));
        assertEquals("128/84", text(withVitals, R.id.video_call_history_bp));
        assertEquals(View.VISIBLE, withVitals.findViewById(R.id.ivAccept).getVisibility());
        assertEquals("Reject", text(withVitals, R.id.reject));
        // A request without vitals still shows its symptoms.
        View noVitals = row(activity, "9002");
        assertEquals(View.GONE, noVitals.findViewById(R.id.vitalsLay).getVisibility());
        assertEquals("Headache on waking, eases by noon", text(noVitals, R.id.decribeSymptoms));
    }

    @Test
    public void approvingARequestBooksTheTappedBlock() {
        VideocallHistoryActivity activity = open("Pending");
        rows(activity);
        row(activity, "9001").findViewById(R.id.ivAccept).performClick();
        waitWithClock(() -> dialog(R.id.callsBlocksRecyclerView) != null);
        Dialog blocks = dialog(R.id.callsBlocksRecyclerView);
        assertEquals("Availability", text(blocks.getWindow().getDecorView(), R.id.Availability));
        firstAvailable(blocks).performClick();

        Intent reopened = started(activity);
        assertEquals("Pending", reopened.getStringExtra("appointment_status"));
        JsonObject approved = appointment("9001");
        assertEquals("Approved", approved.get("Status").getAsString());
        // The booked block is 1800 seconds long; a StartTime of 36000, for example, goes with an
        // EndTime of 37800.
        assertEquals(approved.get("EndTime").getAsLong() - 1800, approved.get("StartTime").getAsLong());
        // Opening the screen from the restart intent shows that 9001 has left the Pending list
        // once approved.
        VideocallHistoryActivity again = Robolectric.buildActivity(VideocallHistoryActivity.class, reopened).setup().get();
        assertEquals(List.of("9002"), rows(again));
    }

    @Test
    public void cancellingAPaidCallWarnsFirstThenSendsTheReason() {
        VideocallHistoryActivity activity = open("Approved");
        assertEquals(List.of("9003", "9004"), rows(activity));
        // The first row is paid; the row below it (created last) needs no payment.
        row(activity, "9003").findViewById(R.id.ivCancel).performClick();
        // The penalty warning is found by its OK button, and confirming it leads on to the reason
        // dialog.
        Dialog warning = dialog(R.id.two_buttons_dialog_ok);
        assertNotNull(warning);
        assertEquals("Alert!", text(warning.getWindow().getDecorView(), R.id.two_buttons_dialog_title));
        warning.findViewById(R.id.two_buttons_dialog_ok).performClick();

        Dialog reason = dialog(R.id.editCallCancelReason);
        reason.findViewById(R.id.btnOk).performClick();
        assertTrue("a blank reason is refused", reason.isShowing());
        ((TextView) reason.findViewById(R.id.editCallCancelReason)).setText("Called away to an emergency");
        reason.findViewById(R.id.btnOk).performClick();

        // A successful cancel restarts the screen on the same Approved list.
        assertEquals("Approved", started(activity).getStringExtra("appointment_status"));
        JsonObject cancelled = appointment("9003");
        // The saved status is lower case, and the record shows who cancelled and why.
        assertEquals("cancelled", cancelled.get("Status").getAsString());
        assertEquals("HCP", cancelled.get("CancelledBy").getAsString());
        assertEquals("Called away to an emergency", cancelled.get("CancelledReason").getAsString());
    }

    @Test
    public void rejectingAPatientsRequestSendsReject() {
        VideocallHistoryActivity activity = open("Pending");
        rows(activity);
        // The payment of this request is still pending: no penalty warning.
        row(activity, "9002").findViewById(R.id.ivCancel).performClick();
        // No dialog holding the warning's OK button is showing; the reason dialog opens directly.
        assertNull(dialog(R.id.two_buttons_dialog_ok));
        Dialog reason = dialog(R.id.editCallCancelReason);
        ((TextView) reason.findViewById(R.id.editCallCancelReason)).setText("Please see your cardiologist");
        reason.findViewById(R.id.btnOk).performClick();

        started(activity);
        JsonObject rejected = appointment("9002");
        assertEquals("rejected", rejected.get("Status").getAsString());
        assertEquals("HCP", rejected.get("RejectedBy").getAsString());
    }

    @Test
    public void pastListFiltersByTypeAndShowsTheCallLog() {
        VideocallHistoryActivity activity = open("Past");
        // The Past rows come in the server's order, not in id order.
        assertEquals(List.of("9006", "9008", "9007", "9009", "9010"), rows(activity));
        // With animate given, only the spinner's layout reports the pick, as on a device: Robolectric's
        // setSelection(int) reports it at once too, which asks for each list twice, and a late reply
        // can follow the next pick's.
        activity.videocallTypeSelector.setSelection(2, false);
        waitForList(activity, List.of("9006", "9008", "9007", "9009", "9010"));
        assertEquals(List.of("9008"), rows(activity));
        assertEquals("Feeling better, the call is no longer needed", text(row(activity, "9008"), R.id.video_call_history_callreject_reason));

        // No call of this type: the no-record text instead of the list.
        activity.videocallTypeSelector.setSelection(5, false);
        waitWithClock(() -> activity.findViewById(R.id.textNoRecordFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewCallHistory).getVisibility());

        activity.videocallTypeSelector.setSelection(1, false);
        waitWithClock(() -> activity.findViewById(R.id.recyclerViewCallHistory).getVisibility() == View.VISIBLE);
        assertEquals(List.of("9006", "9007"), rows(activity));
        row(activity, "9006").findViewById(R.id.video_call_history_hcp_view_log).performClick();
        waitWithClock(() -> dialog(R.id.call_log_dialog_recycler) != null);
        Dialog log = dialog(R.id.call_log_dialog_recycler);
        assertEquals("Ama Mensah", text(log.getWindow().getDecorView(), R.id.call_log_dialog_hcp_name));
        RecyclerView entries = log.findViewById(R.id.call_log_dialog_recycler);
        waitWithClock(() -> entries.getChildCount() == 2);
        // Durations are shown as minutes and seconds, so 1082 seconds would read "18 min 2 sec".
        assertEquals("18 min 2 sec", text(entries.getChildAt(1), R.id.call_log_dialog_card_duration));
        assertEquals("Completed", text(entries.getChildAt(1), R.id.call_log_dialog_card_status));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void callLogEntriesKeepTheirOwnTextWhenScrolled() {
        // Adds ten copies of entry 1 with Durations 0 to 9, giving each card distinct expected
        // text before the screen loads the log.
        JsonArray logs = appointment("9006").getAsJsonArray("CallLogs");
        for (int i = 0; i < 10; i++) {
            JsonObject log = logs.get(1).getAsJsonObject().deepCopy();
            log.addProperty("Duration", i);
            logs.add(log);
        }
        VideocallHistoryActivity activity = open("Past");
        row(activity, "9006").findViewById(R.id.video_call_history_hcp_view_log).performClick();
        waitWithClock(() -> dialog(R.id.call_log_dialog_recycler) != null);
        RecyclerView entries = dialog(R.id.call_log_dialog_recycler).findViewById(R.id.call_log_dialog_recycler);
        waitWithClock(() -> entries.getChildCount() > 0);
        // Scrolled down an entry at a time, the cards scrolled off are bound again to later entries.
        while (entries.findViewHolderForAdapterPosition(logs.size() - 1) == null) {
            entries.scrollBy(0, entries.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Each visible card is mapped back to its adapter position, so a recycled card still
            // showing an earlier entry's text fails; Duration 7 must read "0 min 7 sec".
            long seconds = logs.get(entries.getChildAdapterPosition(entries.getChildAt(i))).getAsJsonObject().get("Duration").getAsLong();
            assertEquals(seconds / 60 + " min " + seconds % 60 + " sec", text(entries.getChildAt(i), R.id.call_log_dialog_card_duration));
        }
    }

    @Test
    public void failedRequestsAreShown() {
        VideocallHistoryActivity approved = open("Approved");
        rows(approved);
        // The route is set only after the list has loaded, so only the start-call request fails.
        backend.route("/mobilecall/StartCall", call -> Backend.Reply.status(500, "down"));
        row(approved, "9003").findViewById(R.id.video_call_history_call_imageButton).performClick();
        serverErrorShown();
        VideocallHistoryActivity pending = open("Pending");
        rows(pending);
        backend.route("/mobileappointment/GetAvailableBlockOfAppointment", call -> Backend.Reply.status(500, "down"));
        row(pending, "9001").findViewById(R.id.ivAccept).performClick();
        serverErrorShown();
        VideocallHistoryActivity past = open("Past");
        // The log button is taken while its endpoint still works, and it fails only when clicked.
        View log = row(past, "9006").findViewById(R.id.video_call_history_hcp_view_log);
        backend.route("/mobileappointment/GetAppointmentCallLog", call -> Backend.Reply.status(500, "down"));
        log.performClick();
        serverErrorShown();
        assertTrue("the log can be asked for again", log.isClickable());

        // The list request fails for every status, and each of the three screens must show the
        // error.
        backend.route("/mobileappointment/GetAppointmentListForHCP", call -> Backend.Reply.status(500, "down"));
        for (String status : List.of("Pending", "Approved", "Past")) {
            open(status);
            serverErrorShown();
        }
    }

    @Test
    public void startingADueCallOpensTheCallScreen() {
        VideocallHistoryActivity activity = open("Approved");
        rows(activity);
        assertFalse("a call in two days cannot start yet", row(activity, "9004").findViewById(R.id.video_call_history_call_imageButton).isEnabled());
        row(activity, "9003").findViewById(R.id.video_call_history_call_imageButton).performClick();

        Intent call = started(activity);
        assertEquals(VideoCallingNewActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("9003", call.getStringExtra("AppointmentId"));
        assertEquals("301", call.getStringExtra("patientId"));
        assertEquals("Maya Okafor", call.getStringExtra("CallerName"));
        // The session id is taken as the backend issues it for appointment 9003; the token and key
        // are only checked to be present.
        assertEquals("2_MX40NjAwMDAwMX5-OTAwMw", call.getStringExtra("TokboxSessionId"));
        assertNotNull(call.getStringExtra("Token"));
        assertNotNull(call.getStringExtra("APIKey"));
        JsonObject log = appointment("9003").getAsJsonArray("CallLogs").get(0).getAsJsonObject();
        // The call screen gets the IdLog of the first entry in 9003's call log.
        assertEquals(log.get("IdLog").getAsString(), call.getStringExtra("IdLog"));
    }

    @Test
    public void rowButtonsOpenThePatientScreens() {
        VideocallHistoryActivity activity = open("Past");
        rows(activity);
        // Spinner position 1 keeps 9006 and 9007, the rows whose buttons are tapped below.
        activity.videocallTypeSelector.setSelection(1, false);
        waitForList(activity, List.of("9006", "9008", "9007", "9009", "9010"));
        View ghana = row(activity, "9006");
        ghana.findViewById(R.id.video_call_history_hcp_profile).performClick();
        Intent profile = started(activity);
        assertEquals(ClinicalProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("303", profile.getStringExtra("patientId"));
        ghana.findViewById(R.id.video_call_history_notes).performClick();
        Intent notes = started(activity);
        assertEquals(Notes.class.getName(), notes.getComponent().getClassName());
        assertEquals("9006", notes.getStringExtra("AppointmentId"));
        ghana.findViewById(R.id.video_call_card_report_call_btn).performClick();
        Intent report = started(activity);
        assertEquals(ReportWebView.class.getName(), report.getComponent().getClassName());
        assertEquals("9006", report.getStringExtra("pId"));
        ghana.findViewById(R.id.video_call_card_request_call_btn).performClick();
        Intent prescription = started(activity);
        assertEquals(PrescriptionActivity.class.getName(), prescription.getComponent().getClassName());
        assertEquals("1993-01-25", prescription.getStringExtra("patientage"));
        assertEquals("7 Osu Badu Street, Accra", prescription.getStringExtra("patientaddress"));
        ghana.findViewById(R.id.video_call_history_followUpCall).performClick();
        Intent followUp = started(activity);
        assertEquals(NextSevenDaySchedualActivity.class.getName(), followUp.getComponent().getClassName());
        // A follow-up carries the patient id, whereas a reschedule carries the appointment id and
        // no patient id.
        assertEquals("FollowUP", followUp.getStringExtra("AppointmentType"));
        assertEquals("303", followUp.getStringExtra("patientId"));

        // A patient in the United States gets the ScriptSure screen instead; no lab report.
        View us = row(activity, "9007");
        assertEquals(View.GONE, us.findViewById(R.id.video_call_card_report_call_btn).getVisibility());
        us.findViewById(R.id.video_call_card_request_call_btn).performClick();
        assertEquals(PatientWebDetials.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void rescheduleOpensTheSevenDayScreen() {
        VideocallHistoryActivity activity = open("Approved");
        rows(activity);
        row(activity, "9004").findViewById(R.id.video_call_history_reschedule).performClick();
        Intent reschedule = started(activity);
        assertEquals(NextSevenDaySchedualActivity.class.getName(), reschedule.getComponent().getClassName());
        assertEquals("Reschedule", reschedule.getStringExtra("AppointmentType"));
        assertEquals("9004", reschedule.getStringExtra("AppointmentId"));
        // No patient id is passed for a reschedule.
        assertNull(reschedule.getStringExtra("patientId"));
    }

    @Test
    public void aStatusChangeAfterTheSessionExpiredSignsOut() {
        VideocallHistoryActivity activity = open("Approved");
        rows(activity);
        // Sessions are cleared only after the list has loaded, so it is the cancel request that
        // meets the expired session.
        backend.data.getAsJsonObject("sessions").entrySet().clear();
        row(activity, "9004").findViewById(R.id.ivCancel).performClick();
        Dialog reason = dialog(R.id.editCallCancelReason);
        ((TextView) reason.findViewById(R.id.editCallCancelReason)).setText("Clinic closed");
        reason.findViewById(R.id.btnOk).performClick();

        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("", new AppPreferences(activity).getSessionId());
        // The refused cancel leaves 9004's status unchanged on the server.
        assertEquals("Approved", appointment("9004").get("Status").getAsString());
    }
}
