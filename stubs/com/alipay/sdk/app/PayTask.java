// Stand-in for the Alipay app-payment SDK (com.alipay.sdk.app.PayTask): a payment service that is
// never rebuilt. With no Alipay service here every payment ends unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and isShowPayLoading are ignored; no order is ever sent.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay service unavailable");
        result.put("result", "");
        return result;
    }
}
