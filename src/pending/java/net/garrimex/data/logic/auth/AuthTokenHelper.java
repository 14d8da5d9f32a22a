/*
 * Obtains and caches a login token, either straight from the login endpoint or, in enterprise
 * mode, by first dispatching ENTERPRISE_AUTH and then sending the token passed back through
 * onAuthReady to the same endpoint. login() reuses the token cached in SpUtil while it has not
 * expired and otherwise fetches a new one. A successful fetch stores the token and expiry, sets
 * AuthConfig.token and reports code 1. Failures go to RetryHandler, which calls back onRetry to
 * fetch again and onRetryComplete to report code -2, and the refresh handler's onRefreshToken
 * reruns login. One lazily created instance holds the in-flight request.
 */
package net.garrimex.data.logic.auth;

import android.text.TextUtils;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.crash.logger.GarriMexCrashLogger;
import net.garrimex.data.event.AuthTokenReadyEvent;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.SpUtil;

import org.json.JSONObject;

import network.NetCall;

import retry.CoroutineIntrinsics;
import retry.RetryHandler;

import codec.Codec;

import time.Clock;

import settings.AuthConfig;
import settings.Config;
import settings.PathConstants;

public class AuthTokenHelper extends CoroutineIntrinsics implements RefreshTokenHandler.IOnRefreshTokenListener {

    private static AuthTokenHelper sInstance;
    /**
     * Built with this instance as its listener, so the retry decisions arrive back here through
     * onRetry and onRetryComplete.
     */
    private final RetryHandler retryHandler = new RetryHandler(AuthTokenHelper.this, 10);
    private final RefreshTokenHandler refreshTokenHandler = RefreshTokenHandler.getInstance();
    private NetCall lastRequest;
    public boolean requireCallback;

    private AuthTokenHelper() {
        refreshTokenHandler.setOnTokenRefreshHandler(this);
    }

    private static String getCachedToken() {
        return SpUtil.getInstance().getString(spk("sp_token"));
    }

