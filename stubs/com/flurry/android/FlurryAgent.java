package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flurry's analytics agent: sends nothing anywhere, keeps each event name it is given
 * (in memory and in the log) and logs sessions and page views.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static final List<String> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onStartSession(Context context, String apiKey) {
        onStartSession(context);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void onEvent(String eventName) {
        logEvent(eventName);
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
        events.add(eventName);
    }
}
