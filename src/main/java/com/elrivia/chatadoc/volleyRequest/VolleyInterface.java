/*
 * Callback pair through which VolleyPostRequest reports a request's outcome, with the error passed
 * as its toString text.
 */
package com.elrivia.chatadoc.volleyRequest;

/**
 * Receives the reply of a VolleyPostRequest on the main thread.
 */
public interface VolleyInterface {

    /** The raw response text. */
    void notifySuccess(String response);

    void notifyError(String error);
}
