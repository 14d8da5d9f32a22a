// Stand-in for com.geetest.captcha.GTCaptcha4Client (geetest captcha, a service not rebuilt): no captcha can be shown, so every verification ends cancelled.
package com.geetest.captcha;

import android.content.Context;
import android.content.res.Configuration;

public class GTCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean result, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    private OnSuccessListener successListener;
    private OnFailureListener failureListener;

    private GTCaptcha4Client() {
    }

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client();
    }

    public GTCaptcha4Client init(String captchaId, GTCaptcha4Config config) {
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        return this;
    }

    /** The user closes the (absent) captcha: the failure listener hears "cancelled". */
    public GTCaptcha4Client verifyWithCaptcha() {
        if (failureListener != null) {
            failureListener.onFailure("{\"code\":\"-14460\",\"msg\":\"cancelled\"}");
        }
        return this;
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        successListener = null;
        failureListener = null;
    }
}
