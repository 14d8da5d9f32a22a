// Stand-in for the AppsFlyer SDK's request listener (never rebuilt).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errCode, String errMsg);
}
