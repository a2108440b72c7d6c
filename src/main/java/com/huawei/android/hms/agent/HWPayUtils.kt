/*
 * Turns server-supplied order parameters into a payment request, hands it to the HMS agent and
 * reacts to the result. payHw builds the request through createPayReq. Its callback either checks
 * the result signature against the embedded public key or asks the server for the order state
 * through getOrderInfo. Each success path ends in startToSuccess.
 */
package com.huawei.android.hms.agent

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.huawei.android.hms.agent.pay.PaySignUtil
import com.huawei.android.hms.agent.pay.handler.PayHandler
import com.huawei.hms.support.api.entity.pay.PayReq
import com.huawei.hms.support.api.pay.PayResultInfo
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.HWResponse
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.user.UserManager

/**
 * 华为支付工具类
 */
object HWPayUtils {
    /**
     * Public key passed to PaySignUtil.checkSign to verify the signature on a returned payment
     * result.
     */
    private const val PUBKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoKe0wcFZ2KF8rXZ/HpjQtiBsHheZTjRLcs9Bi0DcnZo2FGy4DV7JxAqOUOq8o+dInb0bFPAuVfeJxoJ9WfXJVZMswejxAAMsFceWX0gUbpKZjw5YtiIlR5d0Q+SW1zTx9PhaWYLF60KX9uMYRIpyHapJ+6nDte5PGycAUZ7xG6Hf0DUfMnERqX2DmhaotWVSIhU0qHcESXnAtUeS4yR+bt7H/v8wLY49WvZIRQZ6udsbNcMLCNI+uUF4CL3DPaSGc8Xp7xeRS0VNMasSOblk4NLRvFFilAkEcUWSsfyU95UM6ruPO22deaVGQlR02qudy9y4zISiMYZZ0KqgEDbSowIDAQAB"

    /**
     * 由服务端返回的参数创建华为支付请求
     */
    private fun createPayReq(response: HWResponse): PayReq {
        val payReq = PayReq()
        payReq.productName = response.productName
        payReq.productDesc = response.productDesc
        payReq.merchantId = response.merchantId//商户id
        payReq.applicationID = response.applicationID//应用id
        payReq.amount = response.amount//支付金额
        payReq.requestId = response.requestId//请求id
        // sdkChannel and serviceCatalog are fixed here; every other field, including the
        // signature, is copied unchanged from the server response.
        payReq.sdkChannel = 1 //渠道
        payReq.country = response.country
        payReq.currency = response.currency
        payReq.merchantName = response.merchantName//商户名称

        payReq.serviceCatalog = "X5"

        payReq.sign = response.sign//sign签名信息

        return payReq
    }

    /**
     * 华为支付
     */
    fun payHw(mContext: Activity, response: HWResponse, orderCode: String) {
        // 构造支付请求对象
        val payReq = createPayReq(response)
        // 发起华为支付
        HMSAgent.Pay.pay(payReq, object : PayHandler {
            // Only code 0 with a non-null result and the three codes listed below are handled; any
            // other code, or code 0 with a null result, leads to no action in this callback.
            override fun onResult(retCode: Int, payInfo: PayResultInfo?) {
                Log.e("HWPayUtils", "-------code------->" + retCode + "------>" + payInfo)
                if (retCode == 0 && payInfo != null) {
                    // 用公钥校验支付结果的签名
                    val checkSign = PaySignUtil.checkSign(payInfo, PUBKEY)
                    // A failed local check does not count as a failed payment; the server's record
                    // for orderCode decides between the retry toast and the success path.
                    if (checkSign) {
                        //验签成功，跳转成功界面
                        startToSuccess(mContext)
                    } else {
                        // 验签失败时向服务端查询订单状态
                        ApiClient.AppApi.getOrderInfo(orderCode, UserManager.userId()) { info ->
                            if (info.isFailed()) {
                                AppUtils.showToast("支付失败,请重试", mContext)
                            } else {
                                startToSuccess(mContext)
                            }
                        }
                    }
                } else if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
                    // 这些返回码下向服务端查询订单状态
                    ApiClient.AppApi.getOrderInfo(orderCode, UserManager.userId()
                    ) { info -> if (info.isFailed()) {
                        // For these codes the client result is not used at all; the server order
                        // lookup decides, as in the failed-signature branch.
                        AppUtils.showToast("支付失败,请重试", mContext)
                    } else {
                        startToSuccess(mContext)
                    }
                    }
                }

            }
        })
    }

    /**
     * 成功界面跳转
     */
    private fun startToSuccess(activity: Activity) {
        // When getPayFinish() returns 0, OrderListActivity is opened; any other value shows a
        // success toast and opens nothing.
        if (UserManager.getPayFinish() == 0) {
            Log.e("HWPayUtils", "-------------->订单列表")
            activity.startActivity(Intent(activity, OrderListActivity::class.java))
        } else {
            AppUtils.showToast("支付成功", activity)
        }
        // The caller is finished in both branches unless it is itself an OrderListActivity, so a
        // payment started from the order list keeps that screen.
        if (activity !is OrderListActivity) {
            activity.finish()
        }
    }
}
