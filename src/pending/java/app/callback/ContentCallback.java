/*
 * Callback taking a non-null content string and a non-null ResultCallback.
 */
package app.callback;

import androidx.annotation.NonNull;

import result.ResultCallback;

public interface ContentCallback {
    void accept(@NonNull String content, @NonNull ResultCallback callback);
}
