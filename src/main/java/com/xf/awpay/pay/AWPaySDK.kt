/*
 * Routes PayApi calls to a backend chosen by PayType: WXPAY goes to WxPayAPI and any other type
 * goes to AliPayAPI. Call initSDK with WXPAY before a WeChat payment so that WxPayAPI stores the
 * app id that sendWxPayReq reuses.
 */
package com.xf.awpay.pay

import android.app.Activity
import android.content.Context
import com.xf.paycontrol.PayApi
import com.xf.paycontrol.PayCallBack
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PayType

class AWPaySDK : PayApi {

    override fun initSDK(mContext: Context, appId: String, payType: PayType) {
        if (payType == PayType.WXPAY) {
            WxPayAPI.registerWx(mContext, appId)
        }
    }

    override fun sendPayReq(mContext: Activity, payParam: PayInfo, callBack: PayCallBack, payType: PayType) {

        // Only the WeChat path copies the PayInfo fields into a WxPayParam. The Alipay path passes
        // only orderInfo.
        if (payType == PayType.WXPAY) {
            val wxPayParam = WxPayParam(
                    payParam.appId,
                    payParam.partnerId,
                    payParam.prepayId,
                    payParam.packageValue,
                    payParam.nonceStr,
                    payParam.timeStamp,
                    payParam.sign
            )
            WxPayAPI.sendWxPayReq(mContext, wxPayParam, callBack)
        } else {
            AliPayAPI.sendAliPayReq(mContext, payParam.orderInfo, callBack)
        }
    }
}
