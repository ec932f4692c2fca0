package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: sends nothing anywhere, keeps each event (name and parameters)
 * and each screen it is told about, in memory and in the log.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final List<String> screens = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event: " + name + " " + params);
        eventNames.add(name);
        eventParams.add(params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen: " + screenName + " (" + screenClassOverride + ")");
        screens.add(screenName);
    }
}
