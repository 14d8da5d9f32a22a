// Stand-in for com.geetest.captcha.GTCaptcha4Client (geetest captcha, a service not rebuilt): no captcha is shown; the user passes it and gets a fresh lot to validate at the backend.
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
    private String captchaId = "";

    private GTCaptcha4Client() {
    }

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client();
    }

    public GTCaptcha4Client init(String captchaId, GTCaptcha4Config config) {
        this.captchaId = captchaId == null ? "" : captchaId;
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

    /** The user passes the (absent) captcha: the success listener gets the lot's fields as geetest sends them. */
    public GTCaptcha4Client verifyWithCaptcha() {
        if (successListener != null) {
            String lot = java.util.UUID.randomUUID().toString().replace("-", "");
            successListener.onSuccess(true, "{\"captcha_id\":\"" + captchaId + "\",\"lot_number\":\"" + lot
                    + "\",\"pass_token\":\"" + java.util.UUID.randomUUID() + "\",\"gen_time\":\""
                    + System.currentTimeMillis() / 1000 + "\",\"captcha_output\":\"" + lot.substring(0, 16) + "\"}");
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
