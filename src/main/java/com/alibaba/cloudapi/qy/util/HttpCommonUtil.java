/*
 * Builds a query-style string from a flat map, joining entries with "&" in the map's iteration
 * order. Values are form-encoded as UTF-8, keys are appended unchanged, and a null value leaves
 * the bare key with no "=". A null or empty map gives an empty string.
 */
package com.alibaba.cloudapi.qy.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The gateway SDK's HttpCommonUtil in the form the requester calls it (one value per key);
 * the served com.alibaba.cloudapi.sdk.util.HttpCommonUtil takes a list per key.
 */
public class HttpCommonUtil {

    public static String buildParamString(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        if (params == null || params.isEmpty()) {
            return result.toString();
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            if (entry.getValue() != null) {
                try {
                    // Example: entries q="a b" and flag=null, in that order, give "q=a+b&flag",
                    // because URLEncoder turns the space into "+".
                    result.append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this only satisfies the checked
                    // exception.
                    throw new RuntimeException(e);
                }
            }
        }
        return result.toString();
    }
}
