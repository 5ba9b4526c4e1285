// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The patient sections of the in-call screen: profile and insurance, medical history, medications,
 * allergies, lab reports (images under /MediaUploads/ReportUpload/), the appointment's note,
 * monitoring services, exercises, vitals history and vitals settings. The HCP sees a patient only
 * through one of their own appointments with that patient. Vital readings are stored with a day
 * offset ("DaysAgo") that becomes a date when the API registers.
 */
final class InCallApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    /** Reading names of each vital type, in the order of the setup screen's rows. */
    private static final String[][] READINGS = {{"SpO2", "SpO2", "Pulse"}, {"Glucose", "Sugar"},
            {"Blood Pressure", "Systolic", "Diastolic", "Pulse"}, {"Scale", "Weight"}};

    private InCallApi() {
    }

    static void register(Backend b) {
        materialise(b);
        b.json("/mobileappointment/GetPatientProfileInformationForHCP", body -> profile(b, body));
        b.json("/mobilepatient/GetPatientMedicalHistory", body -> patientList(b, body, "medicalHistory"));
        b.json("/mobilepatient/GetPatientMedication", body -> patientList(b, body, "medications"));
        b.json("/mobilepatient/GetPatientAllergy", body -> allergies(b, body));
        b.json("/mobileappointment/GetLabReportList", body -> labReports(b, body));
        b.json("/mobileappointment/GetActiveMonitoringServiceForHCP", body -> services(b, body));
        b.json("/mobileappointment/GetActivatedExerciseAssign", body -> exercises(b, body));
        b.json("/mobilevital/GetVitalHistory", body -> vitalHistory(b, body));
        b.json("/mobileappointment/GetVitalSettingForHCP", body -> vitalSetting(b, body));
        b.json("/mobileappointment/SetVitalSettingForHCP", body -> setVitalSetting(b, body));
    }

    /** Dates the vital readings and files the lab report images under their report paths. */
    private static void materialise(Backend b) {
        LocalDate today = LocalDate.now();
        for (Map.Entry<String, JsonElement> p : b.data.getAsJsonObject("inCallPatients").entrySet()) {
            for (Map.Entry<String, JsonElement> type : p.getValue().getAsJsonObject().getAsJsonObject("vitals").entrySet()) {
                for (JsonElement r : type.getValue().getAsJsonArray()) {
                    JsonObject reading = r.getAsJsonObject();
                    reading.addProperty("Date", today.minusDays(reading.remove("DaysAgo").getAsLong()).toString());
                }
            }
        }
        for (Map.Entry<String, JsonElement> a : b.data.getAsJsonObject("inCallLabReports").entrySet()) {
            for (JsonElement f : a.getValue().getAsJsonArray()) {
                String folder = f.getAsJsonObject().get("FolderName").getAsString();
                for (JsonElement file : f.getAsJsonObject().getAsJsonArray("Data")) {
                    b.media.put("ReportUpload/" + a.getKey() + "/" + folder + "/" + file.getAsString(),
                            b.media.get("InCallReports/" + file.getAsString()));
                }
            }
        }
    }

    /** The in-call data of a patient the HCP has an appointment with, or null. */
    private static JsonObject patient(Backend b, JsonObject hcp, String patientId) {
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("PatientId").getAsString().equals(patientId)
                    && a.get("HCPId").getAsString().equals(hcp.get("HCPId").getAsString())) {
                return b.data.getAsJsonObject("inCallPatients").getAsJsonObject(patientId);
            }
        }
        return null;
    }

    /** The patient of the HCP's appointment, when both ids match, or null. */
    private static JsonObject patientOfAppointment(Backend b, JsonObject hcp, JsonObject body, String patientKey) {
        JsonObject a = b.appointment(hcp, Backend.string(body, "AppointmentId"));
        String patientId = Backend.string(body, patientKey);
        if (a == null || !a.get("PatientId").getAsString().equals(patientId)) return null;
        return b.data.getAsJsonObject("inCallPatients").getAsJsonObject(patientId);
    }

    private static JsonObject profile(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patientOfAppointment(b, hcp, body, "PatientId");
        if (p == null) return Backend.result(2, "No such appointment with this patient", null);
        JsonObject data = p.getAsJsonObject("profile").deepCopy();
        JsonObject user = b.find("patients", "PatientId", Backend.string(body, "PatientId"));
        data.add("Name", user.get("FirstName"));
        data.add("LastName", user.get("LastName"));
        data.add("DOB", user.get("DOB"));
        data.add("Gender", user.get("Gender"));
        data.add("Country", user.get("country"));
        data.add("Phone", user.get("phone"));
        data.add("Email", user.get("email"));
        return Backend.result(0, "Patient profile", data);
    }

    /** Medical history or medications of a patient of the HCP. */
    private static JsonObject patientList(Backend b, JsonObject body, String key) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patient(b, hcp, Backend.string(body, "patient_id"));
        if (p == null) return Backend.result(2, "No such patient", null);
        return Backend.result(0, "Patient records", p.getAsJsonArray(key));
    }

    /** The app reads success, data and message before it looks at the code, so data is always sent. */
    private static JsonObject allergies(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.result(1, Backend.expired().get("message").getAsString(), new JsonArray());
        JsonObject p = patient(b, hcp, Backend.string(body, "patient_id"));
        if (p == null) return Backend.result(2, "No such patient", new JsonArray());
        return Backend.result(0, "Patient allergies", p.getAsJsonArray("allergies"));
    }

    private static JsonObject labReports(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String id = Backend.string(body, "Appointment_Id");
        if (b.appointment(hcp, id) == null) return Backend.result(2, "No such appointment", null);
        JsonArray reports = b.data.getAsJsonObject("inCallLabReports").getAsJsonArray(id);
        return Backend.result(0, "Lab reports", reports == null ? new JsonArray() : reports);
    }

    private static JsonObject services(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patientOfAppointment(b, hcp, body, "PatientId");
        if (p == null) return Backend.result(2, "No such appointment with this patient", null);
        JsonArray active = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("services")) {
            if ("Active".equals(Backend.string(e.getAsJsonObject(), "ServiceStatus"))) active.add(e);
        }
        return Backend.result(0, "Active services", active);
    }

    private static JsonObject exercises(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patientOfAppointment(b, hcp, body, "PatientId");
        if (p == null) return Backend.result(2, "No such appointment with this patient", null);
        JsonArray activated = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("exercises")) {
            if (e.getAsJsonObject().get("Activated").getAsBoolean()) activated.add(e);
        }
        return Backend.result(0, "Assigned exercises", activated);
    }

    private static String[] readings(String type) {
        for (String[] r : READINGS) {
            if (r[0].equals(type)) return r;
        }
        return null;
    }

    /**
     * Readings of one type within a week or month: period 0 ends today, period n ends n weeks
     * (months) earlier. History lists the days newest first, each day's readings newest first.
     */
    private static JsonObject vitalHistory(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patient(b, hcp, Backend.string(body, "Patient_Id"));
        String type = Backend.string(body, "VitalType");
        String period = Backend.string(body, "PeriodType");
        if (p == null) return Backend.result(3, "No such patient", null);
        if (readings(type) == null || !("Week".equals(period) || "Month".equals(period))) {
            return Backend.result(3, "Unknown vital type or period", null);
        }
        int n = body.get("PeriodNo").getAsInt();
        LocalDate end = "Week".equals(period) ? LocalDate.now().minusWeeks(n) : LocalDate.now().minusMonths(n);
        LocalDate start = "Week".equals(period) ? end.minusDays(6) : end.minusMonths(1).plusDays(1);
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = p.getAsJsonObject("vitals").getAsJsonArray(type);
        for (JsonElement e : all == null ? new JsonArray() : all) {
            LocalDate day = LocalDate.parse(e.getAsJsonObject().get("Date").getAsString());
            if (!day.isBefore(start) && !day.isAfter(end)) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.<JsonObject, LocalDate>comparing(r -> LocalDate.parse(r.get("Date").getAsString()))
                .thenComparing(r -> LocalTime.parse(r.get("TestTime").getAsString(), TIME)).reversed());
        JsonArray history = new JsonArray();
        for (JsonObject r : found) {
            JsonObject last = history.size() == 0 ? null : history.get(history.size() - 1).getAsJsonObject();
            if (last == null || !last.get("Date").equals(r.get("Date"))) {
                last = new JsonObject();
                last.add("Date", r.get("Date"));
                last.add("Data", new JsonArray());
                history.add(last);
            }
            JsonObject reading = r.deepCopy();
            reading.remove("Date");
            last.getAsJsonArray("Data").add(reading);
        }
        JsonObject data = new JsonObject();
        data.addProperty("StartDate", start.toString());
        data.addProperty("EndDate", end.toString());
        data.addProperty("VitalType", type);
        data.add("History", history);
        return Backend.result(0, "Vital history", data);
    }

    /** The thresholds by reading name and the reminder times joined by ", ". */
    private static JsonObject vitalSetting(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patientOfAppointment(b, hcp, body, "PatientId");
        String type = Backend.string(body, "VitalType");
        if (p == null) return Backend.result(3, "No such appointment with this patient", null);
        if (readings(type) == null) return Backend.result(3, "Unknown vital type", null);
        JsonObject saved = p.getAsJsonObject("vitalSettings").getAsJsonObject(type);
        List<String> times = new ArrayList<>();
        for (JsonElement t : saved == null ? new JsonArray() : saved.getAsJsonArray("Schedule")) times.add(t.getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("VitalType", type);
        data.addProperty("Schedule", String.join(", ", times));
        data.add("Setting", saved == null ? new JsonObject() : saved.getAsJsonObject("Setting"));
        return Backend.result(0, "Vital settings", data);
    }

    /**
     * Stores one {Name, Min, Max} per reading of the type, in row order, with Max above Min, and
     * the reminder times (hh:mm a, no repeats).
     */
    private static JsonObject setVitalSetting(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject p = patientOfAppointment(b, hcp, body, "Patient_Id");
        String type = Backend.string(body, "VitalType");
        if (p == null) return Backend.result(2, "No such appointment with this patient", null);
        String[] names = readings(type);
        JsonArray rows = body.has("Setting") ? body.getAsJsonArray("Setting") : null;
        if (names == null || rows == null || rows.size() != names.length - 1) {
            return Backend.result(3, "Settings do not match the vital type", null);
        }
        JsonObject setting = new JsonObject();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            String name = Backend.string(row, "Name");
            double min;
            double max;
            try {
                min = Double.parseDouble(Backend.string(row, "Min"));
                max = Double.parseDouble(Backend.string(row, "Max"));
            } catch (NumberFormatException | NullPointerException e) {
                return Backend.result(3, "Enter numbers for Min and Max of " + names[i + 1] + ".", null);
            }
            if (name == null || name.trim().isEmpty()) return Backend.result(3, "Enter a name for " + names[i + 1] + ".", null);
            if (max <= min) return Backend.result(3, name + " Max should be greater than " + name + " min.", null);
            setting.add(names[i + 1], row);
        }
        JsonArray schedule = body.has("Schedule") ? body.getAsJsonArray("Schedule") : new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement t : schedule) {
            try {
                LocalTime.parse(t.getAsString(), TIME);
            } catch (DateTimeParseException e) {
                return Backend.result(3, "Invalid reminder time " + t.getAsString(), null);
            }
            if (seen.contains(t.getAsString())) return Backend.result(3, "Reminder time " + t.getAsString() + " is repeated", null);
            seen.add(t.getAsString());
        }
        JsonObject saved = new JsonObject();
        saved.add("Setting", setting);
        saved.add("Schedule", schedule);
        p.getAsJsonObject("vitalSettings").add(type, saved);
        return Backend.result(0, "Vital settings saved", null);
    }
}
