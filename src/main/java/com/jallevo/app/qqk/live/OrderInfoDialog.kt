/*
 * Shows an order summary for one product, lets the user enter delivery details and a diamond
 * deduction, then creates the order on the server and sends it down a payment route. newInstance
 * stores the product id, title, price and address flag in fields. initView reads those fields to
 * fill the layout, and text watchers keep receiver, tel and address in step with the inputs. A
 * DiamondCostDialog result sets diamondCount and recomputes the payable amount through
 * updatePayPrice. onStart closes the dialog when the server reports the product as already bought,
 * and placeOrder validates input, calls createOrder and picks a payment route from the response,
 * the channel and the package name.
 */
package com.jallevo.app.qqk.live

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.payment.PaymentListDialogFragment
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.BaseFragmentDialog
import com.xf.paycontrol.PayCallBack
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType

class OrderInfoDialog : BaseFragmentDialog() {

    companion object {
        const val TAG = "OrderInfoDialog"

        /**
         * isShowAddress defaults to false, so the delivery section stays hidden unless a caller
         * passes true.
         */
        fun newInstance(productId: String, title: String, price: String, isShowAddress: Boolean = false): OrderInfoDialog {
            val fragment = OrderInfoDialog()
            fragment.productId = productId
            fragment.title = title
            fragment.price = price
            fragment.isShowAddress = isShowAddress
            return fragment
        }
    }

    private var isShowAddress = false
    /**
     * Diamond count picked in DiamondCostDialog, where 0 means none. It is sent to createOrder as
     * a string in every case, so "0" goes out when no deduction was chosen.
     */
    private var diamondCount = 0

    private var productId = ""

    private var title = ""

    /**
     * Product price as a decimal string. updateDiamondPrice and updatePayPrice parse it with
     * toFloat, so it must be numeric.
     */
    private var price = ""
    //receiver
    private var receiver = ""
    //tel
    private var tel = ""
    //address
    private var address = ""


    override fun initView(layout: View) {
        layout.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        layout.findViewById<TextView>(R.id.order_title).text = title
        // Nothing returns here, so the rest of the setup below still runs after dismiss is called.
        if (productId.isEmpty()) {
            dismiss()
        }
        if (isShowAddress) {
            layout.findViewById<LinearLayout>(R.id.ll_receiver).visibility = View.VISIBLE
        } else {
            layout.findViewById<LinearLayout>(R.id.ll_receiver).visibility = View.GONE
        }
        // Each watcher copies the whole field text into its property after every edit, so
        // placeOrder reads the latest input without looking up the views.
        layout.findViewById<EditText>(R.id.address_receiver).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p: Editable) {
                receiver = p.toString()
            }

