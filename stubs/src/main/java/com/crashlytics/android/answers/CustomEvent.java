// Stand-in for Crashlytics' CustomEvent: only the members this app calls (nothing is recorded).
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
