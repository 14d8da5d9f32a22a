/*
 * Holds four int constants as public static fields for other code to read.
 */
package app.headerfooter;

public final class IdsGroupOne {
    public static final int firstId = 2131100520;
    public static final int secondId = 2131100521;
    public static final int thirdId = 2131100522;
    public static final int fourthId = 2131100523;
}
