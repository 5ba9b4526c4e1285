// Part of the backend stand-in (stubs/backend, see Backend.java): it replaces the app's server here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Sign-in and the HCP's account: contact form, password, logout, profile and picture. */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Backend b) {
        b.json("/mobileaccount/LoginViaUserIdAndPasswordForHCP", body -> login(b, body));
        b.json("/mobileaccount/sentMailByDcotor", body -> mailAdmin(b, body));
        b.json("/mobileaccount/forgetLinkHcp", body -> forgetLink(b, body));
        b.json("/mobilepatient/ChangePassword", body -> changePassword(b, body));
        b.json("/mobileaccount/Logout", body -> logout(b, body));
        b.json("/mobilehcp/GetHcpInformation", body -> hcpInformation(b, body));
        b.json("/mobilehcp/UpdateHCPProfile", body -> updateProfile(b, body));
        b.route("/mobilepatient/UpdatePatientProfileImage", call -> Backend.Reply.json(uploadPicture(b, call.parts())));
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static JsonObject login(Backend b, JsonObject body) {
        String username = Backend.string(body, "Username");
        String password = Backend.string(body, "Password");
        for (JsonElement e : b.data.getAsJsonArray("hcps")) {
            JsonObject hcp = e.getAsJsonObject();
            if (hcp.get("Username").getAsString().equalsIgnoreCase(username)
                    && hcp.get("Password").getAsString().equals(password)) {
                hcp.addProperty("DeviceToken", Backend.string(body, "DeviceToken"));
                JsonObject data = new JsonObject();
                for (String key : new String[]{"UserId", "HCPId", "FirstName", "LastName", "country", "email",
                        "phone", "degree", "npi_no", "LogoutPermissionStatus", "Image", "regId", "rexId"}) {
                    if (hcp.has(key)) data.add(key, hcp.get(key));
                }
                data.addProperty("SessionId", b.newSession(hcp));
                return Backend.result(0, "Login successful", data);
            }
        }
        return Backend.result(1, "Invalid user name or password", null);
    }

    /** Stores the contact form as a mail to the administrators; every field must be filled. */
    private static JsonObject mailAdmin(Backend b, JsonObject body) {
        for (String key : new String[]{"first_name", "last_name", "npiNo", "profession_type", "phone"}) {
            String value = Backend.string(body, key);
            if (value == null || value.trim().isEmpty()) return Backend.result(2, "Please fill in " + key, null);
        }
        if (Backend.string(body, "phone").replaceAll("\\D", "").length() < 10) {
            return Backend.result(3, "Invalid phone number", null);
        }
        b.data.getAsJsonArray("adminMails").add(body);
        return Backend.result(0, "Email sent successfully", null);
    }

    /** This endpoint answers success 1 when the reset link is sent, 0 otherwise. */
    private static JsonObject forgetLink(Backend b, JsonObject body) {
        String email = Backend.string(body, "email");
        for (JsonElement e : b.data.getAsJsonArray("hcps")) {
            JsonObject hcp = e.getAsJsonObject();
            if (email != null && hcp.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                b.data.getAsJsonArray("passwordResetLinks").add(hcp.get("email").getAsString());
                return Backend.result(1, "A link to reset your password has been sent to your email", null);
            }
        }
        return Backend.result(0, "This email is not registered", null);
    }

    /** Success 1 once the new password is stored; 0 for an unknown session or a wrong old password. */
    private static JsonObject changePassword(Backend b, JsonObject body) {
        JsonObject hcp = b.hcpForSession(body);
        if (hcp == null) return Backend.result(0, "Your session has expired. Please login again.", null);
        String newPassword = Backend.string(body, "newPassword");
        if (!hcp.get("Password").getAsString().equals(Backend.string(body, "oldPassword"))) {
            return Backend.result(0, "Current password is incorrect", null);
        }
        if (newPassword == null || newPassword.trim().length() < 6) {
            return Backend.result(0, "The new password must have at least 6 characters", null);
        }
        hcp.addProperty("Password", newPassword);
        return Backend.result(1, "Password changed successfully", null);
    }

    /** Ends the session; an unknown one gets the expired reply, on which the app signs out too. */
    private static JsonObject logout(Backend b, JsonObject body) {
        if (b.hcpForSession(body) == null) return Backend.expired();
        b.data.getAsJsonObject("sessions").remove(Backend.string(body, "SessionId"));
        return Backend.result(0, "Logout successfully", null);
    }

    /** The HCP of the session, or null when hcpId names another one. */
    private static JsonObject ownHcp(JsonObject hcp, String hcpId) {
        return hcp.get("HCPId").getAsString().equals(hcpId) ? hcp : null;
    }

    private static JsonObject hcpInformation(Backend b, JsonObject body) {
        JsonObject session = b.hcpForSession(body);
        if (session == null) return Backend.expired();
        JsonObject hcp = ownHcp(session, Backend.string(body, "hcpId"));
        if (hcp == null) return Backend.result(2, "You can only view your own profile", null);
        JsonObject data = new JsonObject();
        data.add("id", hcp.get("HCPId"));
        data.add("user_id", hcp.get("UserId"));
        data.add("first_name", hcp.get("FirstName"));
        data.add("last_name", hcp.get("LastName"));
        data.add("image", hcp.get("Image"));
        data.add("regId", hcp.get("regId"));
        data.add("rexId", hcp.get("rexId"));
        for (String key : new String[]{"country", "email", "pincode", "phone", "address", "state", "city", "gender",
                "degree", "npi_no", "description", "designation", "hcp_type_id", "speciality", "appointment_fee",
                "appointment_minute", "experience"}) {
            data.add(key, hcp.get(key));
        }
        JsonArray reviews = hcp.getAsJsonArray("reviews");
        double sum = 0;
        for (JsonElement r : reviews) sum += r.getAsJsonObject().get("Rating").getAsDouble();
        data.addProperty("rating", reviews.size() == 0 ? "" : String.valueOf(sum / reviews.size()));
        data.add("review", reviews);
        return Backend.result(0, "HCP information", data);
    }

    /** Saves the HCP and User parts of the profile after checking them. */
    private static JsonObject updateProfile(Backend b, JsonObject body) {
        JsonObject session = b.hcpForSession(body);
        if (session == null) return Backend.expired();
        JsonObject part = body.getAsJsonObject("HCP");
        JsonObject user = body.getAsJsonObject("User");
        JsonObject hcp = ownHcp(session, Backend.string(body, "hcpId"));
        if (hcp == null || part == null || user == null || ownHcp(hcp, Backend.string(part, "id")) == null
                || !hcp.get("UserId").getAsString().equals(Backend.string(part, "user_id"))) {
            return Backend.result(2, "You can only update your own profile", null);
        }
        for (String key : new String[]{"first_name", "last_name", "email"}) {
            if (Backend.string(user, key) == null || Backend.string(user, key).trim().isEmpty()) {
                return Backend.result(2, "Please enter " + key.replace('_', ' '), null);
            }
        }
        if (!EMAIL.matcher(Backend.string(user, "email").trim()).matches()) return Backend.result(2, "Invalid email", null);
        int fee;
        int minute;
        try {
            fee = Integer.parseInt(Backend.string(part, "appointment_fee").trim());
            minute = Integer.parseInt(Backend.string(part, "appointment_minute").trim());
        } catch (RuntimeException e) {
            return Backend.result(2, "Fee and appointment minutes must be numbers", null);
        }
        hcp.addProperty("FirstName", Backend.string(user, "first_name").trim());
        hcp.addProperty("LastName", Backend.string(user, "last_name").trim());
        for (String key : new String[]{"phone", "address", "city", "country", "state", "email", "pincode"}) {
            hcp.addProperty(key, Backend.string(user, key));
        }
        for (String key : new String[]{"degree", "description", "npi_no", "experience"}) {
            hcp.addProperty(key, Backend.string(part, key));
        }
        hcp.addProperty("appointment_fee", fee);
        hcp.addProperty("appointment_minute", minute);
        return Backend.result(0, "Profile updated successfully", null);
    }

    /**
     * The picture is the part named after the user id, which the user_id part holds as a JSON
     * string; it is stored as a new file, which becomes the HCP's Image.
     */
    private static JsonObject uploadPicture(Backend b, Map<String, Multipart.Part> parts) throws Exception {
        Multipart.Part id = parts.get("user_id");
        String userId = id == null ? null : JsonParser.parseString(id.text()).getAsString();
        Multipart.Part file = userId == null ? null : parts.get(userId);
        for (JsonElement e : b.data.getAsJsonArray("hcps")) {
            JsonObject hcp = e.getAsJsonObject();
            if (!hcp.get("UserId").getAsString().equals(userId)) continue;
            if (file == null || ImageIO.read(new ByteArrayInputStream(file.content)) == null) {
                return Backend.result(2, "No picture in the upload", null);
            }
            String name = "hcp_" + userId + "_" + b.media.size() + ".jpg";
            b.media.put("UserUpload/" + name, file.content);
            hcp.addProperty("Image", name);
            JsonObject data = new JsonObject();
            data.addProperty("image", name);
            return Backend.result(0, "Profile picture updated", data);
        }
        return Backend.result(2, "Unknown user", null);
    }
}
