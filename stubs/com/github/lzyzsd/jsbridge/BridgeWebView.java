// Stand-in for com.github.lzyzsd.jsbridge.BridgeWebView (JsBridge, not served): a WebView that calls
// page handlers through window.WebViewJavascriptBridge and receives their answers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, OnBridgeCallback> callbacks = new HashMap<>();
    private Gson gson = new Gson();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public Map<String, OnBridgeCallback> getCallbacks() {
        return callbacks;
    }

    /** Calls the page handler handlerName with data; its answer comes back through callback. */
    public void callHandler(String handlerName, String data, OnBridgeCallback callback) {
        Map<String, String> message = new HashMap<>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        if (callback != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
            callbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);
        }
        evaluateJavascript("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + gson.toJson(gson.toJson(message)) + ");", null);
    }

    /** The object the page calls: send() for its requests, response() for answers to callHandler. */
    public abstract static class BaseJavascriptInterface {
        private final Map<String, OnBridgeCallback> callbacks;

        public BaseJavascriptInterface(Map<String, OnBridgeCallback> callbacks) {
            this.callbacks = callbacks;
        }

        @JavascriptInterface
        public String send(String data, String callbackId) {
            return send(data);
        }

        @JavascriptInterface
        public void response(String data, String responseId) {
            OnBridgeCallback callback = callbacks == null ? null : callbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(data);
            }
        }

        public abstract String send(String data);
    }
}
