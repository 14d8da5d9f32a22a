/*
 * Logs each non-static HTTP exchange once its response has arrived. It derives a path from the
 * request URL, skips paths that look like static files, reads and decodes POST bodies, masks the
 * auth header, and writes the URL, request body, headers and response body through GarriMexLog.
 * Any error while building the log is printed and swallowed, so logging never stops the response
 * from being returned.
 */
package interceptors;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import org.json.JSONObject;

import ru.HttpUrl;
import ru.Interceptor;
import ru.MediaType;
import ru.Request;
import ru.Response;
import tt.HttpUtils;
import ut.Codec;

/**
 * 记录请求与响应日志
 */
public final class LoggingInterceptor implements Interceptor {

    /**
     * 获取路径
     */
    private String extractPath(HttpUrl httpUrl) {
        String host = httpUrl.scheme() + "://" + httpUrl.host();
        String url = httpUrl.toString();
        String path = url.replace(host, "");
        // With a query, the part before "?" is returned with a leading space and no
        // static-resource check; isStaticResource trims that space off later.
        if (path.contains("?")) {
            return " " + path.substring(0, path.indexOf("?"));
        }

        if (!isStaticResource(path)) {
            return path;
        }
        // An empty result tells intercept to skip logging.
        return "";
    }


    /**
     * 根据请求响应状态生成状态图标
     */
    private String buildStatusEmoji(Request request, Response response) {
        // Three markers in fixed order: response success, request is JSON, response is JSON; each
        // is one of two symbols.
        return String.format("%s%s%s",
                HttpUtils.isSuccessful(response) ? "\uD83D\uDE80" : "\u2757",
                HttpUtils.isRequestJson(request) ? "\uD83D\uDE80" : "\u2757",
                HttpUtils.isResponseJson(response) ? "\uD83D\uDE80" : "\u2757");
    }

    /**
     * 判断是静态资源
     */
    private boolean isStaticResource(String path) {
        path = path.trim();
        List<String> blackList = Arrays.asList();
        for (String black : blackList) {
            if (black.contains(path)) {
                return true;
            }
        }

        // The whole trimmed path must end in a listed extension, and the match is case-sensitive:
        // "/img/a.png" matches, "/img/a.PNG" does not.
        String regex = ".*\\.(json|aiml|ini|jpg|jpeg|png|mp4)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(path);
        return matcher.matches();
    }


    /**
     * 拦截处理
     */
    @SuppressLint("DefaultLocale")
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The call proceeds before any logging, so the log always describes a finished exchange.
        Response response = chain.proceed(request);

        try {
            // 获取请求和响应信息
            String path = extractPath(request.url());
            if (TextUtils.isEmpty(path)) {
                return response;
            }

            // Catches query paths that extractPath did not check, e.g. " /a.json?x=1" gives "
            // /a.json", which matches once trimmed.
            if (isStaticResource(path)) {
                return response;
            }

            String requestBody = "";
            if ("POST".equals(request.method())) {
                if (request.body() != null) {
                    MediaType contentType = request.body().contentType();
                    // Skips bodies whose content type, as returned by h(), occurs within the text
                    // "multipart/form-data".
                    if (contentType != null && !"multipart/form-data".contains(contentType.h())) {
                        byte[] bytes = HttpUtils.readBody(request);
                        String rawData = Codec.decode(bytes);
                        JSONObject jsonObject = JsonHelper.getJsonObject(rawData);
                        // When the decoded text yields neither a non-empty JSON object nor a
                        // non-empty array, the raw bytes are logged as a string instead of the
                        // decoded text.
                        if (jsonObject.length() == 0 && JsonHelper.getJsonArray(rawData).length() == 0) {
                            requestBody = new String(bytes);
                        } else {
                            requestBody = rawData;
                        }
                    }
                }
            }

            String responseBody = HttpUtils.readResponseBody(response);

            String title = String.format("%s %s", buildStatusEmoji(request, response), request.url());
            JSONObject headers = JsonHelper.getJsonObject();
            for (int i = 0; i < request.headers().h().size(); i++) {
                String key = request.headers().name(i);
                // 不记录鉴权令牌
                String value = "authentication".equalsIgnoreCase(key) ? "******" : request.d(key);
                JsonHelper.put(headers, key, value);
            }
            GarriMexLog.json(title, requestBody, headers.toString(), responseBody);
        } catch (Exception e) {
            // Any logging failure ends up here, and the response below is still returned.
            e.printStackTrace();
        }
        return response;
    }
}
