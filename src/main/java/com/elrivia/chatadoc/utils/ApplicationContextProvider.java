/*
 * Registered as the Application, it publishes the application context in a static field once
 * onCreate runs, starts Firebase and counts started activities to keep a foreground flag. Until
 * onCreate runs, getContext returns null, so code that may run earlier must check for it.
 */
package com.elrivia.chatadoc.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

/**
 * The Application: gives code without a context the application's, tracks whether a screen of
 * the app is in the foreground, and starts Firebase from the project's string resources.
 */
public class ApplicationContextProvider extends Application implements Application.ActivityLifecycleCallbacks {

    /** true while at least one activity of the app is started. */
    public static boolean IS_APP_IN_FOREGROUND = false;

    /**
     * Set once in onCreate and never cleared; the application context lives as long as the
     * process.
     */
    private static Context sContext;
    private int startedActivities;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start and stop calls pair up per activity; when one screen opens another, the new one
        // starts before the old one stops, so the count stays above 0 and the flag stays true
        // across the switch.
        startedActivities++;
        IS_APP_IN_FOREGROUND = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Only the last stop, taking the count to 0, clears the flag.
        IS_APP_IN_FOREGROUND = startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
