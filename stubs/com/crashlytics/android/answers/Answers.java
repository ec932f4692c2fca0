package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Crashlytics Answers: sends nothing anywhere, keeps the name of each custom event it
 * is given (in memory and in the log).
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public final List<String> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event.name);
        events.add(event.name);
    }
}
