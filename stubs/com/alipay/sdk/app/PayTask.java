/*
 * Stand-in for the Alipay SDK's payment (not served; Alipay's app and servers can't be had here). It never
 * pays: an order string answers resultStatus 6001 (the user left without paying), a missing one 4000 (the
 * payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean ordered = orderInfo != null && !orderInfo.isEmpty();
        Map<String, String> result = new HashMap<>();
        // Only resultStatus is set, so "result" and "memo" read null here, unlike Alipay's answer,
        // which carries them.
        result.put("resultStatus", ordered ? "6001" : "4000");
        return result;
    }
}