            override fun beforeTextChanged(p: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        layout.findViewById<EditText>(R.id.address_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p: Editable) {

                tel = p.toString()
            }

            override fun beforeTextChanged(p: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        layout.findViewById<EditText>(R.id.address_detail).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p: Editable) {
                address = p.toString()
            }

            override fun beforeTextChanged(p: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        layout.findViewById<TextView>(R.id.order_goods_price).text = getString(R.string.format_rmb_symbol, price)

        // The deduction label and tip are hidden only when the channel is "5" and the package name
        // equals the literal. With the label hidden it cannot be tapped, so diamondCount stays 0
        // on that combination.
        if (AppUtils.getChannel() == "5" && activity!!.packageName == "com.jallevo.app.qqk") {
            layout.findViewById<TextView>(R.id.order_diamond_cost_label).visibility = View.GONE
            layout.findViewById<TextView>(R.id.order_diamond_cost_tip).visibility = View.GONE
        } else {
            layout.findViewById<TextView>(R.id.order_diamond_cost_label).visibility = View.VISIBLE
            layout.findViewById<TextView>(R.id.order_diamond_cost_tip).visibility = View.VISIBLE
        }

        // Both deduction amount views start hidden. updateDiamondPrice shows them only after a
        // nonzero diamond count comes back.
        layout.findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.GONE

        layout.findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.GONE

        // The first payable figure is the full price, before any deduction.
        updatePayPrice(price)

        layout.findViewById<TextView>(R.id.order_pay).setOnClickListener {
            placeOrder()
        }

        layout.findViewById<TextView>(R.id.order_diamond_cost_label).setOnClickListener {
            // Passes an empty string instead of "0" when nothing has been chosen yet; otherwise it
            // passes the current count, e.g. 120 becomes "120".
            val diamond = if (diamondCount == 0) "" else diamondCount.toString()
            DiamondCostDialog.newInstance(diamond).apply {
                setListener { data ->
                    updateDiamondPrice(data)
                }
            }.show(activity!!.supportFragmentManager, "DiamondCostDialog")
        }
    }

    /**
     * This runs each time the dialog starts, not only once, so the already-bought check repeats
     * and closes the dialog whenever discountFlag equals "1".
     */
    override fun onStart() {
        super.onStart()
        ApiClient.CourseApi.getCourseDetail(productId, UserManager.userId()) {
            if (it.discountFlag == "1") {
                AppUtils.showToast("您已购买过啦", activity!!)
                dismiss()
            }
        }
    }

    /**
     * Reads the count and price from the result Intent, defaulting both to 0 when the extras are
     * absent. A count of 0 hides the deduction row again, which covers clearing an earlier choice.
     */
    private fun updateDiamondPrice(data: Intent) {
        diamondCount = data.getIntExtra("ARG_INPUT_DIAMOND_COUNT", 0)
        val diamondPrice = data.getFloatExtra("ARG_INPUT_DIAMOND_PRICE", 0F)
        if (diamondCount != 0){
            requireView().findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.VISIBLE
            // The deduction is formatted to two decimals before going into the minus-currency
            // string, e.g. 12.5 becomes "12.50".
            requireView().findViewById<TextView>(R.id.order_diamond_cost_price).text = getString(R.string.format_minus_rmb_symbol, String.format("%.2f", diamondPrice))
        } else {
            requireView().findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.GONE
        }

        // The payable is always recomputed from the original price, not the current payable, so a
        // new choice replaces the earlier deduction instead of stacking. For example, price "50"
        // with a 12.5 deduction calls updatePayPrice("37.5").
        updatePayPrice((price.toFloat() - diamondPrice).toString())
    }
    //下单
    private fun placeOrder() {

        // Checks run in this order and stop at the first failure, each with its own toast:
        // receiver, then phone present, then phone format, then address. None of them run when the
        // address section is hidden.
        if (isShowAddress) {
            if (receiver.isEmpty()) {
                AppUtils.showToast("请填写收货人", activity!!)
                return
            }
            if (tel.isEmpty()) {
                AppUtils.showToast("请填写手机号", activity!!)
                return
            }
            if (!AppUtils.isValidPhone(tel)) {
                AppUtils.showToast("请填写正确的手机号", activity!!)
                return
            }
            if (address.isEmpty()) {
                AppUtils.showToast("请填写收货地址", activity!!)
                return
            }
        }
        // The loading indicator shown here is hidden separately inside each response branch below.
        DialogHelper.setLoading(activity!!, true, "正在调起支付")
        // The three delivery strings are sent even when the address section is hidden, where they
        // stay empty; the two trailing empty strings are fixed arguments.
        ApiClient.AppApi.createOrder(productId, UserManager.userId(), diamondCount.toString(), receiver, tel, address, "", "", {
            // When payChannel is "1", no payment step follows: loading is hidden, a toast is shown
            // and the dialog closes.
            if (it.payChannel == "1") {
                DialogHelper.setLoading(activity!!, false, "")
                AppUtils.showToast("支付成功", activity!!)
                dismiss()
                return@createOrder
            }
            // Huawei channel
            if(AppUtils.getChannel() == "1"){
                // Fetches payment data for the new order and passes it, together with the order
                // id, to HWPayUtils. On this route the loading indicator is hidden only in the
                // success callback.
                ApiClient.AppApi.payHw(it.orderId, { data ->
                    DialogHelper.setLoading(activity!!, false, "")
                    HWPayUtils.payHw(activity!!, data, it.orderId)
                }) {code, msg ->
                    AppUtils.showToast(msg, activity!!)
                }
            // vivo channel
            }else if(AppUtils.getChannel() == "3"){
                DialogHelper.setLoading(activity!!, false, "")
                // The payment SDK is used only when the package name equals the literal. Otherwise
                // the order goes to the payment list, as in the final branch.
                if (activity!!.packageName == "com.jallevo.app.qqk"){
                    ApiClient.AppApi.payVivo(it.orderId, { data ->
                        val vivoPay = PayInfo(
                            appId = data.appId,
                            md5Sign = data.vivoSignature,
                            amount = data.orderAmount,
                            orderInfo = data.orderId
                        )
                        // newInstance can return null, and ?.apply then skips the payment request
                        // without any message.
                        PaySDK.newInstance()?.apply {
                            // Success closes this dialog. Failure and cancel only show a toast and
                            // leave it open, so the user can tap pay again, which creates a new
                            // order.
                            sendPayReq(activity!!, vivoPay, object :PayCallBack {
                                override fun onSuccess(resultCode: String) {
                                    dismiss()
                                }

                                override fun onFail(resultCode: String) {
                                    AppUtils.showToast("支付失败", activity!!)
                                }

                                override fun onCancel(resultCode: String) {
                                    AppUtils.showToast("支付取消", activity!!)
                                }

                            }, PayType.VIVOPAY)
                        }
                    }) {code, msg ->
                        AppUtils.showToast(msg, activity!!)
                    }
                }else{
                    // The new order id is handed to the payment list, and this dialog closes right
                    // after showing it.
                    PaymentListDialogFragment.newInstance(it.orderId, activity!!)
                        .show(activity!!.supportFragmentManager, "PaymentListDialog")
                    dismiss()
                }
            // Xiaomi channel
            }else if(AppUtils.getChannel() == "5"){
                DialogHelper.setLoading(activity!!, false, "")
                if (activity!!.packageName == "com.jallevo.app.qqk"){
                    // Same flow as the previous route, but PayInfo is filled differently: the app
                    // id goes into appKey and the signature into extraInfo.
                    ApiClient.AppApi.payMi(it.orderId, { data ->
                        val miPayment = PayInfo(
                            appKey = data.appId,
                            extraInfo = data.sign,
                            orderInfo = data.orderId
                        )
                        PaySDK.newInstance()?.apply {
                            sendPayReq(activity!!, miPayment, object :PayCallBack {
                                override fun onSuccess(resultCode: String) {
                                    dismiss()
                                }

                                override fun onFail(resultCode: String) {
                                    AppUtils.showToast("支付失败", activity!!)
                                }

                                override fun onCancel(resultCode: String) {
                                    AppUtils.showToast("支付取消", activity!!)
                                }

                            }, PayType.MIPAY)
                        }
                    }) {code, msg ->
                        AppUtils.showToast(msg, activity!!)
                    }
                }else{
                    PaymentListDialogFragment.newInstance(it.orderId, activity!!)
                        .show(activity!!.supportFragmentManager, "PaymentListDialog")
                    dismiss()
                }
            }else {
                // Any other channel skips the SDKs and uses the payment list directly.
                DialogHelper.setLoading(activity!!, false, "")
                PaymentListDialogFragment.newInstance(it.orderId, activity!!)
                    .show(activity!!.supportFragmentManager, "PaymentListDialog")
                dismiss()
            }
        }) {code, msg ->
            DialogHelper.setLoading(activity!!, false, "")
            AppUtils.showToast(msg, activity!!)
        }
    }

    private fun updatePayPrice(price: String) {
        // Any amount at or below zero shows as "0" instead of being formatted, so a deduction
        // larger than the price never shows a negative payable.
        val priceStr = if (price.toFloat() <= 0) "0" else AppUtils.formatPrice(price)
        val symbol = getString(R.string.label_payable)
        val unit = getString(R.string.label_rmb_symbol)
        val content = symbol + unit + priceStr
        val priceSpan = SpannableStringBuilder(content).apply {
            // The grey color covers only the label. The 0.63 size covers the label plus one more
            // character, which is the whole unit when the unit string is one character long, so
            // the number stays full size.
            setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, symbol.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(0.63f), 0, symbol.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        requireView().findViewById<TextView>(R.id.order_pay_price).text = priceSpan
    }

    override fun getDialogLayoutID(): Int = R.layout.dialog_order_info
}
