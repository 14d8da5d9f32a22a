/*
 * Offers an initialize hook that does nothing when called.
 */
package util;

public final class NoopInitializer {

    public static void initialize() {
        // Intentionally empty
    }
}
