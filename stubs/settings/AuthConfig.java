// Part of the stand-in for the AIHelp customer-support SDK (renamed net.garrimex in this tree): the
// signed-in support user.
package settings;

public final class AuthConfig {
    public static String userId = "";
    public static String token = "";

    private AuthConfig() {}
}
