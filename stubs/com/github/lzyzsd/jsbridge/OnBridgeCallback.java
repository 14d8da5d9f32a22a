// Stand-in for com.github.lzyzsd.jsbridge.OnBridgeCallback (JsBridge, not served).
package com.github.lzyzsd.jsbridge;

/** Receives the page's answer to a call from native code. */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
