/*
 * Shows one order's details and lets the user cancel it, edit its delivery address, open the
 * related course or product page, or pay for it. onCreate reads the order id from the intent. Each
 * onStart fetches the order and the shared public info, so the screen reloads whenever it becomes
 * visible again. setInfoData fills the views and binds every click listener from the fetched
 * response. The pay button goes through payToWay, which picks a payment route from the build
 * channel and package name, with a login step first on channel "5".
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.OrderInfoResponse
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType
import kotlinx.android.synthetic.main.activity_order_info.*

class OrderInfoActivity : BaseActivity() {

    companion object {

        /**
         * Request code for the address editor. onActivityResult does not check it, so the screen
         * refreshes only because onStart fetches the order again when this activity comes back
         * into view.
         */
        private const val OPEN_MODIFY_ADDRESS = 0

        /**
         * Intent extra key that callers must set to a non-blank order id, or the screen closes at
         * once.
         */
        const val ARG_ORDER_ID = "ARG_ORDER_ID"

    }

    // Starts empty and is filled in onCreate; onStart passes it to getOrderInfo.
    private var orderId = ""
    // Written by the getPublicInfo callback and read only when the consult button is tapped, so a
    // tap before that callback returns opens WebActivity with an empty string.
    private var consultUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_info)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_order_info)

        // A missing extra becomes "", so the blank check below handles both a null and an empty
        // id.
        orderId = intent.getStringExtra(ARG_ORDER_ID) ?: ""
        // isBlank also rejects ids made only of whitespace. After finish() the method returns, so
        // no further setup runs.
        if (orderId.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so setInfoData may run several times; each run replaces the
        // earlier click listeners rather than adding more.
        ApiClient.AppApi.getOrderInfo(orderId, UserManager.userId()) {
            setInfoData(it)
        }
        //获取网络配置
        ApiClient.AppApi.getPublicInfo {
           consultUrl=it.consultUrl
        }
    }


    private fun setInfoData(info: OrderInfoResponse) {
        order_id.text = getString(R.string.format_order_id, info.orderCode)
        order_status.setText(if (info.isPayWaiting) R.string.label_pay_waiting else R.string.label_paid)
        // The status turns red only while payment is waiting; otherwise it uses the dark text
        // color.
        order_status.setTextColor(ContextCompat.getColor(this, if (info.isPayWaiting) R.color.colorPrimaryRed else R.color.color_FF333333))
        if (info.isDeliveryInfo) {
            order_delivery_information_layout.visibility = View.VISIBLE
            // The edit icon is INVISIBLE rather than GONE once paid, so it keeps its space and the
            // delivery rows do not shift.
            if (info.isPayWaiting) {
                iv_edit_address.visibility = View.VISIBLE
            } else {
                iv_edit_address.visibility = View.INVISIBLE
            }
            // The order code is passed under the "orderCode" extra key; the order id field is not
            // used here.
            iv_edit_address.setOnClickListener {
                startActivityForResult(
                    Intent(this, ModifyAddressActivity::class.java)
                        .putExtra("orderCode", info.orderCode),
                    OPEN_MODIFY_ADDRESS
                )
            }

            order_name.text = info.receiverName
            order_phone.text = info.receiverPhone
            order_address.text = info.receiverAddress
        } else {
            order_delivery_information_layout.visibility = View.GONE
        }

        order_image.let {
            ImageLoader.load(it, info.imageUrl, R.drawable.welfare_activity_default)
        }
        order_title.text = info.title
        val typeText = getString(R.string.label_goods_type)
        val typeSpan =
            SpannableStringBuilder("$typeText${info.goodsType}")
        // The grey color covers only the label prefix [0, typeText.length), so the value after it
        // keeps the default color. For a 5-character label, characters 0 to 4 turn grey.
        typeSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#999999")),
            0,
            typeText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        order_type.text = typeSpan
        val timeText = getString(R.string.label_order_time)
        val timeSpan =
            SpannableStringBuilder("$timeText${info.orderTime}")
        timeSpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#999999")),
            0,
            timeText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        order_time.text = timeSpan
        // The configuration row is shown only when hasAdditionalInfo is set, using the same
        // grey-label pattern as the rows above.
        if (info.hasAdditionalInfo) {
            order_additional_info.visibility = View.VISIBLE
            val additionalText = getString(R.string.label_configuration_information)
            val additionalSpan =
                SpannableStringBuilder("$additionalText${info.additionalInfo}")
            additionalSpan.setSpan(
                ForegroundColorSpan(Color.parseColor("#999999")),
                0,
                additionalText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            order_additional_info.text = additionalSpan
        } else {
            order_additional_info.visibility = View.GONE
        }
        order_original_price.text = getString(R.string.format_rmb_symbol, info.originalPrice)
        // The diamond amount is formatted with the minus currency format, so it reads as a
        // deduction from the original price.
        order_diamond_cost.text = getString(R.string.format_minus_rmb_symbol, info.diamondCost)
        val payText = getString(R.string.label_pay_price)
        val payPrice = getString(R.string.format_rmb_symbol, info.payPrice)
        val paySpan =
            SpannableStringBuilder("$payText$payPrice")
        paySpan.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            0,
            payText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The label gets a second span over the same range and draws at 75% of the view's text
        // size, for example 12sp in a 16sp view, so the price stands out.
        paySpan.setSpan(
            RelativeSizeSpan(0.75f),
            0,
            payText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        order_pay_price.text = paySpan

        // The bottom bar with the pay and cancel buttons is shown only while payment is waiting.
        // The text below is built either way.
        order_bottom.visibility = if (info.isPayWaiting) View.VISIBLE else View.GONE
        val bottom = getString(R.string.label_pay_waiting_time)
        val payTime =
            SpannableStringBuilder("${info.payWaitingTime}\n$bottom")
        // The span is counted back from the end, so only the label after the newline turns grey.
        // For a 5-character waiting time and a 4-character label, the text is 10 characters long
        // and the span covers 6 to 10.
        payTime.setSpan(
            ForegroundColorSpan(Color.parseColor("#999999")),
            payTime.length - bottom.length,
            payTime.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        order_pay_time.text = payTime
        tv_consult.setOnClickListener {
            WebActivity.start(this, consultUrl)

        }
        tv_pay_cancle.setOnClickListener {
            // The order is cancelled only after the user confirms. Success closes the screen;
            // failure shows the server message and leaves the screen open.
            DialogHelper.showConfirm(this, "确认取消订单吗？") {
                ApiClient.AppApi.cancelOrder(
                    info.orderCode,
                    UserManager.userId(),
                    success = {
                        AppUtils.showToast("取消订单成功", this)
                        finish()
                    },
                    failure = { _, msg ->
                        AppUtils.showToast(msg, this)
                    }
                )
            }
        }

        tv_pay.setOnClickListener {
            // On channel "5" with this exact package name, payment waits for loginForMi to
            // succeed. Every other case goes straight to payToWay.
            if(AppUtils.getChannel() == "5"&&packageName=="com.jallevo.app.qqk"){//小米
                loginForMi{
                    payToWay(info)
                }
            }else {
                payToWay(info)
            }
        }

        order_course_detail.setOnClickListener {
            // Order type "5" opens BuyDiamondActivity; "1", "9" and "10" open
            // CourseDetailActivity; "4" opens VipExamActivity. Any other type makes this tap do
            // nothing.
            if (info.orderType == "5") {
                startActivity(Intent(this, BuyDiamondActivity::class.java))
            } else if (info.orderType == "1"||info.orderType == "9"||info.orderType == "10"){
                startActivity(
                    Intent(
                        this,
                        CourseDetailActivity::class.java
                    ).putExtra("courseId", info.courseId)
                )
            } else if(info.orderType=="4"){
                startActivity(
                    Intent(
                        this,
                        VipExamActivity::class.java
                    ).putExtra("courseId", info.courseId)
                )
            }
        }
    }

    // The listener runs only when the SDK reports code 0, and it runs before the login flag is
    // set. If newControlInstance returns null, the safe call skips login, so neither the listener
    // nor the toast runs.
    private fun loginForMi(listener: () -> Unit){
        var xfpayApi = PaySDK.newControlInstance();
        xfpayApi?.login(this, object : com.xf.paycontrol.LoginStatus {
            override fun onLogin(code: Int, info: String) {
                if (code != 0) {
                    AppUtils.showToast("支付失败，请重试", this@OrderInfoActivity)
                } else {
                    listener.invoke()
                    UserManager.setMiLogin(true)
                }
            }
        })
    }

    // getChannel is called again in each branch. Channel "1" asks the server for payment data and
    // passes it with the order code to HWPayUtils. Channels "3" and "5" use the pay SDK only under
    // this package name. All other cases show PaymentListDialogFragment instead.
    private fun payToWay(info: OrderInfoResponse) {
        if (AppUtils.getChannel() == "1") {
            ApiClient.AppApi.payHw(info.orderCode, success = {
                HWPayUtils.payHw(this@OrderInfoActivity, it,info.orderCode)
            }, failure = { _, msg ->
                AppUtils.showToast(msg, this)
            })
        }else if(AppUtils.getChannel() == "3"){//vivo
            if(packageName=="com.jallevo.app.qqk"){
                // PayInfo is built from positional arguments, so moving any null shifts which
                // parameter each server field lands in. This route uses PayType.VIVOPAY; the
                // channel "5" route fills different slots and uses MIPAY.
                ApiClient.AppApi.payVivo(orderId=info.orderCode, success = {
                    var payInfo=PayInfo(it.orderId,null,null,null,null,null,
                        it.appId,it.orderAmount,it.productName,it.productDesc,it.notifyUrl,it.vivoSignature)
                    var xfpayApi = PaySDK.newInstance();
                    xfpayApi?.sendPayReq(this, payInfo, object : com.xf.paycontrol.PayCallBack{
                        // A successful payment closes the screen; failure and cancel only show a
                        // toast and keep the order open.
                        override fun onSuccess(resultCode: String) {
                            finish()
                        }

                        override fun onFail(resultCode: String) {
                            AppUtils.showToast("支付失败", this@OrderInfoActivity)
                        }

                        override fun onCancel(resultCode: String) {
                            AppUtils.showToast("支付取消", this@OrderInfoActivity)
                        }
                    },PayType.VIVOPAY)
                }, failure = { _, msg ->
                    AppUtils.showToast(msg, this)
                })
            }else {
                // Under any other package name this channel falls back to the generic payment
                // list, like unknown channels.
                PaymentListDialogFragment.newInstance(info.orderCode, this)
                    .show(supportFragmentManager, "PaymentListDialog")
            }
        }else if(AppUtils.getChannel() == "5"){//小米
            if(packageName=="com.jallevo.app.qqk"){
                // Uses the same callback handling as the channel "3" route, but with the server's
                // order id, app id and signature in different PayInfo positions.
                ApiClient.AppApi.payMi(orderId=info.orderCode, success = {
                    var payInfo=PayInfo(null,null,null,null,null,null,null,
                        it.orderId,null,null,null,it.appId,it.sign)
                    var xfpayApi = PaySDK.newInstance();
                    xfpayApi?.sendPayReq(this, payInfo, object : com.xf.paycontrol.PayCallBack{
                        override fun onSuccess(resultCode: String) {
                            finish()
                        }

                        override fun onFail(resultCode: String) {
                            AppUtils.showToast("支付失败", this@OrderInfoActivity)
                        }

                        override fun onCancel(resultCode: String) {
                            AppUtils.showToast("支付取消", this@OrderInfoActivity)
                        }
                    },PayType.MIPAY)
                }, failure = { _, msg ->
                    AppUtils.showToast(msg, this)
                })
            }else {
                PaymentListDialogFragment.newInstance(info.orderCode, this)
                    .show(supportFragmentManager, "PaymentListDialog")
            }
        }else {
            PaymentListDialogFragment.newInstance(info.orderCode, this)
                .show(supportFragmentManager, "PaymentListDialog")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
