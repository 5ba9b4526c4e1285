// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Patient records: the clinical profile (diagnoses, allergies, medications), the HCPs' notes of an
 * appointment, the HCP's signature image and prescriptions. An HCP sees the records of patients
 * with an appointment of theirs. The notes endpoints answer an unknown session with code 2, on
 * which the app's note saving signs out.
 */
final class RecordsApi {
    private static final DateTimeFormatter NOTE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private RecordsApi() {
    }

    static void register(Backend b) {
        for (JsonElement e : b.data.getAsJsonArray("hcpNotes")) {
            JsonObject note = e.getAsJsonObject();
            String time = now(-note.remove("MinutesAgo").getAsLong());
            note.addProperty("createdDate", time);
            note.addProperty("updatedDate", time);
        }
        b.json("/mobilepatient/getClinicalProfile", body -> clinicalProfile(b, body));
        b.json("/mobilepatient/getHcpNoteAppointmentwise", body -> notes(b, body));
        b.json("/mobilepatient/addHcpNote", body -> addNote(b, body));
        b.json("/mobilepatient/deleteHcpNoteReferral", body -> deleteNote(b, body));
        b.json("/mobilehcp/getHcpSignature", body -> signature(b, body));
        b.route("/mobilehcp/uploadHcpSignature", call -> Backend.Reply.json(uploadSignature(b, call.parts())));
        b.json("/mobileappointment/createPdfPrescriptionAsPerAppointmentId", body -> prescription(b, body));
    }

    private static String now(long minutes) {
        return NOTE_TIME.format(Instant.now().plusSeconds(60 * minutes));
    }

