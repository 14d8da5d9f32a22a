// Stand-in for Firebase Performance's Trace (not served): measures the time between start and stop and logs it.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startMs = -1;
    private long durationMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMs < 0) return;
        durationMs = SystemClock.elapsedRealtime() - startMs;
        Log.d("FirebasePerformance", "trace " + name + " " + durationMs + "ms " + attributes);
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }

    public long getDurationMs() {
        return durationMs;
    }
}
