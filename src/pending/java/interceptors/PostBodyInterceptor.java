/*
 * Encodes POST bodies before they are sent, unless Config disables encoding or the request URL is
 * one of the plain-body URLs in PathConstants. Encoded bodies are re-sent with the object-stream
 * media type from HttpConfig; all other requests pass through untouched.
 */
package interceptors;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.garrimex.core.net.http.config.HttpConfig;

import rt.Config;
import rt.PathConstants;
import ru.Interceptor;
import ru.Request;
import ru.RequestBody;
import ru.Response;
import tt.HttpUtils;
import ut.Codec;

/**
 * 处理body格式
 */
public final class PostBodyInterceptor implements Interceptor {

    /**
     * 排除不需要编码的路径
     */
    private boolean isExcludedPath(String path) {
        List<String> list = Arrays.asList(PathConstants.PLAIN_BODY_URL_1, PathConstants.PLAIN_BODY_URL_2,
                PathConstants.PLAIN_BODY_URL_3, PathConstants.PLAIN_BODY_URL_4, PathConstants.PLAIN_BODY_URL_5);
        // The whole URL string, query included, is compared, so a constant matches only when it
        // equals the full trimmed URL.
        return list.contains(path.trim());
    }

    /**
     * 拦截处理
     */
    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String path = request.url().toString();
        if (isExcludedPath(path)) {
            // 直接返回，不需要编码
            return chain.proceed(request);
        }

        // 只有POST请求，且未关闭编码时
        if (!Config.encodingDisabled && "POST".equals(request.method())) {
            // The encoded bytes replace the original body, and the original content type is
            // replaced by the object-stream type.
            byte[] bytes = Codec.encode(HttpUtils.readBody(request));
            RequestBody newRequestBody = RequestBody.create(HttpConfig.MEDIA_OBJECT_STREAM, bytes);
            return chain.proceed(request.newBuilder().i(newRequestBody).build());
        }

        return chain.proceed(request);
    }
}
