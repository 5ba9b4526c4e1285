package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

/**
 * The HCP's weekly schedule and the appointment counts of the bottom bar. Slots are stored with
 * epoch-second times; the data file gives them as weekday and local times of the current week,
 * repeated for the weeks the app can page to.
 */
final class SchedulingApi {
    private static final int WEEKS = 5;

    private SchedulingApi() {
    }

    static void register(Backend b) {
        materialise(b);
        b.json("/mobilehcp/GetHCPScheduleList", body -> scheduleList(b, body));
        b.json("/mobileappointment/GetAppointmentCnt", body -> appointmentCount(b, body));
    }

    /** Turns the data file's weekly slots into dated slots of this week and the next ones. */
    private static void materialise(Backend b) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate sunday = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        JsonArray slots = new JsonArray();
        int id = 1;
        for (int week = 0; week < WEEKS; week++) {
            for (JsonElement e : b.data.getAsJsonArray("weeklySlots")) {
                JsonObject w = e.getAsJsonObject();
                LocalDate day = sunday.plusDays(7L * week + w.get("DayOfWeek").getAsInt());
                JsonObject slot = new JsonObject();
                slot.addProperty("SlotId", String.valueOf(id++));
                slot.addProperty("HCPId", w.get("HCPId").getAsString());
                slot.addProperty("FromTime", day.atTime(LocalTime.parse(w.get("From").getAsString())).atZone(zone).toEpochSecond());
                slot.addProperty("ToTime", day.atTime(LocalTime.parse(w.get("To").getAsString())).atZone(zone).toEpochSecond());
                slot.addProperty("DeviceTimezone", zone.getId());
                slots.add(slot);
            }
        }
        b.data.add("slots", slots);
    }

    private static JsonObject scheduleList(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate first = java.time.Instant.ofEpochSecond(body.get("StartTimeOfSchedule").getAsLong()).atZone(zone).toLocalDate();
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            long start = first.plusDays(i).atStartOfDay(zone).toEpochSecond();
            long end = first.plusDays(i + 1).atStartOfDay(zone).toEpochSecond() - 1;
            JsonArray dayslots = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("slots")) {
                JsonObject slot = e.getAsJsonObject();
                long from = slot.get("FromTime").getAsLong();
                if (slot.get("HCPId").getAsString().equals(hcpId) && from >= start && from <= end) {
                    JsonObject s = slot.deepCopy();
                    s.remove("HCPId");
                    s.addProperty("ApproveAppointmentCnt", approvedIn(b, hcpId, from, slot.get("ToTime").getAsLong()));
                    dayslots.add(s);
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("DayStartTime", start);
            day.addProperty("DayEndTime", end);
            day.add("SlotArray", dayslots);
            days.add(day);
        }
        return Backend.result(0, "Schedule list", days);
    }

    /** Approved appointments of the HCP that start within [from, to). */
    static int approvedIn(Backend b, String hcpId, long from, long to) {
        int count = 0;
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("HCPId").getAsString().equals(hcpId) && "Approved".equals(Backend.string(a, "Status"))
                    && a.has("StartTime") && a.get("StartTime").getAsLong() >= from && a.get("StartTime").getAsLong() < to) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject appointmentCount(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        int pending = 0;
        int approved = 0;
        for (JsonElement e : b.data.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("HCPId").getAsString().equals(hcp.get("HCPId").getAsString())) continue;
            if ("Pending".equals(Backend.string(a, "Status"))) pending++;
            if ("Approved".equals(Backend.string(a, "Status"))) approved++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("PendingCnt", pending);
        data.addProperty("ApprovedCnt", approved);
        return Backend.result(0, "Appointment count", data);
    }
}