    /** The patient, when the HCP has an appointment with them; else null. */
    private static JsonObject patientOf(Backend b, JsonObject hcp, String patientId) {
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("HCPId").equals(hcp.get("HCPId")) && a.get("PatientId").getAsString().equals(patientId)) {
                return b.find("patients", "PatientId", patientId);
            }
        }
        return null;
    }

    /** The HCP's appointment of this patient, or null. */
    private static JsonObject appointmentOf(Backend b, JsonObject hcp, String appointmentId, String patientId) {
        JsonObject a = appointmentId == null ? null : b.find("appointments", "AppointmentId", appointmentId);
        return a != null && a.get("HCPId").equals(hcp.get("HCPId")) && a.get("PatientId").getAsString().equals(patientId) ? a : null;
    }

    private static JsonObject clinicalProfile(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String patientId = Backend.string(body, "patientId");
        JsonObject patient = patientOf(b, hcp, String.valueOf(patientId));
        if (patient == null) return Backend.result(3, "No appointment of yours with this patient", null);
        JsonObject records = b.data.getAsJsonObject("clinicalProfiles").getAsJsonObject(patientId);
        if (records == null) records = new JsonObject();
        JsonObject user = new JsonObject();
        user.add("image", patient.get("Image"));
        user.add("gender", patient.get("Gender"));
        user.add("dob", patient.get("DOB"));
        user.addProperty("state", Backend.string(records, "state"));
        user.add("country", patient.get("country"));
        user.add("first_name", patient.get("FirstName"));
        user.add("middle_name", patient.get("MiddleName"));
        user.add("last_name", patient.get("LastName"));
        JsonObject profile = new JsonObject();
        profile.add("tbl_user", user);
        JsonArray entries = new JsonArray();
        JsonArray diagnoses = records.has("diagnoses") ? records.getAsJsonArray("diagnoses") : new JsonArray();
        for (JsonElement d : diagnoses) {
            JsonObject entry = new JsonObject();
            entry.add("profile", profile);
            JsonObject clinical = d.getAsJsonObject().deepCopy();
            clinical.addProperty("patient_id", patientId);
            entry.add("clinical", clinical);
            entries.add(entry);
        }
        if (diagnoses.size() == 0) {
            JsonObject entry = new JsonObject();
            entry.add("profile", profile);
            entries.add(entry);
        }
        JsonArray medications = new JsonArray();
        for (JsonElement m : records.has("medications") ? records.getAsJsonArray("medications") : new JsonArray()) {
            JsonObject medication = m.getAsJsonObject().deepCopy();
            medication.addProperty("patient_id", patientId);
            medications.add(medication);
        }
        JsonObject data = new JsonObject();
        data.add("clinicalProfile", entries);
        data.add("patientAllergyData", records.has("allergies") ? records.get("allergies") : new JsonArray());
        data.add("patientMedicationdata", medications);
        return Backend.result(0, "Clinical profile", data);
    }

    /** A note as the app reads it: its author's fields under tbl_hcp, with the note's signature. */
    private static JsonObject noteJson(Backend b, JsonObject note) {
        JsonObject author = b.find("hcps", "HCPId", note.get("hcpId").getAsString());
        JsonObject hcp = b.data.getAsJsonObject("noteAuthors").getAsJsonObject(note.get("hcpId").getAsString()).deepCopy();
        hcp.add("degree", author.get("degree"));
        hcp.add("signatureImage", note.get("signatureImage"));
        JsonObject user = new JsonObject();
        user.add("first_name", author.get("FirstName"));
        user.addProperty("middle_name", "");
        user.add("last_name", author.get("LastName"));
        hcp.add("tbl_user", user);
        JsonObject o = note.deepCopy();
        o.add("tbl_hcp", hcp);
        return o;
    }

    private static JsonObject sessionGone() {
        return Backend.result(2, "Your session has expired. Please login again.", null);
    }

    /** The notes of a patient, or of one appointment of theirs when appointmentId is given. */
    private static JsonObject notes(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return sessionGone();
        String patientId = String.valueOf(Backend.string(body, "patientId"));
        String appointmentId = Backend.string(body, "appointmentId");
        if (patientOf(b, hcp, patientId) == null) return Backend.result(3, "No appointment of yours with this patient", null);
        if (appointmentId != null && b.find("appointments", "AppointmentId", appointmentId) == null) {
            return Backend.result(3, "No such appointment", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : b.data.getAsJsonArray("hcpNotes")) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("patientId").getAsString().equals(patientId)
                    && (appointmentId == null || note.get("appointmentId").getAsString().equals(appointmentId))) {
                list.add(noteJson(b, note));
            }
        }
        return Backend.result(0, list.size() == 0 ? "No notes found" : "Notes", list);
    }

    /** Saves the HCP's note of an appointment (one per HCP and appointment), or edits one by noteId. */
    private static JsonObject addNote(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return sessionGone();
        String hcpId = hcp.get("HCPId").getAsString();
        String text = Backend.string(body, "noteDescription");
        if (text == null || text.trim().isEmpty()) return Backend.result(3, "Please write a note", null);
        if (!hcpId.equals(Backend.string(body, "hcpId"))) return Backend.result(3, "Notes are saved under your own name only", null);
        String noteId = Backend.string(body, "noteId");
        JsonObject note;
        if (noteId != null && !noteId.isEmpty()) {
            note = b.find("hcpNotes", "noteId", noteId);
            if (note == null || !note.get("hcpId").getAsString().equals(hcpId)
                    || !note.get("patientId").getAsString().equals(Backend.string(body, "patientId"))) {
                return Backend.result(3, "You can edit only your own notes", null);
            }
            String signature = Backend.string(body, "name");
            if (signature != null) {
                if (!signature.equals(Backend.string(b.data.getAsJsonObject("hcpSignatures"), hcpId))) {
                    return Backend.result(3, "This is not your signature", null);
                }
                note.addProperty("signatureImage", signature);
            }
        } else {
            String appointmentId = Backend.string(body, "appointmentId");
            if (appointmentOf(b, hcp, appointmentId, String.valueOf(Backend.string(body, "patientId"))) == null) {
                return Backend.result(3, "No appointment of yours with this patient", null);
            }
            note = null;
            for (JsonElement e : b.data.getAsJsonArray("hcpNotes")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("appointmentId").getAsString().equals(appointmentId) && n.get("hcpId").getAsString().equals(hcpId)) note = n;
            }
            if (note == null) {
                int last = 7000;
                for (JsonElement e : b.data.getAsJsonArray("hcpNotes")) last = Math.max(last, e.getAsJsonObject().get("noteId").getAsInt());
                note = new JsonObject();
                note.addProperty("noteId", String.valueOf(last + 1));
                note.addProperty("appointmentId", appointmentId);
                note.addProperty("patientId", Backend.string(body, "patientId"));
                note.addProperty("hcpId", hcpId);
                note.addProperty("createdDate", now(0));
                note.addProperty("status", "1");
                note.addProperty("signatureImage", "");
                b.data.getAsJsonArray("hcpNotes").add(note);
            }
        }
        note.addProperty("noteDescription", text);
        note.addProperty("updatedDate", now(0));
        return Backend.result(0, "Note saved successfully", noteJson(b, note));
    }

    private static JsonObject deleteNote(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return sessionGone();
        JsonObject note = b.find("hcpNotes", "noteId", String.valueOf(Backend.string(body, "noteId")));
        if (note == null || !note.get("hcpId").equals(hcp.get("HCPId"))
                || !note.get("patientId").getAsString().equals(Backend.string(body, "patientId"))) {
            return Backend.result(3, "You can delete only your own notes", null);
        }
        b.data.getAsJsonArray("hcpNotes").remove(note);
        return Backend.result(0, "Note deleted successfully", null);
    }

    private static JsonObject signature(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        if (!hcpId.equals(Backend.string(body, "hcpId"))) return Backend.result(3, "You can read only your own signature", null);
        JsonObject data = new JsonObject();
        String name = Backend.string(b.data.getAsJsonObject("hcpSignatures"), hcpId);
        data.addProperty("signatureImage", name == null ? "" : name);
        return Backend.result(0, "Signature", data);
    }

    /** Stores the uploaded picture under MediaUploads/hcpSignature/ as the HCP's signature. */
    private static JsonObject uploadSignature(Backend b, Map<String, Multipart.Part> parts) {
        JsonObject session = new JsonObject();
        if (parts.containsKey("sessionId")) session.addProperty("SessionId", parts.get("sessionId").text());
        JsonObject hcp = b.hcpForSession(session);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        if (!parts.containsKey("hcpId") || !parts.get("hcpId").text().equals(hcpId)) {
            return Backend.result(3, "You can change only your own signature", null);
        }
        Multipart.Part file = parts.get("signature");
        if (file == null || file.content.length == 0) return Backend.result(3, "No signature picture", null);
        String name = "sign_" + hcpId + "_" + System.currentTimeMillis() + ".jpg";
        b.media.put("hcpSignature/" + name, file.content);
        b.data.getAsJsonObject("hcpSignatures").addProperty(hcpId, name);
        JsonObject data = new JsonObject();
        data.addProperty("signatureImage", name);
        return Backend.result(0, "Signature updated", data);
    }

    private static JsonObject prescription(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String appointmentId = Backend.string(body, "appointmentId");
        if (appointmentOf(b, hcp, appointmentId, String.valueOf(Backend.string(body, "patientId"))) == null) {
            return Backend.result(2, "No appointment of yours with this patient", null);
        }
        String diagnosis = Backend.string(body, "diagonosis");
        if (diagnosis == null || diagnosis.trim().isEmpty()) return Backend.result(2, "Please enter the diagnosis", null);
        JsonElement medicines = body.get("prescribedMedicineDetails");
        if (medicines == null || !medicines.isJsonArray() || medicines.getAsJsonArray().size() == 0) {
            return Backend.result(2, "Please add at least one medicine", null);
        }
        JsonObject p = body.deepCopy();
        p.remove("SessionId");
        p.addProperty("hcpId", hcp.get("HCPId").getAsString());
        p.addProperty("pdf", "prescription_" + appointmentId + "_" + (b.data.getAsJsonArray("prescriptions").size() + 1) + ".pdf");
        b.data.getAsJsonArray("prescriptions").add(p);
        JsonObject data = new JsonObject();
        data.add("pdf", p.get("pdf"));
        return Backend.result(0, "Prescription created successfully", data);
    }
}
