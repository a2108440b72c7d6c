/*
 * Registers the app with WeChat, sends a payment request built from WxPayParam, and later turns
 * the WeChat response into a PayCallBack call. registerWx stores the app id. sendWxPayReq
 * registers again with that stored id, so registerWx must run first. sendWxPayReq also saves the
 * listener that sendWxPayResult reports to.
 */
package com.xf.awpay.pay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xf.paycontrol.PayCallBack

/**
 * <pre>
 *     desc   : 微信支付
 * </pre>
 */
object WxPayAPI {

    private var callBack: PayCallBack? = null

    private var appId: String = ""

    fun registerWx(mContext: Context, appId: String): IWXAPI {
        this.appId = appId
        Log.e("WxPayAPI", "------registerWx--------->$appId")
        val wxApi = WXAPIFactory.createWXAPI(mContext, null)
        wxApi.registerApp(appId)
        return wxApi
    }

    fun sendWxPayReq(mContext: Context, param: WxPayParam, listener: PayCallBack) {
        this.callBack = listener
        Log.e("WxPayAPI", "------sendWxPayReq--------->")
        // Registration uses the app id saved by the last registerWx call, not param.appId.
        // param.appId only goes into the request itself.
        val wxApi = registerWx(mContext, appId)
        // 将该app注册到微信
        val req = PayReq()
        req.appId = param.appId
        req.partnerId = param.partnerId // 商户号
        req.prepayId = param.prepayId // 预支付订单号
        req.packageValue = param.packageValue
        req.nonceStr = param.nonceStr // 随机字符串
        req.timeStamp = param.timeStamp // 时间戳

        req.sign = param.sign // 签名

        wxApi.sendReq(req)
    }

    fun sendWxPayResult(baseResp: BaseResp?, mContext: Activity) {
        Log.e("WxPayAPI", "------sendWxPayResult--------->")
        // The activity is finished before any check, so it closes even when no listener is set. An
        // errCode of 0 calls onSuccess, -2 calls onCancel, and any other value or a null baseResp
        // calls onFail.
        mContext.finish()
        if (null == callBack) {
            return
        }
        val errCode = baseResp?.errCode
        if (errCode == 0) {
            callBack?.onSuccess(AWConstants.PAY_SUCCESS)
        } else if (errCode == -2) {
            callBack?.onCancel(AWConstants.PAY_CANCLE)
        } else {
            callBack?.onFail(AWConstants.PAY_FAILURE)
        }
    }
}
