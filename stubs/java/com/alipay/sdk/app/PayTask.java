/* Billing stand-in for the Alipay SDK: not rebuilt; answers unpaid unless a test's own call sets paid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Set only by a test's own call. */
    public static boolean paid = false;
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** "9000" when paid, otherwise "6001" (the user left without paying). */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers at once from paid; the real PayTask runs Alipay's payment screen.
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "unpaid");
        result.put("result", "");
        return result;
    }
}
