// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): keeps the logged events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) { events.add(name); }
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    public List<String> getLoggedEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }
}
