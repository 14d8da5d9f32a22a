// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, never rebuilt): logs the event locally and answers success.
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {}

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, ?> eventValues, AppsFlyerRequestListener listener) {
        Log.d("AppsFlyerLib", "logEvent " + eventName + " " + eventValues);
        if (listener != null) listener.onSuccess();
    }
}
