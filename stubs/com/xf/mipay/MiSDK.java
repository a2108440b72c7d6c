/*
 * Stand-in for the Xiaomi channel's pay and sign-in module (not in the tree; Xiaomi's services can't be had
 * here), which PaySDK looks up by name: a payment answers unpaid (cancelled), a sign-in not signed in
 * (code 1, cancelled).
 */
package com.xf.mipay;

import android.app.Activity;
import android.content.Context;
import com.xf.paycontrol.ControlApi;
import com.xf.paycontrol.LoginStatus;
import com.xf.paycontrol.PayApi;
import com.xf.paycontrol.PayCallBack;
import com.xf.paycontrol.PayInfo;
import com.xf.paycontrol.PayType;

public class MiSDK implements PayApi, ControlApi {

    @Override
    public void initSDK(Context context, String appId, PayType payType) {
    }

    @Override
    public void sendPayReq(Activity activity, PayInfo payParam, PayCallBack callBack, PayType payType) {
        callBack.onCancel("-2");
    }

    @Override
    public void login(Activity activity, LoginStatus loginBack) {
        loginBack.onLogin(1, "");
    }

    @Override
    public void loginOut(Activity activity) {
    }
}
