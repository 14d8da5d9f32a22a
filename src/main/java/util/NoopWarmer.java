/*
 * Offers a warmUp hook that does nothing when called.
 */
package util;

public final class NoopWarmer {

    public static void warmUp() {
        // Intentionally empty
    }
}
