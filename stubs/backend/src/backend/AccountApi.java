package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Sign-in and the HCP's account. */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Backend b) {
        b.json("/mobileaccount/LoginViaUserIdAndPasswordForHCP", body -> login(b, body));
    }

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
}
