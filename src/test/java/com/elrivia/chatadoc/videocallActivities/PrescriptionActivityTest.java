/*
 * Tests PrescriptionActivity for one appointment. open passes the patient extras a call-list row
 * would and waits for the loading dialog to close. addMedicine fills and saves the add-medicine
 * dialog, and medicines waits until the list settles at a given row count. Submitting stores a
 * prescription in the backend, which prescriptions copies out under the backend's lock so fields
 * can be checked. Each test restarts the backend and signs in first.
 */
package com.elrivia.chatadoc.videocallActivities;

import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.navDrawer.SignatureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionActivityTest {
    /**
     * Tests read submitted prescriptions from it and change the stored signature.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.restart();
        Screens.signIn();
    }

    /** The prescription screen with the extras a call-list row's prescription button puts. */
    private static PrescriptionActivity open() {
        // Carries every patient detail a call-list row puts on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrescriptionActivity.class);
        intent.putExtra("AppointmentId", "9003");
        intent.putExtra("patient", "301");
        intent.putExtra("patientName", "Maya Okafor");
        intent.putExtra("patientage", "1988-04-12");
        intent.putExtra("patientgender", "Female");
        intent.putExtra("patientphone", "+1 5550301");
        intent.putExtra("patientemail", "maya.okafor@mail.example");
        intent.putExtra("patientmedicalid", "MED-301");
        intent.putExtra("patientaddress", "12 Elm Street");
        intent.putExtra("patientId", "301");
        PrescriptionActivity screen = Robolectric.buildActivity(PrescriptionActivity.class, intent).setup().get();
        // The screen opens with a loading dialog; the form is used only after it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Fills the add-medicine dialog: type, name, dose, unit, frequency and a preset duration. */
    private static void addMedicine(PrescriptionActivity screen, int type, String name, String dose) {
        screen.findViewById(R.id.btnaddmedicine1).performClick();
        // The dialog just opened by the add button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.medication_type_dosage_units_dropdown)).setSelection(type);
        ((TextView) dialog.findViewById(R.id.dialog_medication_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.dialog_medication_dose_qty)).setText(dose);
        ((Spinner) dialog.findViewById(R.id.dialog_medication_dosage_units_dropdown)).setSelection(5);
        ((Spinner) dialog.findViewById(R.id.dialog_medication_frequency_dropdown)).setSelection(1);
        // Tapping the comment field opens a list of preset durations; item 2 is the one later
        // shown as "7 days".
        dialog.findViewById(R.id.dialog_medication_comment).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // An accepted entry adds a row and closes the dialog.
        dialog.findViewById(R.id.dialog_medication_save).performClick();
    }

    private static RecyclerView medicines(PrescriptionActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.ssPriscrbedMedicineList);
        // A deleted row animates out as the clock runs.
        Screens.waitWithClock(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private JsonArray prescriptions() {
        synchronized (backend) {
            // A deep copy lets assertions run outside the lock.
            return backend.data.getAsJsonArray("prescriptions").deepCopy();
        }
    }

    @Test
    public void medicinesAreAddedAndDeletedAndThePrescriptionIsSubmitted() {
        PrescriptionActivity screen = open();
        assertEquals("Elena Rivera", ((TextView) screen.findViewById(R.id.ssPriscriberName)).getText().toString());
        assertEquals("REG-101", ((TextView) screen.findViewById(R.id.regIdval)).getText().toString());
        Screens.waitWithClock(() -> ((ImageView) screen.findViewById(R.id.sssignatureval)).getDrawable() != null);
        // A stored signature is shown, so the add-signature button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_addsignature).getVisibility());

        addMedicine(screen, 0, "Amoxicillin", "1");
        // Type 0 shows as "Tab", 2 as "Syrup"; unit index 5 shows "tablet(s)" and frequency index
        // 1 "Twice a day".
        addMedicine(screen, 2, "Paracetamol", "10");
        View row = medicines(screen, 2).getChildAt(1);
        assertEquals("Syrup Paracetamol", ((TextView) row.findViewById(R.id.medicinename)).getText().toString());
        assertEquals("tablet(s)", ((TextView) row.findViewById(R.id.streangth)).getText().toString());
        assertEquals("7 days", ((TextView) row.findViewById(R.id.instruction)).getText().toString());
        // Deletes the first medicine, so only the second is submitted.
        medicines(screen, 2).getChildAt(0).findViewById(R.id.deletemedicine).performClick();
        medicines(screen, 1);

        type(screen.getWindow().getDecorView(), R.id.ssdiagnosisval, "Acute sinusitis");
        screen.findViewById(R.id.btnsubmit).performClick();
        waitForToast("Prescription created successfully");
        assertEquals(true, screen.isFinishing());
        // The only prescription stored, carrying the diagnosis, the stored signature and the one
        // remaining medicine.
        JsonObject sent = prescriptions().get(0).getAsJsonObject();
        assertEquals("Acute sinusitis", sent.get("diagonosis").getAsString());
        assertEquals("sign_101.png", sent.get("signatureImage").getAsString());
        JsonArray items = sent.getAsJsonArray("prescribedMedicineDetails");
        assertEquals(1, items.size());
        assertEquals("Syrup Paracetamol", items.get(0).getAsJsonObject().get("medicine").getAsString());
        assertEquals("Twice a day", items.get(0).getAsJsonObject().get("frequency").getAsString());
    }

    @Test
    public void refusedInputKeepsTheFormAsItWas() {
        PrescriptionActivity screen = open();
        screen.findViewById(R.id.btnaddmedicine1).performClick();
        // Saving an empty dialog gives a toast and leaves the dialog open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_medication_save).performClick();
        assertEquals("Please insert medication details", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_medication_cancel).performClick();
        // The two-letter name closes the dialog yet adds no row; the list later holds only the
        // next two medicines.
        addMedicine(screen, 0, "Ab", "1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        addMedicine(screen, 0, "Amoxicillin", "1");
        addMedicine(screen, 1, "Omeprazole", "1");
        medicines(screen, 2);

        // The server refuses a prescription without a diagnosis; the medicines stay on the form.
        screen.findViewById(R.id.btnsubmit).performClick();
        waitForToast("Please enter the diagnosis");
        assertFalse(screen.isFinishing());
        // Removes the second medicine, so the first one is what gets submitted.
        medicines(screen, 2).getChildAt(1).findViewById(R.id.deletemedicine).performClick();
        medicines(screen, 1);
        type(screen.getWindow().getDecorView(), R.id.ssdiagnosisval, "Ear infection");
        screen.findViewById(R.id.btnsubmit).performClick();
        waitForToast("Prescription created successfully");
        assertEquals("Tab Amoxicillin", prescriptions().get(0).getAsJsonObject()
                .getAsJsonArray("prescribedMedicineDetails").get(0).getAsJsonObject().get("medicine").getAsString());
    }

    @Test
    public void withoutAStoredSignatureTheHcpIsSentToDrawOne() {
        synchronized (backend) {
            // An empty stored signature for HCP 101 makes the screen offer the add-signature
            // button.
            backend.data.getAsJsonObject("hcpSignatures").addProperty("101", "");
        }
        PrescriptionActivity screen = open();
        waitFor(() -> screen.findViewById(R.id.btn_addsignature).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_addsignature).performClick();
        Intent drawn = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), drawn.getComponent().getClassName());

        // Back from the signature screen with a signature saved: the prescription carries it.
        synchronized (backend) {
            // Stands for a signature saved on the other screen before it returns.
            backend.data.getAsJsonObject("hcpSignatures").addProperty("101", "sign_101.png");
        }
        // Even a cancelled result makes the screen load the signature now stored.
        shadowOf(screen).receiveResult(drawn, Activity.RESULT_CANCELED, null);
        Screens.waitWithClock(() -> ((ImageView) screen.findViewById(R.id.sssignatureval)).getDrawable() != null);
        addMedicine(screen, 0, "Amoxicillin", "1");
        type(screen.getWindow().getDecorView(), R.id.ssdiagnosisval, "Ear infection");
        screen.findViewById(R.id.btnsubmit).performClick();
        waitForToast("Prescription created successfully");
        assertEquals("sign_101.png", prescriptions().get(0).getAsJsonObject().get("signatureImage").getAsString());
    }

    @Test
    public void afterADeleteEachRowShowsItsOwnMedicine() {
        PrescriptionActivity screen = open();
        addMedicine(screen, 0, "Amoxicillin", "1");
        addMedicine(screen, 1, "Omeprazole", "1");
        addMedicine(screen, 2, "Paracetamol", "10");
        View delete = medicines(screen, 3).getChildAt(0).findViewById(R.id.deletemedicine);
        // Two taps on the same row's delete button; only one medicine goes.
        delete.performClick();
        // A second tap while the row goes away deletes nothing more.
        delete.performClick();
        RecyclerView list = medicines(screen, 2);
        // Looks rows up by adapter position, so each rebound row must show its own medicine after
        // the delete.
        assertEquals("Cap Omeprazole", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.medicinename));
        assertEquals("Syrup Paracetamol", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.medicinename));
    }
}
