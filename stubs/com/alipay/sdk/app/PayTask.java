// Stand-in for Alipay's PayTask (a billing service that is not rebuilt): an order is unpaid
// ("resultStatus" 6001, cancelled) unless a test's own call sets payments paid ("resultStatus" 9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** A test's own call: payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Returns at once; Alipay's blocks while its pay screen shows.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
