// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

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
        b.json("/mobilehcp/SetHCPSchedule", body -> setSchedule(b, body));
        b.json("/mobilehcp/RemoveHCPScheduleSlot", body -> removeSlot(b, body));
        b.json("/mobilehcp/RepeatSchedule", body -> repeatWeek(b, body));
        b.json("/mobilehcp/SetHCPRepeatSchedule", body -> copyDay(b, body));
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

    /** Adds a slot (no SlotId) or changes the times of one of the HCP's own slots. */
    private static JsonObject setSchedule(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        if (!hcpId.equals(Backend.string(body, "HCPId"))) return Backend.result(2, "You can change only your own schedule", null);
        String slotId = Backend.string(body, "SlotId");
        JsonObject slot = slotId == null ? null : ownSlot(b, hcpId, slotId);
        if (slotId != null && slot == null) return Backend.result(2, "This slot does not exist", null);
        long from = body.get("FromTime").getAsLong();
        long to = body.get("ToTime").getAsLong();
        if (to <= from) return Backend.result(2, "The end time must be after the start time", null);
        if (to <= Instant.now().getEpochSecond()) return Backend.result(2, "The end time has already passed", null);
        if (slot != null && approvedIn(b, hcpId, from(slot), to(slot)) > approvedIn(b, hcpId, from, to)) {
            return Backend.result(2, "The slot has approved appointments outside the new times", null);
        }
        for (JsonObject other : ownSlots(b, hcpId)) {
            if (other != slot && from(other) < to && from < to(other)) {
                return Backend.result(2, "The slot overlaps another slot of your schedule", null);
            }
        }
        if (slot == null) {
            addSlot(b, hcpId, from, to, Backend.string(body, "DeviceTimezone"));
        } else {
            slot.addProperty("FromTime", from);
            slot.addProperty("ToTime", to);
            slot.addProperty("DeviceTimezone", Backend.string(body, "DeviceTimezone"));
        }
        return Backend.result(0, "Schedule saved successfully", null);
    }

    private static JsonObject removeSlot(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        JsonObject slot = ownSlot(b, hcpId, Backend.string(body, "SlotId"));
        if (slot == null) return Backend.result(2, "This slot does not exist", null);
        if (approvedIn(b, hcpId, from(slot), to(slot)) > 0) return Backend.result(2, "The slot has approved appointments", null);
        b.data.getAsJsonArray("slots").remove(slot);
        return Backend.result(0, "Slot removed successfully", null);
    }

    /**
     * Copies the slots of the week starting on StartTimeOfWeek's day into each of the next
     * RepeatWeekCount weeks. A target week's slots give way, except those with approved
     * appointments; a copy that would overlap one of those is left out.
     */
    private static JsonObject repeatWeek(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        if (!hcpId.equals(Backend.string(body, "hcp_id"))) return Backend.result(2, "You can change only your own schedule", null);
        String count = Backend.string(body, "RepeatWeekCount");
        int weeks = count != null && count.matches("[1-4]") ? Integer.parseInt(count) : 0;
        if (weeks == 0) return Backend.result(2, "Choose 1 to 4 weeks", null);
        ZoneId zone = ZoneId.systemDefault();
        LocalDate first = Instant.ofEpochSecond(body.get("StartTimeOfWeek").getAsLong()).atZone(zone).toLocalDate();
        List<JsonObject> source = week(b, hcpId, first, zone);
        for (int week = 1; week <= weeks; week++) {
            for (JsonObject old : week(b, hcpId, first.plusWeeks(week), zone)) {
                if (approvedIn(b, hcpId, from(old), to(old)) == 0) b.data.getAsJsonArray("slots").remove(old);
            }
            for (JsonObject s : source) {
                long from = Instant.ofEpochSecond(from(s)).atZone(zone).plusWeeks(week).toEpochSecond();
                long to = Instant.ofEpochSecond(to(s)).atZone(zone).plusWeeks(week).toEpochSecond();
                if (overlapping(b, hcpId, from, to).isEmpty()) addSlot(b, hcpId, from, to, Backend.string(s, "DeviceTimezone"));
            }
        }
        return Backend.result(0, "Schedule repeated for " + weeks + " week(s)", null);
    }

    /**
     * Copies one day's slots (scheduleData) to each of the dates (yyyy-MM-dd). Slots already on
     * those times are a conflict (code 3, schedule_conflict) unless OverRide is true, when they
     * are replaced.
     */
    private static JsonObject copyDay(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String hcpId = hcp.get("HCPId").getAsString();
        JsonArray slots = body.getAsJsonArray("scheduleData");
        JsonArray dates = body.getAsJsonArray("dates");
        if (slots == null || slots.size() == 0) return Backend.result(2, "There are no slots to repeat", null);
        if (dates == null || dates.size() == 0) return Backend.result(2, "Select at least one day", null);
        List<JsonObject> copies = new ArrayList<>();
        for (JsonElement e : slots) {
            JsonObject s = e.getAsJsonObject();
            if (!hcpId.equals(Backend.string(s, "HCPId"))) return Backend.result(2, "You can change only your own schedule", null);
            ZoneId zone = ZoneId.of(Backend.string(s, "DeviceTimezone"));
            ZonedDateTime from = Instant.ofEpochSecond(from(s)).atZone(zone);
            long length = to(s) - from(s);
            if (length <= 0) return Backend.result(2, "The end time must be after the start time", null);
            for (JsonElement d : dates) {
                LocalDate day = LocalDate.parse(d.getAsString());
                if (day.isBefore(LocalDate.now(zone))) return Backend.result(2, "A past day cannot be scheduled", null);
                JsonObject copy = new JsonObject();
                copy.addProperty("FromTime", day.atTime(from.toLocalTime()).atZone(zone).toEpochSecond());
                copy.addProperty("ToTime", from(copy) + length);
                copy.addProperty("DeviceTimezone", zone.getId());
                copies.add(copy);
            }
        }
        List<JsonObject> conflicts = new ArrayList<>();
        for (JsonObject copy : copies) conflicts.addAll(overlapping(b, hcpId, from(copy), to(copy)));
        if (!conflicts.isEmpty() && !(body.has("OverRide") && body.get("OverRide").getAsBoolean())) {
            JsonObject data = new JsonObject();
            data.addProperty("schedule_conflict", true);
            return Backend.result(3, "A schedule already exists on a selected day", data);
        }
        for (JsonObject old : conflicts) {
            if (approvedIn(b, hcpId, from(old), to(old)) > 0) return Backend.result(2, "A slot on a selected day has approved appointments", null);
        }
        for (JsonObject old : conflicts) b.data.getAsJsonArray("slots").remove(old);
        for (JsonObject copy : copies) addSlot(b, hcpId, from(copy), to(copy), Backend.string(copy, "DeviceTimezone"));
        return Backend.result(0, "Schedule repeated successfully", null);
    }

    private static long from(JsonObject slot) {
        return slot.get("FromTime").getAsLong();
    }

    private static long to(JsonObject slot) {
        return slot.get("ToTime").getAsLong();
    }

    private static List<JsonObject> ownSlots(Backend b, String hcpId) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("slots")) {
            if (e.getAsJsonObject().get("HCPId").getAsString().equals(hcpId)) own.add(e.getAsJsonObject());
        }
        return own;
    }

    private static JsonObject ownSlot(Backend b, String hcpId, String slotId) {
        for (JsonObject slot : ownSlots(b, hcpId)) {
            if (slot.get("SlotId").getAsString().equals(slotId)) return slot;
        }
        return null;
    }

    /** The HCP's slots starting within the seven days from first. */
    private static List<JsonObject> week(Backend b, String hcpId, LocalDate first, ZoneId zone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject slot : ownSlots(b, hcpId)) {
            if (from(slot) >= first.atStartOfDay(zone).toEpochSecond() && from(slot) < first.plusDays(7).atStartOfDay(zone).toEpochSecond()) found.add(slot);
        }
        return found;
    }

    private static List<JsonObject> overlapping(Backend b, String hcpId, long from, long to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject slot : ownSlots(b, hcpId)) {
            if (from(slot) < to && from < to(slot)) found.add(slot);
        }
        return found;
    }

    private static void addSlot(Backend b, String hcpId, long from, long to, String zone) {
        int id = 0;
        for (JsonElement e : b.data.getAsJsonArray("slots")) id = Math.max(id, e.getAsJsonObject().get("SlotId").getAsInt());
        JsonObject slot = new JsonObject();
        slot.addProperty("SlotId", String.valueOf(id + 1));
        slot.addProperty("HCPId", hcpId);
        slot.addProperty("FromTime", from);
        slot.addProperty("ToTime", to);
        slot.addProperty("DeviceTimezone", zone);
        b.data.getAsJsonArray("slots").add(slot);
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
