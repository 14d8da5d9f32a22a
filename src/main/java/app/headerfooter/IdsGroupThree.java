/*
 * Holds two int constants as public static fields for other code.
 */
package app.headerfooter;

public final class IdsGroupThree {
    public static final int firstId = 2131493371;
    public static final int secondId = 2131493372;
}
