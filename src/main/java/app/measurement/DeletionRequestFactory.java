/*
 * Creates a new DeletionRequest.Builder on every call, leaving all configuration to the caller.
 */
package app.measurement;

import android.adservices.measurement.DeletionRequest;

public final class DeletionRequestFactory {
    public static DeletionRequest.Builder createBuilder() {
        return new DeletionRequest.Builder();
    }
}
