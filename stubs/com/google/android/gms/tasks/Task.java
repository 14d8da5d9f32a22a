// Part of the ML Kit text recognition stand-in: a task that has already finished.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }
}
