package com.elrivia.chatadoc.services;

import android.app.IntentService;
import android.content.Intent;

import com.elrivia.chatadoc.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The worker runs on a background thread and only writes a log line.
 */
public class UpdateTokenService extends IntentService {

    /**
     * The constructor must be explicitly defined,
     * and should call the IntentService(String)
     * constructor with a unique name
     */
    private static final String TAG = "UpdateTokenService";

    public UpdateTokenService() {
        super(TAG);
    }

    /**
     * onHandleIntent(Intent) is the core of an
     * IntentService. It is triggered when a requested
     * task is ready to be executed
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Utils.printLogs("FCM onHandleIntent");

        // 6 + TAG concatenates to the text "6UpdateTokenServiceonCreate".
        FirebaseCrashlytics.getInstance().log( 6 + TAG + "onCreate");

    }


}
