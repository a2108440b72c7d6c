/*
 * Stand-in for the HMS Agent, Huawei Mobile Services' client wrapper (not served, and HMS itself can't run
 * here). Connecting, the update check and the push-token request answer 0 (done) at once. The Huawei ID
 * sign-in answers not signed in and the payment unpaid: both with -1005, the code the callers read as the
 * user leaving the Huawei screen without a result.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HMSAgent {

    private static final int RESULT_NO_RESULT = -1005;

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(0);
    }

    public static final class Hwid {
        public static void signIn(boolean forceLogin, SignInHandler handler) {
            handler.onResult(RESULT_NO_RESULT, null);
        }
    }

    public static final class Pay {
        public static void pay(PayReq request, PayHandler handler) {
            handler.onResult(RESULT_NO_RESULT, null);
        }
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(0);
        }
    }
}
