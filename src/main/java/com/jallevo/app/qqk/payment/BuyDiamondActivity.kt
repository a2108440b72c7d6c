/*
 * Shows a list of diamond products loaded from the server and, when one is tapped, creates an
 * order and sends it down a payment route chosen by AppUtils.getChannel() and the package name.
 * The adapter's click lambda is the entry point. For channel "5" in package com.jallevo.app.qqk it
 * first runs loginForMi, and buys only after a login that reports code 0. buyDiamonds then calls
 * createOrder, and its success callback branches into payHw, payVivo with PaySDK, payMi with
 * PaySDK, or PaymentListDialogFragment. Each server failure callback along the way shows a toast
 * with the returned message.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.DiamondListResponse
import com.jallevo.app.qqk.user.UserManager
import com.xf.paycontrol.LoginStatus
import com.xf.paycontrol.PayCallBack
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType
import kotlinx.android.synthetic.main.activity_buy_diamond.*

class BuyDiamondActivity : BaseActivity() {

    // The lambda receives the tapped DiamondListResponse. The login step applies only to that one
    // channel and package pairing; every other case buys at once.
    private val buyDiamondAdapter = BuyDiamondAdapter(this) {
        if (AppUtils.getChannel() == "5" && packageName == "com.jallevo.app.qqk") {
            loginForMi {
                buyDiamonds(it)
            }
        } else {
            buyDiamonds(it)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_diamond)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_buy_diamond)
        buy_list.layoutManager = LinearLayoutManager(this)
        buy_list.adapter = buyDiamondAdapter

        // The adapter is attached before this request, and updateAdapter fills it when
        // loadDiamondList calls back. No failure callback is passed here.
        ApiClient.AppApi.loadDiamondList {
            buyDiamondAdapter.updateAdapter(it)
        }
    }


    // Creates a server order for bean.productId and the current user, passing six empty strings
    // for the remaining arguments, then routes the returned orderId to payment. The channel is
    // read again here, so channel "1" goes to payHw and HWPayUtils whatever the package.
    private fun buyDiamonds(bean: DiamondListResponse) {
        ApiClient.AppApi.createOrder(bean.productId,
                UserManager.userId(),
                "", "", "", "", "", "", { response ->
            setResult(RESULT_OK)
            // setResult(RESULT_OK) runs as soon as the order exists, before any payment result
            // arrives, so the caller receives OK whatever happens in the payment step.
            if (AppUtils.getChannel() == "1") {
                ApiClient.AppApi.payHw(response.orderId, { hwResponse ->
                    HWPayUtils.payHw(this, hwResponse, response.orderId)

                }, { _, msg ->
                    AppUtils.showToast(msg, this)
                })
            } else if (AppUtils.getChannel() == "3") {
                // Only package com.jallevo.app.qqk uses the vivo PaySDK path. Other packages in
                // channel "3" open the payment list dialog with the orderId.
                if (packageName == "com.jallevo.app.qqk") {
                    ApiClient.AppApi.payVivo(response.orderId, { vResponse ->
                        val payInfo = PayInfo(vResponse.orderId, null, null, null, null, null, vResponse.appId, vResponse.orderAmount,
                                vResponse.productName, vResponse.productDesc, vResponse.notifyUrl, vResponse.vivoSignature)
                        // If newInstance() returns null, the ?. call skips the request and nothing
                        // further is shown.
                        PaySDK.newInstance()?.sendPayReq(this, payInfo, object : PayCallBack {
                            // On success the user is sent to OrderListActivity and this screen
                            // finishes. Failure and cancel only show a toast and leave the screen
                            // open for another try.
                            override fun onSuccess(resultCode: String) {
                                val intent = Intent(this@BuyDiamondActivity, OrderListActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                            override fun onFail(resultCode: String) {
                                AppUtils.showToast("支付失败", this@BuyDiamondActivity)
                            }

                            override fun onCancel(resultCode: String) {
                                AppUtils.showToast("支付取消", this@BuyDiamondActivity)
                            }
                        }, PayType.VIVOPAY)
                    }, { _, msg ->
                        AppUtils.showToast(msg, this)
                    })
                } else {
                    PaymentListDialogFragment.newInstance(response.orderId, this).show(supportFragmentManager, "PaymentListDialog")
                }

            } else if (AppUtils.getChannel() == "5") {
                if (packageName == "com.jallevo.app.qqk") {
                    ApiClient.AppApi.payMi(response.orderId, { miResponse ->
                        val orderId = miResponse.orderId
                        val sign = miResponse.sign
                        val appId = miResponse.appId
                        // PayInfo is filled by position. This call passes thirteen arguments with
                        // only the 8th, 12th and 13th set, while the vivo call passes twelve, so
                        // the position decides which field each value lands in.
                        val payInfo = PayInfo(null, null, null, null, null, null, null, orderId,
                                null, null, null, appId, sign)
                        PaySDK.newInstance()?.sendPayReq(this, payInfo, object : PayCallBack {
                            override fun onSuccess(resultCode: String) {
                                val intent = Intent(this@BuyDiamondActivity, OrderListActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                            override fun onFail(resultCode: String) {
                                AppUtils.showToast("支付失败", this@BuyDiamondActivity)
                            }

                            override fun onCancel(resultCode: String) {
                                AppUtils.showToast("支付取消", this@BuyDiamondActivity)
                            }
                        }, PayType.MIPAY)
                    }, { _, msg ->
                        AppUtils.showToast(msg, this)
                    })
                } else {
                    // This is the same dialog fallback as in channel "3", for packages other than
                    // com.jallevo.app.qqk.
                    PaymentListDialogFragment.newInstance(response.orderId, this).show(supportFragmentManager, "PaymentListDialog")
                }
            } else {
                //显示第三方地支付列表
                PaymentListDialogFragment.newInstance(response.orderId, this).show(supportFragmentManager, "PaymentListDialog")
            }
        }, { _, msg ->
            AppUtils.showToast(msg, this)
        })
    }

    // Asks PaySDK's control instance to log in. Only onLogin code 0 runs listener and then records
    // the login with UserManager.setMiLogin(true). Any other code shows a toast and drops the
    // purchase, and a null newControlInstance() does nothing.
    private fun loginForMi(listener: (() -> Unit)) {
        PaySDK.newControlInstance()?.login(this, object : LoginStatus {
            override fun onLogin(code: Int, info: String) {
                if (code != 0) {
                    AppUtils.showToast("支付失败，请重试", this@BuyDiamondActivity)
                } else {
                    listener()
                    UserManager.setMiLogin(true)
                }

            }
        }
        )
    }
}
