/*
 * Stand-in for the HMS Agent's payment-result signature check (see HMSAgent): the stand-in's payment never
 * answers paid, so no result carries a signature from Huawei, and none is taken as valid.
 */
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.pay.PayResultInfo;

public class PaySignUtil {

    public static boolean checkSign(PayResultInfo payInfo, String pubKey) {
        // Always false in this stub; the HMS Agent checks the signature against pubKey.
        return false;
    }
}
