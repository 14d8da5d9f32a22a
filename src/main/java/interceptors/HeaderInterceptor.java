/*
 * Adds headers to every request passing through this OkHttp interceptor, then sends the rebuilt
 * request on: an encoding marker unless Config disables encoding, a bearer token and its marker
 * when AuthConfig holds a non-empty token, and fixed SDK version and app id headers.
 */
package interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import settings.AuthConfig;
import settings.Config;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理自定义HEADER参数
 */
public final class HeaderInterceptor implements Interceptor {

    /**
     * 拦截处理
     */
    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        if (!Config.encodingDisabled) {
            // 标记启用了编码
            builder.addHeader("X-EV", "1.0");
        }

        if (!TextUtils.isEmpty(AuthConfig.token)) {
            builder.addHeader("authentication", String.format("Bearer %s", AuthConfig.token));
            builder.addHeader("X-AV", "1.0");
        }
        // addHeader appends, so a same-named header already on the request is kept alongside
        // these.
        builder.addHeader("sdkversion", "5.3.12")
                .addHeader("appId", Config.appId);

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
