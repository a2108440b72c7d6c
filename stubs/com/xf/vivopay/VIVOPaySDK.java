/*
 * Stand-in for the vivo channel's pay module (not in the tree; vivo's pay service can't be had here), which
 * PaySDK looks up by name: a payment answers unpaid (cancelled).
 */
package com.xf.vivopay;

import android.app.Activity;
import android.content.Context;
import com.xf.paycontrol.PayApi;
import com.xf.paycontrol.PayCallBack;
import com.xf.paycontrol.PayInfo;
import com.xf.paycontrol.PayType;

public class VIVOPaySDK implements PayApi {

    @Override
    public void initSDK(Context context, String appId, PayType payType) {
    }

    @Override
    public void sendPayReq(Activity activity, PayInfo payParam, PayCallBack callBack, PayType payType) {
        callBack.onCancel("-2");
    }
}
