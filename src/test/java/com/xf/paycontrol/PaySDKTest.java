/*
 * Sends an Alipay and a WeChat payment through PaySDK from a Robolectric activity and checks what
 * reaches the PayCallBack, which logs each answer as its kind and code. The Alipay answer can come
 * later, so that test polls for it. The WeChat answer comes only when WXPayEntryActivity is
 * created with the intent that MMessageActV2 sends, and that activity must hand the cancel to the
 * same callback and finish.
 */
package com.xf.paycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.jallevo.app.qqk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alipay and WeChat payments through the module PaySDK finds: the unpaid answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class PaySDKTest {

    private final List<String> answers = new ArrayList<>();

    private final PayCallBack callBack = new PayCallBack() {
        public void onSuccess(String code) { answers.add("success " + code); }
        public void onFail(String code) { answers.add("fail " + code); }
        public void onCancel(String code) { answers.add("cancel " + code); }
    };

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void alipayOrderAnswersCancelled() throws InterruptedException {
        // Only the order string, the eighth argument, is set for Alipay; every other field is
        // null.
        PayInfo order = new PayInfo(null, null, null, null, null, null, null, "app_id=1&biz_content=order-7",
                null, null, null, null, null, null);
        PaySDK.INSTANCE.newInstance().sendPayReq(activity, order, callBack, PayType.ALIPAY);
        // At most 500 rounds of a 10 ms sleep and a drain of the main looper, about five seconds,
        // so answers posted to the main thread get run.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("cancel -2"), answers);
    }

    @Test
    public void weChatCancelledPaymentComesBackThroughWXPayEntryActivity() {
        PayInfo request = new PayInfo("wx-app", "partner-1", "prepay-1", "Sign=WXPay", "nonce", "1700000000", "sign",
                null, null, null, null, null, null, null);
        PaySDK.INSTANCE.newInstance().sendPayReq(activity, request, callBack, PayType.WXPAY);
        // Sending the WeChat request gives no answer by itself.
        assertTrue(answers.isEmpty());

        // WeChat hands back the result: the user left without paying.
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.prepayId = "prepay-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        // Robolectric only records started activities; the intent is taken here and the entry
        // activity is built from it below.
        Intent fromWeChat = shadowOf(activity).getNextStartedActivity();

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).create().get();
        assertEquals(List.of("cancel -2"), answers);
        assertTrue(entry.isFinishing());
    }
}
