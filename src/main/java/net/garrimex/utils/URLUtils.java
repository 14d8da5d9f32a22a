/*
 * Parses and rewrites URL query strings. getUrlSplits turns "&amp;" into "&" through
 * getDecodedUrl, then cuts the URL at the first "?" into a base and a query. contains and
 * removeParametersFromUrl then split that query on "&". getQueryMap and getQueryParam turn a query
 * into key/value pairs: each value is encoded at most once by encodeWithoutConflicts and decoded
 * again on lookup. Encoding and decoding swallow exceptions and fall back to the input or to an
 * empty string.
 */
package net.garrimex.utils;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URLUtils {

    /**
     * Returns true when any given parameter equals a whole query segment, key and value together,
     * so url "x?a=1&b" matches "b" and "a=1" but not "a".
     */
    public static boolean contains(String url, String... parameters) {
        if (!TextUtils.isEmpty(url) && parameters != null && parameters.length != 0) {
            String[] splits = getUrlSplits(url);
            String query = splits[1];
            if (!TextUtils.isEmpty(query)) {
                // Splits on "&" only, so "&amp;" separators are already turned into "&" by
                // getUrlSplits.
                String[] queryParams = query.split("&");
                List<String> queries = Arrays.asList(queryParams);
                for (String param : parameters) {
                    if (queries.contains(param)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String decode(String url) {
        // Null or empty input gives "". A malformed escape such as "%zz" makes URLDecoder throw,
        // and the input comes back unchanged.
        if (url != null && !url.isEmpty()) {
            try {
                return URLDecoder.decode(url, "UTF-8");
            } catch (Exception ignored) {
                return url;
            }
        } else {
            return "";
        }
    }

    public static String encode(String url) {
        return encodeWithoutConflicts(url);
    }

    public static String encodeWithoutConflicts(String url) {
        try {
            if (url == null || url.isEmpty()) {
                return "";
            }

            // Encodes only when decoding changes nothing, so text is not encoded twice. "a b"
            // decodes to itself and becomes "a+b", while "a%20b" and "a+b" decode to something
            // different and are returned as they are.
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            if (url.equals(decodedUrl)) {
                url = URLEncoder.encode(url, "UTF-8");
            }
        } catch (Exception ignored) {
        }

        return url;
    }

    public static String getDecodedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("&amp;", "&");
        }
        return url;
    }

    public static Map<String, String> getQueryMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                int index = param.indexOf("=");
                // Needs a non-empty key and value: "=x" and "k=" are skipped. The value is
                // everything after the first "=", so "k=a=b" gives "a=b". A repeated key keeps its
                // last value.
                if (index > 0 && index < param.length() - 1) {
                    String key = param.substring(0, index);
                    String value = param.substring(index + 1);
                    map.put(key, encodeWithoutConflicts(value));
                }
            }
        }
        return map;
    }

    public static String getQueryParam(String url, String queryParam) {
        try {
            // Any exception, such as a malformed URL, ends in "". If URL finds no query, the text
            // between the first and a second "?" is used instead.
            URL urlInstance = new URL(url);
            String query = urlInstance.getQuery();
            if (TextUtils.isEmpty(query)) {
                String[] split = url.split("\\?");
                if (split.length >= 2) {
                    query = split[1];
                }
            }
            String value = getQueryMap(query).get(queryParam);
            if (value != null) {
                // Undoes the encoding that getQueryMap applied, so "a b" comes back as "a b"; a
                // value already encoded in the URL, such as "a%20b", is decoded once.
                return URLDecoder.decode(value, "UTF-8");
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Always returns two elements, [base, query], with query "" when there is no "?". Null or
     * empty input gives ["", ""]. The limit 2 keeps later "?" in the query: "p?a=1?b" gives ["p",
     * "a=1?b"].
     */
    public static String[] getUrlSplits(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                url = getDecodedUrl(url);
                String[] splits = url.split("\\?", 2);
                if (splits.length != 2) {
                    return new String[]{splits[0], ""};
                } else {
                    return splits;
                }
            } catch (Exception ignored) {

            }
        }
        return new String[]{"", ""};
    }

    public static String removeParametersFromUrl(String url, String... parameters) {
        if (!TextUtils.isEmpty(url) && parameters != null && parameters.length != 0) {
            try {
                String[] splits = getUrlSplits(url);
                String base = splits[0];
                String query = splits[1];
                if (!TextUtils.isEmpty(query)) {
                    List<String> parametersToRemove = Arrays.asList(parameters);
                    String[] queryParams = query.split("&");
                    StringBuilder newQuery = new StringBuilder();
                    for (String queryParam : queryParams) {
                        // Only segments that split into exactly two pieces are kept, so "flag",
                        // "k=" and "k=a=b" are dropped along with the listed keys. With
                        // "p?a=1&b=2", removing "a" gives "p?b=2", and removing both keys gives
                        // "p".
                        String[] keyValue = queryParam.split("=");
                        if (keyValue.length == 2 && !parametersToRemove.contains(keyValue[0])) {
                            if (newQuery.length() > 0) {
                                newQuery.append("&");
                            }
                            newQuery.append(queryParam);
                        }
                    }
                    // The "?" is omitted when nothing is left. Any "&amp;" in the input comes back
                    // as "&".
                    url = base + (newQuery.length() > 0 ? "?" + newQuery.toString() : "");
                }
            } catch (Exception ignored) {
            }
        }
        return url;
    }

}
