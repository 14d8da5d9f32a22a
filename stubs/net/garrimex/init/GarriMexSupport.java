// Stand-in for the AIHelp customer-support SDK (renamed net.garrimex in this tree): the support
// service is never rebuilt. It keeps who is signed in and the language, answers its listeners the
// way the SDK does (initialization, login, message count), and holds no support messages, so the
// unread count it reports is always the number it holds: none.
package net.garrimex.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.garrimex.config.LoginConfig;
import net.garrimex.config.enums.PublishCountryOrRegion;
import net.garrimex.event.AsyncEventListener;
import net.garrimex.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

import settings.AuthConfig;
import settings.Config;

public final class GarriMexSupport {
    private static final Map<EventType, AsyncEventListener> listeners = new EnumMap<>(EventType.class);
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static String language = "";
    private static LoginConfig loginConfig;

    private GarriMexSupport() {}

    /**
     * The body is empty, so no region is added, unlike the SDK, which turns on its service for the
     * given region.
     */
    public static void additionalSupportFor(PublishCountryOrRegion region) {
    }

    public static void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        listeners.put(type, listener);
    }

    public static void initialize(Context context, String domain, String appId) {
        initialized = domain != null && !domain.isEmpty() && appId != null && !appId.isEmpty();
        if (initialized) Config.appId = appId;
        dispatch(EventType.INITIALIZATION, json("isSuccess", initialized));
    }

    public static void updateSDKLanguage(String languageCode) {
        language = languageCode == null ? "" : languageCode;
    }

    public static void login(LoginConfig config) {
        if (!initialized || config == null) return;
        loginConfig = config;
        AuthConfig.userId = config.getUserId();
        dispatch(EventType.USER_LOGIN, json("userId", config.getUserId()));
    }

    public static void resetUserInfo() {
        loginConfig = null;
        AuthConfig.userId = "";
    }

    public static void logout() {
        resetUserInfo();
    }

    public static void fetchUnreadMessageCount() {
        if (!initialized || loginConfig == null) return;
        dispatch(EventType.MESSAGE_ARRIVAL, json("msgCount", 0));
    }

    private static String json(String key, Object value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static void dispatch(EventType type, String data) {
        AsyncEventListener listener = listeners.get(type);
        if (listener != null) main.post(() -> listener.onAsyncEventReceived(data, null));
    }
}
