/*
 * Declares one static method whose empty body returns at once and touches no state.
 */
package app.measurement;

public final class MeasurementStubs {
    public static void doNothing() {
    }
}
