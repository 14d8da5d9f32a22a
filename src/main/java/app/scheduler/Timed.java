/*
 * Pairs a value with a time and its TimeUnit in final fields, compared by all three.
 */
package app.scheduler;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

/**
 * Timestamped wrapper for a value.
 *
 */
public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    /**
     * unit must be non-null or a NullPointerException with message "unit is null" is thrown; value
     * may be null.
     */
    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Timed) {
            Timed<?> other = (Timed<?>) o;
            return ObjectHelper.equals(value, other.value)
                    && time == other.time
                    && ObjectHelper.equals(unit, other.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null value contributes 0, matching the null-safe equals.
        int h = value != null ? value.hashCode() : 0;
        long time = this.time;
        h = h * 31 + (int) (time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
