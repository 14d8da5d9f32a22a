// Part of the stand-in for the AIHelp customer-support SDK (renamed net.garrimex in this tree): the
// support app's settings. The stand-in never encodes request bodies, so encoding stays disabled.
package settings;

public final class Config {
    public static String appId = "";
    public static boolean encodingDisabled = true;

    private Config() {}
}