    private static String getDeviceKey() {
        // The key is the hex MD5 of "deviceId=<id>&appId=<appId>", so it depends on the device and
        // the app but not on the user.
        return Codec.toHex(Codec.md5(String.format("deviceId=%s&appId=%s", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()), Config.appId).getBytes()));
    }

    public static AuthTokenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AuthTokenHelper();
        }

        return sInstance;
    }

    private static JSONObject getRequestParams(String token) {
        JSONObject json = JsonHelper.getJsonObject();
        JsonHelper.put(json, "appId", Config.appId);
        JsonHelper.put(json, "deviceKey", getDeviceKey());
        JsonHelper.put(json, "userId", AuthConfig.userId);
        JsonHelper.put(json, "serverToken", token);

        return json;
    }

    private static boolean isEnterpriseAuth() {
        // Both the config switch and a registered ENTERPRISE_AUTH listener are needed. Without a
        // listener the plain server flow runs, and storage keys use the garrimex prefix.
        return AuthConfig.enterpriseEnabled && Dispatcher.getInstance().hasListener(EventType.ENTERPRISE_AUTH);
    }

    public static boolean isTokenAvailable() {
        long expire = SpUtil.getInstance().getLong(spk("sp_expire_at"), 0L);

        // The expiry defaults to 0 when nothing is stored, which makes the token unavailable. A
        // stored expiresAt is compared directly with Clock.now().
        return !TextUtils.isEmpty(AuthTokenHelper.getCachedToken()) && Clock.now() < expire;
    }

    private void onLoginResultCallback(int code, String message) {
        // Only code 1 posts AuthTokenReadyEvent, so a final failure with -2 is reported only
        // through the USER_LOGIN dispatch below.
        if (code == 1)
        {
            EventBus.getDefault().post(new AuthTokenReadyEvent());
        }

        // The dispatch happens at most once per setRequireCallback(true). If no USER_LOGIN
        // listener is registered, the flag stays set and the next result is dispatched instead.
        if (this.requireCallback && Dispatcher.getInstance().hasListener(EventType.USER_LOGIN)) {
            Dispatcher.getInstance().dispatch(EventType.USER_LOGIN, code, message);
            this.requireCallback = false;
        }
    }

    private static String spk(String key) {
        // Keys are scoped by auth mode and userId, so switching user or enabling enterprise auth
        // reads a separate token and expiry; e.g. "garrimex_sp_token_" followed by the userId.
        return String.format("%s_%s_%s", isEnterpriseAuth() ? "auth" : "garrimex", key, AuthConfig.userId);
    }

    public void fetchToken() {
        // The enterprise branch makes no request itself. The server call happens only when
        // onAuthReady is invoked with the enterprise token.
        if (isEnterpriseAuth()) {
            fetchTokenFromEnterprise();
        } else {
            fetchTokenFromServer("");
        }
    }

    public void fetchTokenFromEnterprise() {
        Dispatcher.getInstance().dispatch(EventType.ENTERPRISE_AUTH);
    }

    public void fetchTokenFromServer(String enterToken) {
        // Cancels the previous call before a new one starts, since fetchTokenFromServer can be
        // reached again from a retry or a refresh while a request is still running.
        if (lastRequest != null) {
            lastRequest.cancel();
        }

        String finalEnterToken = enterToken;
        lastRequest = GarriMexRequest.getInstance().requestPostByJson(
                PathConstants.loginPath,
                getRequestParams(finalEnterToken),
                new ReqCallback<String>() {
                    @Override
                    public void onFailure(String name, int code, String message) {
                        // The retry handler decides between fetching again through onRetry and
                        // giving up through onRetryComplete.
                        AuthTokenHelper.this.retryHandler.handleFailure(code, message);

                        GarriMexCrashLogger.warn(message, new UnknownError(getRequestParams(finalEnterToken).toString()));
                    }

                    @Override
                    public void onReqSuccess(String data) {
                        AuthTokenHelper.this.retryHandler.reset();

                        JSONObject json = JsonHelper.getJsonObject(data);
                        String token = JsonHelper.optString(json, "userToken");
                        // A missing expiresAt is stored as 0, which isTokenAvailable treats as
                        // expired, so the next login fetches again.
                        long expire = json.optLong("expiresAt", 0L);

                        SpUtil.getInstance().put(spk("sp_token"), token);
                        SpUtil.getInstance().put(spk("sp_expire_at"), expire);

                        AuthConfig.token = token;
                        onLoginResultCallback(1, "Success");
                    }
                }
        );
    }

    public void login() {
        // The refresh handler is started on every login, and its onRefreshToken callback calls
        // this method again.
        this.refreshTokenHandler.start();

        if (isTokenAvailable()) {
            AuthConfig.token = getCachedToken();
            onLoginResultCallback(1, "Success");
        } else {
            fetchToken();
        }
    }

    public void logout() {
        if (lastRequest != null) {
            lastRequest.cancel();
        }
        // Clears the shared auth config and stops refreshing. The token and expiry entries under
        // the spk keys are not removed here.
        AuthConfig.clear(GarriMexContext.getInstance().getContext());
        this.refreshTokenHandler.stop();
    }

    public void onAuthReady(String enterToken) {
        TextUtils.isEmpty(enterToken);

        fetchTokenFromServer(enterToken);
    }

    @Override
    public void onRefreshToken() {
        login();
    }

    @Override
    public void onRetry() {
        fetchToken();
    }

    @Override
    public void onRetryComplete(int code, String message) {
        GarriMexCrashLogger.warn("auth-token retry complete", new UnknownError(message));
        onLoginResultCallback(-2, message);
    }

    public void prepare() {
    }

    public void setRequireCallback(boolean requireCallback) {
        this.requireCallback = requireCallback;
    }

}
