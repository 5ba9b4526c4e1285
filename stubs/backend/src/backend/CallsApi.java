// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The HCP's call lists and what their rows do: pending/approved/past lists, approve into a block,
 * cancel or reject, call log, start call, and the seven-day booking screen (reschedule and
 * follow-up). Appointments live in data/appointments.json; its times are seconds relative to the
 * moment the stand-in starts and become epoch seconds in {@link #register}. Patient details the
 * lists need beyond data/patients.json are in data/calls.json ("callPatients", by PatientId).
 */
final class CallsApi {
    /** Length of a bookable block inside a schedule slot. */
    private static final long BLOCK = 30 * 60;
    private static final String[] TIMES = {"RequestedTime", "PreferredFrom", "PreferredTo", "StartTime", "EndTime", "ApprovedOn"};
    private static final String[] PAST = {"completed", "cancelled", "rejected", "expired", "Approved Lapsed"};

    private CallsApi() {
    }

    static void register(Backend b) {
        long now = Instant.now().getEpochSecond();
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            for (String key : TIMES) shift(a, key, now);
            shift(a.getAsJsonObject("Transaction"), "Timestamp", now);
            if (a.has("CallLogs")) for (JsonElement log : a.getAsJsonArray("CallLogs")) shift(log.getAsJsonObject(), "StartTime", now);
        }
        b.json("/mobileappointment/GetAppointmentListForHCP", body -> list(b, body));
        b.json("/mobileappointment/ChangeStatusOfAppointment", body -> changeStatus(b, body));
        b.json("/mobileappointment/GetAppointmentCallLog", body -> callLog(b, body));
        b.json("/mobileappointment/GetAvailableBlockOfAppointment", body -> blocksForRequest(b, body));
        b.json("/mobilecall/StartCall", body -> startCall(b, body));
        b.json("/mobilehcp/CheckHCPSchedule", body -> checkSchedule(b, body));
        b.json("/mobileappointment/GetAvailableBlockOfAppointmentCheck", body -> blocksInRange(b, body));
        b.json("/mobileappointment/SaveAppointment", body -> save(b, body));
        b.json("/mobileappointment/RescheduleAppointment", body -> reschedule(b, body));
    }

    private static void shift(JsonObject o, String key, long now) {
        if (o != null && o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, now + o.get(key).getAsLong());
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private static ZoneId zone(JsonObject body, String key) {
        String id = Backend.string(body, key);
        return id == null ? ZoneId.systemDefault() : TimeZone.getTimeZone(id).toZoneId();
    }

    private static String format(String pattern, long epoch, ZoneId zone) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochSecond(epoch).atZone(zone));
    }

    private static long time(JsonObject a) {
        return a.has("StartTime") ? a.get("StartTime").getAsLong() : a.get("PreferredFrom").getAsLong();
    }

    // ---- call lists ----

    private static JsonObject list(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        if (!hcp.get("HCPId").getAsString().equals(Backend.string(body, "HCPId"))) return Backend.result(3, "Invalid HCP", null);
        String type = String.valueOf(Backend.string(body, "RequestType"));
        String requestedBy = Backend.string(body, "RequestedBy");
        boolean past = type.equalsIgnoreCase("Past");
        // A type that names no list (the call refresh sends "Pending " with a space) filters nothing.
        boolean all = !past && !type.equalsIgnoreCase("Pending") && !type.equalsIgnoreCase("Approved") && !List.of(PAST).contains(type);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            String status = a.get("Status").getAsString();
            if (!a.get("HCPId").equals(hcp.get("HCPId"))) continue;
            if (all || (past ? List.of(PAST).contains(status) : status.equalsIgnoreCase(type)
                    && (requestedBy == null || !type.equalsIgnoreCase("Pending") || requestedBy.equalsIgnoreCase(Backend.string(a, "RequestedBy"))))) {
                rows.add(a);
            }
        }
        if (rows.isEmpty()) return Backend.result(2, "No record found", null);
        Comparator<JsonObject> byTime = Comparator.comparingLong(CallsApi::time);
        rows.sort(past || List.of(PAST).contains(type) ? byTime.reversed() : byTime);
        JsonArray data = new JsonArray();
        for (JsonObject a : rows) data.add(record(b, a));
        return Backend.result(0, "Appointment list", data);
    }

    private static JsonObject record(Backend b, JsonObject a) {
        JsonObject r = new JsonObject();
        r.add("id", a.get("AppointmentId"));
        r.add("patient_id", a.get("PatientId"));
        r.add("preferred_from_time", a.get("PreferredFrom"));
        r.add("preferred_to_time", a.get("PreferredTo"));
        r.add("approved_start_time", a.get("StartTime"));
        r.add("approved_end_time", a.get("EndTime"));
        r.add("reason", a.get("Reason"));
        r.add("status", a.get("Status"));
        r.add("tokbox_session_id", a.get("TokboxSessionId"));
        r.addProperty("requested_time", format("yyyy-MM-dd'T'HH:mm:ss", a.get("RequestedTime").getAsLong(), ZoneOffset.UTC));
        r.addProperty("approved_on_time", a.has("ApprovedOn") ? format("yyyy-MM-dd'T'HH:mm:ss", a.get("ApprovedOn").getAsLong(), ZoneOffset.UTC) : null);
        r.add("patient_status", a.get("PatientStatus"));
        r.add("hcp_status", a.get("HcpStatus"));
        r.add("cancelled_reason", a.get("CancelledReason"));
        r.add("cancelled_by", a.get("CancelledBy"));
        r.add("rejected_by", a.get("RejectedBy"));
        r.add("RequestedBy", a.get("RequestedBy"));
        JsonObject p = b.find("patients", "PatientId", a.get("PatientId").getAsString());
        JsonObject x = b.data.getAsJsonObject("callPatients").getAsJsonObject(a.get("PatientId").getAsString());
        JsonObject contact = x.getAsJsonObject("SecondaryContact");
        JsonObject patient = new JsonObject();
        patient.add("Patient_MedicalId", x.get("MedicalId"));
        patient.addProperty("PatientName", String.join(" ", p.get("FirstName").getAsString(), p.get("MiddleName").getAsString(),
                p.get("LastName").getAsString()).replace("  ", " "));
        patient.add("PatientImage", p.get("Image"));
        patient.add("weight", x.get("Weight"));
        patient.add("height", x.get("Height"));
        patient.add("IsFingerprintRegister", x.get("IsFingerprintRegister"));
        patient.add("secondary_contact_firstname", contact.get("FirstName"));
        patient.add("secondary_contact_Lasttname", contact.get("LastName"));
        patient.add("secondary_contact_relation", contact.get("Relation"));
        patient.add("secondary_contact_number", contact.get("Number"));
        patient.add("SharePHI", x.get("SharePHI"));
        patient.add("country", p.get("country"));
        patient.add("gender", p.get("Gender"));
        // The app hands "age" to the prescription form, which reads it as a yyyy-MM-dd birth date.
        patient.add("age", p.get("DOB"));
        patient.add("address", x.get("Address"));
        patient.add("email", p.get("email"));
        patient.add("phone", p.get("phone"));
        patient.add("medical_id", x.get("MedicalId"));
        r.add("Patient", patient);
        r.add("Transaction", a.get("Transaction"));
        JsonObject symptoms = new JsonObject();
        symptoms.add("otherSymptoms", a.get("Symptoms"));
        r.add("Symptoms", symptoms);
        r.add("vitalTest", a.get("Vitals"));
        return r;
    }

    // ---- row actions ----

    private static JsonObject changeStatus(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject a = b.appointment(hcp, Backend.string(body, "AppointmentId"));
        if (a == null) return Backend.result(2, "Appointment not found", null);
        String status = String.valueOf(Backend.string(body, "status"));
        String current = a.get("Status").getAsString();
        String reason = Backend.string(body, "cancelled_reason");
        if (status.equalsIgnoreCase("Approve")) {
            if (!current.equals("Pending")) return Backend.result(3, "Only a pending request can be approved", null);
            long from = body.get("approved_start_time").getAsLong();
            long to = body.get("approved_end_time").getAsLong();
            if (!bookable(b, hcp, from, to)) return Backend.result(4, "This block is no longer available", null);
            a.addProperty("Status", "Approved");
            a.addProperty("StartTime", from);
            a.addProperty("EndTime", to);
            a.addProperty("ApprovedOn", now());
            if (!a.has("TokboxSessionId")) a.addProperty("TokboxSessionId", "2_" + UUID.randomUUID());
            return Backend.result(0, "Appointment approved", null);
        }
        boolean cancel = status.equalsIgnoreCase("Cancel");
        if (!cancel && !status.equalsIgnoreCase("Reject")) return Backend.result(3, "Unknown status", null);
        if (!current.equals("Pending") && !(cancel && current.equals("Approved"))) {
            return Backend.result(3, "This appointment can no longer be " + (cancel ? "cancelled" : "rejected"), null);
        }
        if (reason == null || reason.isBlank()) return Backend.result(5, "Please give a reason", null);
        a.addProperty("Status", cancel ? "cancelled" : "rejected");
        a.addProperty(cancel ? "CancelledBy" : "RejectedBy", "HCP");
        a.addProperty("CancelledReason", reason);
        return Backend.result(0, cancel ? "Appointment cancelled" : "Appointment rejected", null);
    }

    private static JsonObject callLog(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject a = b.appointment(hcp, Backend.string(body, "AppointmentId"));
        if (a == null) return Backend.result(2, "Appointment not found", null);
        ZoneId zone = zone(body, "TimeZone");
        JsonArray data = new JsonArray();
        if (a.has("CallLogs")) {
            for (JsonElement e : a.getAsJsonArray("CallLogs")) {
                JsonObject log = e.getAsJsonObject();
                long seconds = log.get("Duration").getAsLong();
                JsonObject row = new JsonObject();
                row.addProperty("StartTime", format("MMM dd, yyyy hh:mm a", log.get("StartTime").getAsLong(), zone));
                row.addProperty("Duration", seconds / 60 + " min " + seconds % 60 + " sec");
                row.add("InitiatedBy", log.get("InitiatedBy"));
                row.add("Status", log.get("Status"));
                data.add(row);
            }
        }
        return Backend.result(0, "Call log", data);
    }

    private static JsonObject startCall(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject a = b.appointment(hcp, Backend.string(body, "AppointmentId"));
        if (a == null) return Backend.result(2, "Appointment not found", null);
        if (!a.get("Status").getAsString().equals("Approved")) return Backend.result(3, "Only an approved call can be started", null);
        if (a.get("StartTime").getAsLong() > now()) return Backend.result(4, "The call can be started at its scheduled time", null);
        int idLog = 7000;
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            if (!e.getAsJsonObject().has("CallLogs")) continue;
            for (JsonElement log : e.getAsJsonObject().getAsJsonArray("CallLogs")) idLog = Math.max(idLog, log.getAsJsonObject().get("IdLog").getAsInt());
        }
        JsonObject log = new JsonObject();
        log.addProperty("IdLog", String.valueOf(idLog + 1));
        log.addProperty("StartTime", now());
        log.addProperty("Duration", 0);
        log.addProperty("InitiatedBy", "HCP");
        log.addProperty("Status", "Calling");
        if (!a.has("CallLogs")) a.add("CallLogs", new JsonArray());
        a.getAsJsonArray("CallLogs").add(log);
        JsonObject patient = new JsonObject();
        patient.add("patient_id", a.get("PatientId"));
        JsonObject data = new JsonObject();
        data.add("TokboxSessionId", a.get("TokboxSessionId"));
        data.addProperty("Token", "T1==" + UUID.randomUUID());
        data.add("IdLog", log.get("IdLog"));
        data.addProperty("APIKey", "46000001");
        // The app reads this member as text and parses it again.
        data.addProperty("data", patient.toString());
        return Backend.result(0, "Call started", data);
    }

    // ---- blocks of the schedule ----

    /** Whether [from, to) lies in one of the HCP's slots, starts in the future and meets no approved call. */
    private static boolean bookable(Backend b, JsonObject hcp, long from, long to) {
        if (from >= to || from < now() || booked(b, hcp, from, to)) return false;
        for (JsonElement e : b.data.getAsJsonArray("slots")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("HCPId").equals(hcp.get("HCPId")) && s.get("FromTime").getAsLong() <= from && to <= s.get("ToTime").getAsLong()) return true;
        }
        return false;
    }

    private static boolean booked(Backend b, JsonObject hcp, long from, long to) {
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("HCPId").equals(hcp.get("HCPId")) && a.get("Status").getAsString().equals("Approved")
                    && a.get("StartTime").getAsLong() < to && a.get("EndTime").getAsLong() > from) return true;
        }
        return false;
    }

    /** The future blocks of the HCP's slots within [from, to), titled in the request's zone; 3 when there is none. */
    private static JsonObject blocks(Backend b, JsonObject hcp, long from, long to, JsonObject body, String titlePattern) {
        ZoneId zone = zone(body, "Device_Timezone");
        JsonArray blocks = new JsonArray();
        for (JsonElement e : b.data.getAsJsonArray("slots")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.get("HCPId").equals(hcp.get("HCPId"))) continue;
            for (long t = s.get("FromTime").getAsLong(); t + BLOCK <= s.get("ToTime").getAsLong(); t += BLOCK) {
                if (t < from || t + BLOCK > to || t < now()) continue;
                JsonObject block = new JsonObject();
                block.addProperty("BlockTitle", format(titlePattern, t, zone));
                block.addProperty("BlockStartTime", t);
                block.addProperty("BlockEndTime", t + BLOCK);
                block.addProperty("BlockStatus", booked(b, hcp, t, t + BLOCK) ? "Booked" : "Available");
                blocks.add(block);
            }
        }
        return blocks.size() == 0 ? Backend.result(3, "No Availability Found", null) : Backend.result(0, "Available blocks", blocks);
    }

    private static JsonObject blocksForRequest(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        if (!hcp.get("HCPId").getAsString().equals(Backend.string(body, "HCP_Id"))) return Backend.result(2, "Invalid HCP", null);
        JsonObject a = b.appointment(hcp, Backend.string(body, "AppointmentId"));
        if (a == null || !a.get("Status").getAsString().equals("Pending")) return Backend.result(2, "Appointment not found", null);
        return blocks(b, hcp, a.get("PreferredFrom").getAsLong(), a.get("PreferredTo").getAsLong(), body, "dd MMM hh:mm a");
    }

    private static JsonObject blocksInRange(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        if (!hcp.get("HCPId").getAsString().equals(Backend.string(body, "HCP_Id"))) return Backend.result(2, "Invalid HCP", null);
        return blocks(b, hcp, body.get("preferred_from_time").getAsLong(), body.get("preferred_to_time").getAsLong(), body, "hh:mm a");
    }

    /** The HCP's slots for seven days from Date, as "hh:mm a to hh:mm a" ranges per day. */
    private static JsonObject checkSchedule(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        if (!hcp.get("HCPId").getAsString().equals(Backend.string(body, "hcp_id"))) return Backend.result(3, "Invalid HCP", null);
        ZoneId zone = zone(body, "Timezone");
        LocalDate first = LocalDate.parse(Backend.string(body, "Date"));
        JsonArray days = new JsonArray();
        boolean any = false;
        for (int i = 0; i < 7; i++) {
            long start = first.plusDays(i).atStartOfDay(zone).toEpochSecond();
            long end = first.plusDays(i + 1).atStartOfDay(zone).toEpochSecond();
            List<JsonObject> slots = new ArrayList<>();
            for (JsonElement e : b.data.getAsJsonArray("slots")) {
                JsonObject s = e.getAsJsonObject();
                long from = s.get("FromTime").getAsLong();
                if (s.get("HCPId").equals(hcp.get("HCPId")) && from >= start && from < end && s.get("ToTime").getAsLong() > now()) slots.add(s);
            }
            slots.sort(Comparator.comparingLong(s -> s.get("FromTime").getAsLong()));
            JsonArray ranges = new JsonArray();
            for (JsonObject s : slots) {
                ranges.add(format("hh:mm a", s.get("FromTime").getAsLong(), zone) + " to " + format("hh:mm a", s.get("ToTime").getAsLong(), zone));
            }
            any |= ranges.size() > 0;
            JsonObject day = new JsonObject();
            day.addProperty("Date", first.plusDays(i).toString());
            day.add("data", ranges);
            days.add(day);
        }
        if (!any) return Backend.result(2, "No schedule is available for these dates", null);
        JsonObject reply = Backend.result(0, "Schedule", null);
        // The app reads "response" as text and parses it as an array.
        reply.addProperty("response", days.toString());
        return reply;
    }

    // ---- booking ----

    private static JsonObject save(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        if (!hcp.get("HCPId").getAsString().equals(Backend.string(body, "HCPId"))) return Backend.result(2, "Invalid HCP", null);
        String patientId = Backend.string(body, "PatientId");
        boolean known = false;
        int id = 9000;
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            known |= a.get("HCPId").equals(hcp.get("HCPId")) && a.get("PatientId").getAsString().equals(patientId);
            id = Math.max(id, a.get("AppointmentId").getAsInt());
        }
        if (!known) return Backend.result(3, "This patient has no earlier call with you", null);
        long from = body.get("preferred_from_time").getAsLong();
        long to = body.get("preferred_to_time").getAsLong();
        if (!bookable(b, hcp, from, to)) return Backend.result(4, "This block is no longer available", null);
        boolean required = body.has("Required") && body.get("Required").getAsBoolean();
        JsonObject a = new JsonObject();
        a.addProperty("AppointmentId", String.valueOf(id + 1));
        a.add("HCPId", hcp.get("HCPId"));
        a.addProperty("PatientId", patientId);
        a.addProperty("Status", "Pending");
        a.addProperty("RequestedBy", "HCP");
        a.addProperty("Reason", Backend.string(body, "reason"));
        a.addProperty("RequestedTime", now());
        a.addProperty("PreferredFrom", from);
        a.addProperty("PreferredTo", to);
        a.add("Symptoms", null);
        a.add("Vitals", null);
        JsonObject transaction = new JsonObject();
        for (String key : new String[]{"TransactionId", "Type", "MethodType", "MethodAccount", "Amount", "Timestamp"}) transaction.add(key, null);
        transaction.addProperty("TransactionStatus", required ? "pending" : "Not Required");
        transaction.addProperty("Purpose", "Follow-up call");
        a.add("Transaction", transaction);
        b.data.getAsJsonArray("appointments").add(a);
        return Backend.result(0, "Your follow-up call request has been sent to the patient", null);
    }

    private static JsonObject reschedule(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        JsonObject a = b.appointment(hcp, Backend.string(body, "Appointment_Id"));
        if (a == null) return Backend.result(2, "Appointment not found", null);
        String status = a.get("Status").getAsString();
        if (!status.equals("Pending") && !status.equals("Approved")) return Backend.result(3, "This appointment can no longer be rescheduled", null);
        long from = body.get("preferred_from_time").getAsLong();
        long to = body.get("preferred_to_time").getAsLong();
        if (!bookable(b, hcp, from, to)) return Backend.result(4, "This block is no longer available", null);
        // The patient is asked to confirm the new time: the appointment is pending again, now
        // requested by the HCP.
        a.addProperty("Status", "Pending");
        a.addProperty("RequestedBy", "HCP");
        a.addProperty("PreferredFrom", from);
        a.addProperty("PreferredTo", to);
        a.remove("StartTime");
        a.remove("EndTime");
        a.remove("ApprovedOn");
        return Backend.result(0, "The appointment has been rescheduled; the patient is asked to confirm the new time", null);
    }
}
