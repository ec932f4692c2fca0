/*
 * Keeps one shared FirebaseAnalytics handle and sends each tracked event to Flurry, Crashlytics
 * Answers and Firebase. initialize must run once before getFirebaseInstance, and trackEvent runs
 * it itself from the application instance when needed. Every access to the static handle is
 * guarded by the class lock.
 */
package com.solvotor.pitchgauge;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Centralized place to access analytics.
 */
public final class AnalyticsTrackers {
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Initialize Analytics trackers.
     * @param context Context for the application.
     */
    public static synchronized void initialize(Context context) {
        // A second call throws instead of replacing the handle, so other callers must call this
        // only once.
        if (mFirebaseAnalytics != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Gets the Firebase instance used to log analytics information.
     *
     * @return Firebase instance.
     */
    public static synchronized FirebaseAnalytics getFirebaseInstance() {
        if (mFirebaseAnalytics == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return mFirebaseAnalytics;
    }

    public static void trackEvent(String category, String eventName, String label) {
        // The check and the lazy initialize share the class lock, so two first events at once
        // cannot both initialize and hit the extra-call exception.
        synchronized (AnalyticsTrackers.class) {
            if (mFirebaseAnalytics == null){
                initialize(ApplicationDelegate.getInstance());
            }
        }
        // Flurry and Answers get the raw event name, before the underscore rewrite.
        FlurryAgent.logEvent(eventName);
        Answers.getInstance().logCustom(new CustomEvent(eventName));

        // Firebase gets dashes and spaces replaced by underscores
        if (category != null)
            category = category.replace("-", "_").replace(" ", "_");
        // For example, "Pitch-Start now" becomes "Pitch_Start_now". The rewritten name is used
        // both as the Firebase event name and as the action value.
        if (eventName != null)
            eventName = eventName.replace("-", "_").replace(" ", "_");
        if (label != null)
            label = label.replace("-", "_").replace(" ", "_");

        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", eventName);
        params.putString("label", label);
        getFirebaseInstance().logEvent(eventName, params);
    }
}
