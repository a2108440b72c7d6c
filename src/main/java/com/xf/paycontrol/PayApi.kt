/*
 * Declares SDK setup with an app id and payment requests; both pick their provider by PayType.
 */
package com.xf.paycontrol

import android.app.Activity
import android.content.Context

/**
 * 支付接口
 */
interface PayApi {
     fun sendPayReq(mContext: Activity, payParam: PayInfo, callBack: PayCallBack,payType : PayType)
     fun initSDK(mContext : Context,appId:String,payType : PayType,)
}
