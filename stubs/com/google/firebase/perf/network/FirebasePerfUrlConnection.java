// Stand-in for Firebase Performance's FirebasePerfUrlConnection (analytics service, not rebuilt): hands the connection back unmeasured.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
