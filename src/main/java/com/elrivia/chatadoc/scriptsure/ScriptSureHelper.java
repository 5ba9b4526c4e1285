/*
 * Fetches a session token for the doctor's e-mail from the e-prescribing service and keeps it in a
 * static field that other screens read. fetchSessionToken checks its input and starts a POST whose
 * reply arrives later on GetSessionToken's callbacks, which write the field. Until that reply
 * comes, the field keeps its earlier value; an error, a refusal or an unreadable reply resets it
 * to empty.
 */
package com.elrivia.chatadoc.scriptsure;

import android.content.Context;

import com.elrivia.chatadoc.utils.ApplicationContextProvider;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the doctor's ScriptSure (e-prescribing) session. The prescription web page appends
 * sessionToken to its URL and shows a notice instead while it is empty.
 */
public class ScriptSureHelper {

    /** The current ScriptSure session token, "" while there is none. */
    public static String sessionToken = "";

    /**
     * Asks the ScriptSure service for a session token for the doctor's e-mail and stores it in
     * sessionToken when it arrives. A failed or refused request leaves the token empty.
     */
    public static void fetchSessionToken(String email) {
        Context context = ApplicationContextProvider.getContext();
        // With no application context yet or no e-mail, the token is cleared at once and no
        // request is sent.
        if (context == null || email == null || email.equals("")) {
            sessionToken = "";
            return;
        }
        // The new object passes itself to VolleyPostRequest as the callback, so nothing here needs
        // to keep it.
        new GetSessionToken(context, email);
    }

    /** Posts the e-mail; the reply's data holds sessionToken when success is 0. */
    private static class GetSessionToken implements VolleyInterface {
        VolleyPostRequest mVolleyService;

        GetSessionToken(Context context, String email) {
            mVolleyService = new VolleyPostRequest(this, context);
            try {
                JSONObject mReq = new JSONObject();
                // The request body carries only the e-mail.
                mReq.put("email", email);
                mVolleyService.makePOSTRequest("https://scriptsure.example/api/GetSessionToken", mReq, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            String token = "";
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success value of 0 means the request was accepted; any other value is
                    // treated as a refusal.
                    if (jsonObject.getInt("success") == 0) {
                        // "data" may come as an object or as a JSON string.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        // A missing key gives "", so an accepted reply without a token also leaves
                        // the session empty.
                        token = data.optString("sessionToken", "");
                    } else {
                        // On a refusal only the server's message is logged and token stays "".
                        Utils.printLogs("ScriptSure: " + jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Written on every reply, so a parse error or refusal also wipes a token from an
            // earlier fetch.
            sessionToken = token;
        }

        @Override
        public void notifyError(String error) {
            Utils.printLogs("ScriptSure: " + error);
            // A network or server error also wipes any earlier token.
            sessionToken = "";
        }
    }
}
