// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Finance and reports: the HCP's billing transactions (finance.json gives their days as "days ago"
 * and local start times, turned into epoch seconds at register), the billing report by e-mail,
 * the laboratory report form page of an appointment, and the ScriptSure stand-in (a session token
 * for a known prescriber's e-mail and the prescription page that checks it).
 */
final class FinanceApi {
    private FinanceApi() {
    }

    static void register(Backend b) {
        materialise(b);
        b.json("/mobileappointment/GetHCPBillingReport", body -> billingReport(b, body));
        b.json("/mobileappointment/sendPdfTransactionDetails", body -> sendReport(b, body));
        b.route("/laboratory-report/ghana-form.html", call -> labForm(b, call));
        b.json("/api/GetSessionToken", body -> scriptSureToken(b, body));
        b.route("/102", call -> scriptSurePage(b, call));
    }

    private static void materialise(Backend b) {
        ZoneId zone = ZoneId.systemDefault();
        for (JsonElement e : b.data.getAsJsonArray("billing")) {
            JsonObject t = e.getAsJsonObject();
            long start = LocalDate.now(zone).minusDays(t.get("DaysAgo").getAsLong())
                    .atTime(LocalTime.parse(t.get("Start").getAsString())).atZone(zone).toEpochSecond();
            t.addProperty("BillingDate", start);
            t.addProperty("StartTime", start);
            t.addProperty("EndTime", start + 60 * t.get("Minutes").getAsLong());
        }
    }

    private static JsonObject billingReport(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        if (!hcpId.equals(Backend.string(body, "hcp_id"))) return Backend.result(2, "Not your billing report", null);
        long from;
        long to;
        try {
            from = Long.parseLong(Backend.string(body, "FromDate"));
            to = Long.parseLong(Backend.string(body, "ToDate"));
        } catch (NumberFormatException e) {
            return Backend.result(2, "Please select a valid date range", null);
        }
        if (from > to) return Backend.result(2, "The start date must be before the end date", null);
        JsonObject settings = b.data.getAsJsonObject("billingSettings").getAsJsonObject(hcpId);
        JsonArray list = new JsonArray();
        double total = 0;
        for (JsonObject t : transactions(b, hcpId, from, to)) {
            JsonObject row = new JsonObject();
            row.addProperty("Amount", t.get("Amount").getAsString());
            row.addProperty("PatientName", patientName(b, t.get("PatientId").getAsString()));
            for (String key : new String[]{"BillingDate", "StartTime", "EndTime", "Reason", "Status", "AppointmentId"}) {
                row.add(key, t.get(key));
            }
            row.addProperty("HCPName", "Dr. " + hcp.get("FirstName").getAsString() + " " + hcp.get("LastName").getAsString());
            list.add(row);
            if ("Completed".equals(Backend.string(t, "Status"))) total += t.get("Amount").getAsDouble();
        }
        double percent = settings.get("CommissionPercentage").getAsDouble();
        double commission = total * percent / 100;
        JsonObject summary = new JsonObject();
        summary.addProperty("Currency", settings.get("Currency").getAsString());
        summary.addProperty("TotalAmount", money(total));
        summary.addProperty("Commission", money(commission));
        summary.addProperty("CommissionPercentage", settings.get("CommissionPercentage").getAsString());
        summary.addProperty("HCPBillingAmount", money(total - commission));
        JsonObject data = new JsonObject();
        data.add("BillingSummary", summary);
        data.add("BillingList", list);
        return Backend.result(0, list.size() + " transactions", data);
    }

    /** The HCP's transactions billed within [from, to] (epoch seconds), newest first. */
    private static List<JsonObject> transactions(Backend b, String hcpId, long from, long to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("billing")) {
            JsonObject t = e.getAsJsonObject();
            long date = t.get("BillingDate").getAsLong();
            if (t.get("HCPId").getAsString().equals(hcpId) && date >= from && date <= to) found.add(t);
        }
        found.sort((x, y) -> Long.compare(y.get("BillingDate").getAsLong(), x.get("BillingDate").getAsLong()));
        return found;
    }

    private static JsonObject sendReport(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        if (!hcpId.equals(Backend.string(body, "hcpId"))) return Backend.result(2, "Not your billing report", null);
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(Backend.string(body, "startDate"));
            end = LocalDate.parse(Backend.string(body, "endDate"));
        } catch (DateTimeParseException | NullPointerException e) {
            return Backend.result(2, "Please select a valid date range", null);
        }
        if (start.isAfter(end)) return Backend.result(2, "The start date must be before the end date", null);
        ZoneId zone = ZoneId.systemDefault();
        List<JsonObject> found = transactions(b, hcpId, start.atStartOfDay(zone).toEpochSecond(),
                end.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1);
        if (found.isEmpty()) return Backend.result(2, "No transactions between " + start + " and " + end, null);
        JsonObject mail = new JsonObject();
        mail.addProperty("To", hcp.get("email").getAsString());
        mail.addProperty("StartDate", start.toString());
        mail.addProperty("EndDate", end.toString());
        mail.addProperty("Transactions", found.size());
        b.data.getAsJsonArray("reportMails").add(mail);
        return Backend.result(0, "Billing report sent", null);
    }

    private static Backend.Reply labForm(Backend b, Backend.Call call) {
        String id = query(call, "appointmentId");
        JsonObject appointment = id == null ? null : b.find("appointments", "AppointmentId", id);
        if (appointment == null) return html(404, "<h1>No such appointment</h1>");
        JsonObject patient = b.find("patients", "PatientId", appointment.get("PatientId").getAsString());
        JsonObject hcp = b.find("hcps", "HCPId", appointment.get("HCPId").getAsString());
        int age = Period.between(LocalDate.parse(patient.get("DOB").getAsString()), LocalDate.now()).getYears();
        return html(200, "<h1>Laboratory Request Form</h1><form>"
                + "<p>Appointment: " + id + "</p>"
                + "<p>Patient: " + patientName(b, patient.get("PatientId").getAsString()) + "</p>"
                + "<p>Sex: " + patient.get("Gender").getAsString() + " &middot; Age: " + age + "</p>"
                + "<p>Phone: " + patient.get("phone").getAsString() + "</p>"
                + "<p>Requested by: Dr. " + hcp.get("FirstName").getAsString() + " " + hcp.get("LastName").getAsString() + "</p>"
                + "<p><label><input type=\"checkbox\" name=\"test\" value=\"FBC\"> Full blood count</label>"
                + "<label><input type=\"checkbox\" name=\"test\" value=\"Malaria\"> Malaria RDT</label>"
                + "<label><input type=\"checkbox\" name=\"test\" value=\"Glucose\"> Blood glucose</label></p>"
                + "<p><textarea name=\"notes\" placeholder=\"Clinical notes\"></textarea></p>"
                + "<button type=\"button\" onclick=\"window.print()\">Print</button></form>");
    }

    private static JsonObject scriptSureToken(Backend b, JsonObject body) {
        String email = Backend.string(body, "email");
        JsonObject scriptSure = b.data.getAsJsonObject("scriptSure");
        for (JsonElement e : scriptSure.getAsJsonArray("prescribers")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                String token = UUID.randomUUID().toString();
                scriptSure.getAsJsonObject("tokens").addProperty(token, e.getAsJsonObject().get("email").getAsString());
                JsonObject data = new JsonObject();
                data.addProperty("sessionToken", token);
                return Backend.result(0, "Session started", data);
            }
        }
        return Backend.result(2, "No ScriptSure prescriber with this e-mail", null);
    }

    private static Backend.Reply scriptSurePage(Backend b, Backend.Call call) {
        JsonObject scriptSure = b.data.getAsJsonObject("scriptSure");
        String token = query(call, "sessiontoken");
        String email = token == null ? null : Backend.string(scriptSure.getAsJsonObject("tokens"), token);
        if (email == null) return html(401, "<h1>ScriptSure</h1><p>Your session is not valid. Please sign in again.</p>");
        for (JsonElement e : scriptSure.getAsJsonArray("prescribers")) {
            if (e.getAsJsonObject().get("email").getAsString().equals(email)) {
                return html(200, "<h1>ScriptSure</h1><p>Prescriber: " + e.getAsJsonObject().get("name").getAsString()
                        + "</p><p>Search a patient to write a prescription.</p>");
            }
        }
        return html(401, "<h1>ScriptSure</h1><p>Your session is not valid.</p>");
    }

    private static String patientName(Backend b, String patientId) {
        JsonObject p = b.find("patients", "PatientId", patientId);
        return p == null ? "" : p.get("FirstName").getAsString() + " " + p.get("LastName").getAsString();
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String query(Backend.Call call, String name) {
        if (call.query == null) return null;
        for (String pair : call.query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private static Backend.Reply html(int status, String body) {
        return new Backend.Reply(status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
