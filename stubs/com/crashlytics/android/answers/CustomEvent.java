package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' custom event: only its name is kept.
 */
public class CustomEvent {
    final String name;

    public CustomEvent(String eventName) {
        name = eventName;
    }
}
