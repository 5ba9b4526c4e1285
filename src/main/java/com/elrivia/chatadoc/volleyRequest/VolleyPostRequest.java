/*
 * Builds one Volley string request per call. The constructor makes sure a single process-wide
 * queue exists. makePOSTRequest snapshots the JSON body, labels it as JSON and adds the request to
 * that queue. The response and error lambdas route the outcome to the callback given at
 * construction.
 */
package com.elrivia.chatadoc.volleyRequest;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivia.chatadoc.utils.Utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body and hands the response text to its VolleyInterface. Volley delivers on the
 * main thread, always after makePOSTRequest has returned, so it may be called from any thread.
 * The progress dialog a caller put up is dismissed before either callback runs.
 */
public class VolleyPostRequest {

    /**
     * Shared by every instance and created only once, from the application context, so the queue
     * outlives any single screen.
     */
    private static RequestQueue requestQueue;

    private final VolleyInterface mResultCallback;

    public VolleyPostRequest(VolleyInterface resultCallback, Context context) {
        mResultCallback = resultCallback;
        // Locking on the class keeps two constructors running on different threads from each
        // building a queue.
        synchronized (VolleyPostRequest.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    public void makePOSTRequest(String url, JSONObject body, Context context) {
        // Serialised now, so later changes to the JSONObject don't alter what is sent.
        final byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    Utils.dismissProgressDialog();
                    mResultCallback.notifySuccess(response);
                },
                error -> {
                    Utils.dismissProgressDialog();
                    mResultCallback.notifyError(error.toString());
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return content;
            }
        };
        // A POST changes data on the server, so a timed-out one is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Replies are never taken from Volley's cache; each call reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    public void makePOSTRequestProgress(String url, JSONObject body, Context context) {
        // Sends the same request as makePOSTRequest. No dialog is shown here; the callbacks only
        // dismiss one.
        makePOSTRequest(url, body, context);
    }
}
