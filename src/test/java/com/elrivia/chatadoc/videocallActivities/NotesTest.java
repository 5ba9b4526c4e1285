/*
 * Exercises Notes and NotesDetails against the backend's hcpNotes array. The tests add a note to
 * an appointment, refuse short and blank text, sign out when the session has expired, let the
 * author sign, edit and delete a recent note, and open another appointment's note read-only. Each
 * test restarts the backend and signs in. openNotes builds Notes with the extras a call-list row
 * gives it, details follows the activity Notes started, and note looks a stored note up by one
 * field.
 */
package com.elrivia.chatadoc.videocallActivities;

import static com.elrivia.chatadoc.Screens.waitWithClock;
import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.signIn;
import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.loginActivities.LoginActivity;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Read by note() and changed to expire the session.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        // The restart comes first so sign-in runs against fresh data.
        backend = Backend.restart();
        signIn();
    }

    /** Notes opened from a call-list row's notes button (VideoCallHistoryRecyclerAdapter). */
    private static Notes openNotes(String appointmentId, String patientId, String patientName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notes.class);
        intent.putExtra("AppointmentId", appointmentId);
        // The patient id goes in under both "patient" and "patientId", as a row puts it.
        intent.putExtra("patient", patientId);
        intent.putExtra("patientName", patientName);
        intent.putExtra("patientId", patientId);
        return Robolectric.buildActivity(Notes.class, intent).setup().get();
    }

    private JsonObject note(String key, String value) {
        // Holds the backend's lock while walking its notes array, as the other tests do when
        // reading or changing backend data.
        synchronized (backend) {
            for (JsonElement e : backend.data.getAsJsonArray("hcpNotes")) {
                // Returns the first match. Every note must carry the key, since Gson's get returns
                // null for an absent one.
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
            }
            // Null when nothing matches; tests assert null to show that nothing was saved.
            return null;
        }
    }

    private static NotesDetails details(Activity from) {
        // Consumes the intent Notes started and checks it targets NotesDetails before building
        // that screen from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(NotesDetails.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NotesDetails.class, next).setup().get();
    }

    @Test
    public void aNoteIsAddedToTheAppointmentBesideThePatientsOtherNotes() {
        Notes notes = openNotes("9003", "301", "Maya Okafor");
        RecyclerView others = notes.findViewById(R.id.ssPriscrbedList);
        // The list shows the patient's other note, one row, from appointment 9001.
        waitFor(() -> others.getVisibility() == View.VISIBLE && others.getChildCount() == 1);
        assertEquals("9001", text(others.getChildAt(0), R.id.noteVal));
        assertEquals("Elena Rivera", text(others.getChildAt(0), R.id.ssPriscriberName));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.addnote).getVisibility());
        assertEquals("Maya Okafor other notes", text(notes, R.id.secondnotesHeader));

        type(notes.getWindow().getDecorView(), R.id.notesText, "Chest clear; halve the inhaler.");
        notes.findViewById(R.id.addnotes).performClick();
        waitForToast("Note saved successfully");
        // After saving, the new text appears on the active card and the add form is hidden.
        waitFor(() -> text(notes, R.id.ssdocComment).equals("Chest clear; halve the inhaler."));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.activeCardView).getVisibility());
        assertEquals(View.GONE, notes.findViewById(R.id.addnote).getVisibility());
        assertEquals("Chest clear; halve the inhaler.", note("appointmentId", "9003").get("noteDescription").getAsString());
    }

    @Test
    public void tooShortAndBlankNotesAreRefused() {
        Notes notes = openNotes("9003", "301", "Maya Okafor");
        waitFor(() -> notes.findViewById(R.id.ssPriscrbedList).getVisibility() == View.VISIBLE);
        // A one-character note is refused with a toast before any request is made.
        type(notes.getWindow().getDecorView(), R.id.notesText, "a");
        notes.findViewById(R.id.addnotes).performClick();
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());

        // Whitespace alone takes another path: an alert dialog instead of a toast.
        type(notes.getWindow().getDecorView(), R.id.notesText, "   ");
        notes.findViewById(R.id.addnotes).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Please write a note".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Neither attempt reached the backend.
        assertNull(note("appointmentId", "9003"));
    }

    @Test
    public void savingWithAnExpiredSessionSignsOut() {
        Notes notes = openNotes("9003", "301", "Maya Okafor");
        waitFor(() -> notes.findViewById(R.id.ssPriscrbedList).getVisibility() == View.VISIBLE);
        // An empty sessions object voids the signed-in session, so the save request meets an
        // expired session.
        backend.data.add("sessions", new JsonObject());
        type(notes.getWindow().getDecorView(), R.id.notesText, "Chest clear.");
        notes.findViewById(R.id.addnotes).performClick();
        // Peek waits without consuming the intent; the next line then takes it.
        waitFor(() -> shadowOf(notes).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
        // Signing out also clears the stored session id.
        assertEquals("", new AppPreferences(notes).getSessionId());
        assertNull(note("appointmentId", "9003"));
    }

    @Test
    public void theAuthorEditsSignsAndDeletesARecentNote() {
        // Appointment 9002 already has note 7002 by the signed-in HCP, whose text starts with
        // "Back pain".
        Notes notes = openNotes("9002", "302", "Daniel J Brooks");
        waitFor(() -> text(notes, R.id.ssdocComment).startsWith("Back pain"));
        notes.findViewById(R.id.updatenote).performClick();
        NotesDetails details = details(notes);
        // The details title names the note's author.
        assertEquals("Dr. Elena Rivera, Note", ((AppCompatActivity) details).getSupportActionBar().getTitle());

        // The note has no signature yet: the HCP's stored one is offered.
        waitFor(() -> details.findViewById(R.id.insertsignature).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.insertsignature).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.signatureLayout).getVisibility());
        waitWithClock(() -> ((ImageView) details.findViewById(R.id.ssdocsignature)).getDrawable() != null);

        // Saving stores the HCP's own signature file on note 7002 and hides the save button.
        details.findViewById(R.id.savesignature).performClick();
        waitFor(() -> details.findViewById(R.id.savesignature).getVisibility() == View.GONE);
        assertEquals("Note saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("sign_101.png", note("noteId", "7002").get("signatureImage").getAsString());

        type(details.getWindow().getDecorView(), R.id.ssdocComment, "Back pain easing; stretch daily.");
        details.findViewById(R.id.btnupdate).performClick();
        // Polls the backend until the updated description is stored.
        waitFor(() -> note("noteId", "7002").get("noteDescription").getAsString().equals("Back pain easing; stretch daily."));

        details.findViewById(R.id.btndetelte).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals("Note deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(note("noteId", "7002"));
    }

    @Test
    public void anOlderNoteOpensReadOnly() {
        Notes notes = openNotes("9003", "301", "Maya Okafor");
        RecyclerView others = notes.findViewById(R.id.ssPriscrbedList);
        waitFor(() -> others.getChildCount() == 1);
        // The row belongs to another appointment, so its details open read-only.
        others.getChildAt(0).findViewById(R.id.updatenote).performClick();
        NotesDetails details = details(notes);
        assertEquals("Wheezing at night; continue the inhaler.", text(details, R.id.ssdocComment));
        assertEquals(View.GONE, details.findViewById(R.id.btnupdate).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btndetelte).getVisibility());
        // Read-only means no update or delete button and a disabled text field.
        assertFalse(details.findViewById(R.id.ssdocComment).isEnabled());
    }
}
