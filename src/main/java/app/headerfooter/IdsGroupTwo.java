/*
 * Holds four int constants as public static fields for other code to read.
 */
package app.headerfooter;

public final class IdsGroupTwo {
    public static final int firstId = 2131297469;
    public static final int secondId = 2131297507;
    public static final int thirdId = 2131297693;
    public static final int fourthId = 2131297940;
}
