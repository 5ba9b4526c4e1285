// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * The incoming-call steps of the HCP's side: ringing, busy, accepted, and "on another call". Each
 * call is kept in "callSessions" by AppointmentId, with its State (Calling, Ringing, Busy,
 * Accepted, Missed) and the IdLog the push carried.
 */
final class CallServiceApi {
    private CallServiceApi() {
    }

    static void register(Backend b) {
        b.json("/mobilecall/RingStarted", body -> step(b, body, "Ringing", "Ringing", "Calling"));
        b.json("/mobilecall/MakeStatusBusy", body -> step(b, body, "Busy", "The caller has been told you are busy", "Calling", "Ringing"));
        b.json("/mobilecall/CallAccepted", body -> step(b, body, "Accepted", "Call accepted", "Calling", "Ringing"));
        b.json("/mobilecall/IAmOnOtherCall", body -> step(b, body, "Missed", "The caller has been told you are on another call", "Calling", "Ringing"));
    }

    /** Moves the appointment's call to state, if the HCP owns the appointment and the call is in one of from. */
    private static JsonObject step(Backend b, JsonObject body, String state, String message, String... from) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.expired();
        String id = Backend.string(body, "AppointmentId");
        JsonObject appointment = b.appointment(hcp, id);
        if (appointment == null) return Backend.result(2, "No such appointment", null);
        JsonObject call = b.data.getAsJsonObject("callSessions").getAsJsonObject(id);
        if (call == null || !Arrays.asList(from).contains(call.get("State").getAsString())) {
            return Backend.result(3, "This call has already ended", null);
        }
        if (body.has("IdLog") && !call.get("IdLog").getAsString().equals(Backend.string(body, "IdLog"))) {
            return Backend.result(2, "Unknown call log", null);
        }
        call.addProperty("State", state);
        JsonObject data = new JsonObject();
        data.addProperty("patient_id", appointment.get("PatientId").getAsString());
        return Backend.result(0, message, data);
    }
}
