/*
 * Shows an order confirmation screen built from Intent extras, lets the user apply a diamond
 * deduction and optionally enter a delivery address, then creates the order and starts a payment
 * flow. onCreate reads the price and discount extras, fills the price rows and shows the payable
 * amount through updatePayPrice. onActivityResult recomputes that amount when DiamondCostActivity
 * returns. The address fields are kept current by the ModifyAddressFragment listener callbacks,
 * checkAndPay validates them, and createOrder sends everything to ApiClient and branches on the
 * response's payChannel and on AppUtils.getChannel() to pick the payment path.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.PackageDetailActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import com.xf.paycontrol.LoginStatus
import com.xf.paycontrol.PayCallBack
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType

class OrderActivity : BaseActivity(), ModifyAddressFragment.OnAddressChangeListener {

    /**
     * Original price parsed from ARG_PRICE; every payable figure is derived from it.
     */
    private var price = 0f
    /**
     * Original price minus the DISCOUNT_PRICE extra, or 0 when that extra is absent, because the
     * discounted price then defaults to the original price.
     */
    private var discountAmount = 0f
    /**
     * Diamonds chosen in DiamondCostActivity; 0 means none, and it is sent to createOrder as a
     * string.
     */
    private var diamondCount = 0
    private var productId = ""
    /**
     * receiver, tel and address are written only by the address listener callbacks, so they stay
     * empty unless the address fragment is shown and edited.
     */
    private var receiver = ""
    private var tel = ""
    private var address = ""
    /**
     * Empty when no DISCOUNT extra was passed; it hides the discount rows and is passed unchanged
     * to createOrder.
     */
    private var discountType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_confirm_info)
        productId = intent.getStringExtra(PRODUCT_ID)
        // An empty discount type hides both discount rows, although discountAmount is still
        // computed below.
        discountType = intent.getStringExtra(DISCOUNT) ?: ""
        if (discountType.isEmpty()) {
            findViewById<TextView>(R.id.order_discount_price_label).visibility = View.GONE
            findViewById<TextView>(R.id.order_discount_cost_price).visibility = View.GONE
        }
        val strPrice = intent.getStringExtra(ARG_PRICE) ?: ""
        // Without a price nothing on this screen can be computed, so the activity shows an error
        // toast and closes before any field is parsed.
        if (strPrice.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        price = strPrice.toFloat()
        // Example: ARG_PRICE "99" and discount_price "79" give discountAmount 20, shown as a minus
        // amount of "20.00".
        val strDiscountPrice = intent.getStringExtra(DISCOUNT_PRICE) ?: strPrice
        discountAmount = price - strDiscountPrice.toFloat()
        findViewById<TextView>(R.id.order_discount_cost_price).let {
            it.text = getString(R.string.format_minus_rmb_symbol, String.format("%.2f", discountAmount))
        }
        val strTitle = intent.getStringExtra(ARG_TITLE) ?: ""
        if (strTitle.isBlank()) {
            findViewById<TextView>(R.id.order_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.order_title).let {
                it.text = strTitle
            }
        }
        // The address fragment is attached only when requested, and the same flag later decides
        // whether checkAndPay validates the address.
        if (intent.getBooleanExtra(ARG_SHOW_ADDRESS, false)) {
            findViewById<FrameLayout>(R.id.order_address_frame).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().replace(R.id.order_address_frame, ModifyAddressFragment.newInstance()).commit()
        } else {
            findViewById<FrameLayout>(R.id.order_address_frame).visibility = View.GONE
        }
        findViewById<TextView>(R.id.order_diamond_cost_label).visibility = View.VISIBLE
        findViewById<TextView>(R.id.order_diamond_cost_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.order_diamond_cost_label).setOnClickListener {
            // A zero count is sent as an empty string so the diamond screen starts with no
            // prefilled value; the result comes back through onActivityResult under
            // REQUEST_DIAMOND_COST.
            val count = if (diamondCount == 0) "" else diamondCount.toString()
            startActivityForResult(Intent(this, DiamondCostActivity::class.java).apply {
                putExtra(DIAMOND_COUNT, count)
            }, REQUEST_DIAMOND_COST)
        }
        findViewById<TextView>(R.id.order_goods_price).let {
            it.text = getString(R.string.format_rmb_symbol, strPrice)
        }
        // The diamond deduction rows start hidden and become visible only after a non-zero diamond
        // result.
        findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.GONE
        findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.GONE
        // The first payable amount is the discounted price, e.g. 99 - 20 gives "79.0".
        updatePayPrice((price - discountAmount).toString())
        findViewById<TextView>(R.id.order_pay).setOnClickListener {
            checkAndPay()
        }
    }

    private fun updatePayPrice(strPrice: String) {
        // Zero or negative totals are shown as "0"; otherwise AppUtils.formatPrice formats the
        // amount.
        val price = if (strPrice.toFloat() <= 0) "0" else AppUtils.formatPrice(strPrice)
        val label = getString(R.string.label_payable)
        val symbol = getString(R.string.label_rmb_symbol)
        val spannableStringBuilder = SpannableStringBuilder(label + symbol + price)
        // The colour applies only to the label text.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            0, label.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The smaller size covers the label plus the first character after it (the start of the
        // currency symbol), so the amount itself keeps the full text size.
        spannableStringBuilder.setSpan(
            RelativeSizeSpan(0.63f),
            0, label.length + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.order_pay_price).let {
            it.text = spannableStringBuilder
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result keys are literal strings, not companion constants, and must match what
        // DiamondCostActivity puts in its result Intent.
        if (requestCode == REQUEST_DIAMOND_COST && resultCode == RESULT_OK && data != null) {
            diamondCount = data.getIntExtra("ARG_INPUT_DIAMOND_COUNT", 0)
            val discountPrice = data.getFloatExtra("ARG_INPUT_DIAMOND_PRICE", 0f)
            // A zero count hides the deduction rows, but the returned price is still subtracted
            // below.
            if (diamondCount != 0) {
                findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_diamond_cost_price).let {
                    it.visibility = View.VISIBLE
                    it.text = getString(R.string.format_minus_rmb_symbol, String.format("%.2f", discountPrice))
                }
            } else {
                findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.GONE
                findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.GONE
            }
            // The total is always recomputed from the original price, so a new diamond result
            // replaces the previous deduction instead of adding to it. Example: 99 - 20 - 5 gives
            // 74.0.
            updatePayPrice((price - discountAmount - discountPrice).toString())
        }
    }

    private fun checkAndPay() {
        // The address checks run only when the address fragment was shown, in this order:
        // receiver, phone present, phone format, address. The first failure shows a toast and
        // stops.
        if (intent.getBooleanExtra(ARG_SHOW_ADDRESS, false)) {
            if (receiver.isEmpty()) {
                AppUtils.showToast("请填写收货人", this)
                return
            }
            if (tel.isEmpty()) {
                AppUtils.showToast("请填写手机号", this)
                return
            }
            if (!AppUtils.isValidPhone(tel)) {
                AppUtils.showToast("请填写正确的手机号", this)
                return
            }
            if (address.isEmpty()) {
                AppUtils.showToast("请填写收货地址", this)
                return
            }
        }
        // Channel "5" in the main package logs in through the pay SDK before creating the order
        if (AppUtils.getChannel() == "5" && packageName == "com.jallevo.app.qqk") {
            // The safe call means nothing happens if no control instance is returned. Only login
            // code 0 creates the order; codes -1 and 1 show a toast and any other code is ignored.
            // Unlike the else branch, no loading dialog is shown before createOrder.
            PaySDK.newControlInstance()?.login(this, object : LoginStatus {
                override fun onLogin(loginCode: Int, msg: String) {
                    when (loginCode) {
                        0 -> {
                            createOrder()
                            UserManager.setMiLogin(true)
                        }
                        -1 -> {
                            AppUtils.showToast("登录失败", this@OrderActivity)
                        }
                        1 -> {
                            AppUtils.showToast("登录取消", this@OrderActivity)
                        }
                    }
                }
            })
        } else {
            // The loading dialog stays up until one of the createOrder callbacks hides it.
            DialogHelper.setLoading(this, true, "正在调起支付")
            createOrder()
        }
    }

    private fun createOrder() {
        // The second-to-last empty string and discountType are passed positionally, so the
        // argument order must match the ApiClient.AppApi.createOrder signature.
        ApiClient.AppApi.createOrder(
            productId,
            UserManager.userId(),
            diamondCount.toString(),
            receiver,
            tel,
            address,
            "",
            discountType,
            {
                // payChannel "1" needs no payment step: the screen opens the package details for
                // the same product and closes itself.
                if (it.payChannel == "1") {
                    DialogHelper.setLoading(this, false, "")
                    startActivity(Intent(this, PackageDetailActivity::class.java).apply {
                        putExtra("product_id", productId)
                    })
                    finish()
                } else {
                    // Any other payChannel picks a payment path from the app channel: "1" uses
                    // payHw, "3" and "5" use PaySDK in the main package, and everything else falls
                    // back to PaymentListDialogFragment.
                    if (AppUtils.getChannel() == "1") {
                        // Here the server response is named response, so it.orderId still refers
                        // to the created order.
                        ApiClient.AppApi.payHw(it.orderId, { response ->
                            DialogHelper.setLoading(this@OrderActivity, false, "")
                            HWPayUtils.payHw(this@OrderActivity, response, it.orderId)
                        }, { _, msg ->
                            DialogHelper.setLoading(this, false, "")
                            AppUtils.showToast(msg, this)
                        })
                    } else if (AppUtils.getChannel() == "3") {
                        if (packageName == "com.jallevo.app.qqk") {
                            // Inside this callback, it is the payVivo response and shadows the
                            // order, so the PayInfo fields come from that response.
                            ApiClient.AppApi.payVivo(it.orderId, {
                                val payInfo = PayInfo(
                                    it.orderId, null, null, null, null, null,
                                    it.appId, it.orderAmount, it.productName,
                                    it.productDesc, it.notifyUrl, it.vivoSignature
                                )
                                // The loading dialog stays up until one of the PayCallBack methods
                                // hides it; on success the user is sent to the order list.
                                PaySDK.newInstance()?.sendPayReq(this@OrderActivity, payInfo, object : PayCallBack {
                                    override fun onSuccess(retMsg: String) {
                                        DialogHelper.setLoading(this@OrderActivity, false, "")
                                        startActivity(Intent(this@OrderActivity, OrderListActivity::class.java))
                                        finish()
                                    }

                                    override fun onFail(retMsg: String) {
                                        DialogHelper.setLoading(this@OrderActivity, false, "")
                                        AppUtils.showToast("支付失败", this@OrderActivity)
                                    }

                                    override fun onCancel(retMsg: String) {
                                        DialogHelper.setLoading(this@OrderActivity, false, "")
                                        AppUtils.showToast("支付取消", this@OrderActivity)
                                    }
                                }, PayType.VIVOPAY)
                            }, { _, msg ->
                                DialogHelper.setLoading(this, false, "")
                                AppUtils.showToast(msg, this)
                            })
                        } else {
                            // Other package names skip the SDK and let the user choose a method
                            // from PaymentListDialogFragment.
                            DialogHelper.setLoading(this, false, "")
                            PaymentListDialogFragment.newInstance(it.orderId, this).show(supportFragmentManager, "PaymentListDialog")
                        }
                    } else if (AppUtils.getChannel() == "5") {
                        if (packageName == "com.jallevo.app.qqk") {
                            // As with channel "3", it inside this callback is the payMi response,
                            // not the created order.
                            ApiClient.AppApi.payMi(it.orderId, {
                                val payInfo = PayInfo(
                                    null, null, null, null, null, null, null,
                                    it.orderId, null, null, null, it.appId, it.sign
                                )
                                // Unlike channel "3", the loading dialog is hidden before the SDK
                                // request rather than in its callbacks.
                                DialogHelper.setLoading(this@OrderActivity, false, "")
                                PaySDK.newInstance()?.sendPayReq(this@OrderActivity, payInfo, object : PayCallBack {
                                    override fun onSuccess(retMsg: String) {
                                        DialogHelper.setLoading(this@OrderActivity, false, "")
                                        startActivity(Intent(this@OrderActivity, OrderListActivity::class.java))
                                        finish()
                                    }

                                    override fun onFail(retMsg: String) {
                                        DialogHelper.setLoading(this@OrderActivity, false, "")
                                        AppUtils.showToast("支付失败", this@OrderActivity)
                                    }

                                    override fun onCancel(retMsg: String) {
                                        DialogHelper.setLoading(this@OrderActivity, false, "")
                                        AppUtils.showToast("支付取消", this@OrderActivity)
                                    }
                                }, PayType.MIPAY)
                            }, { _, msg ->
                                DialogHelper.setLoading(this, false, "")
                                AppUtils.showToast(msg, this)
                            })
                        } else {
                            DialogHelper.setLoading(this, false, "")
                            PaymentListDialogFragment.newInstance(it.orderId, this).show(supportFragmentManager, "PaymentListDialog")
                        }
                    } else {
                        DialogHelper.setLoading(this, false, "")
                        PaymentListDialogFragment.newInstance(it.orderId, this).show(supportFragmentManager, "PaymentListDialog")
                    }
                }
            },
            { _, msg ->
                DialogHelper.setLoading(this, false, "")
                AppUtils.showToast(msg, this)
            }
        )
    }

    /**
     * The three listener callbacks below store each fragment edit so that checkAndPay and
     * createOrder read the latest values.
     */
    override fun onAddressReceiverChanged(content: String) {
        receiver = content
    }

    override fun onAddressPhoneChanged(content: String) {
        tel = content
    }

    override fun onAddressDetailChanged(content: String) {
        address = content
    }

    /**
     * The public keys name the Intent extras that callers must supply; ARG_PRICE is required, and
     * onCreate closes the screen without it.
     */
    companion object {
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_PRICE = "ARG_PRICE"
        const val ARG_SHOW_ADDRESS = "ARG_SHOW_ADDRESS"
        const val PRODUCT_ID = "PRODUCT_ID"
        const val DISCOUNT = "discount"
        const val DIAMOND_COUNT = "diamondCount"
        const val DISCOUNT_PRICE = "discount_price"

        /**
         * Request code that onActivityResult matches to identify results from DiamondCostActivity.
         */
        private const val REQUEST_DIAMOND_COST = 0
    }

}
