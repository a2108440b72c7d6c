/*
 * Shows a non-cancellable bottom sheet where the user pays one order, given by id, with WeChat Pay
 * or Alipay. onViewCreated reads the id and wires the two choices so that checking one unchecks
 * the other, then checks WeChat by default. Pressing pay fetches payment parameters from ApiClient
 * and hands them to PaySDK. Every SDK result dismisses the sheet, and only success also calls
 * openActivity, which picks the next screen by the type of the host activity.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.PayAlipayResponse
import com.jallevo.app.qqk.crypto.PayWXResponse
import com.xf.paycontrol.PayCallBack
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType
import kotlinx.android.synthetic.main.fragment_payment_list_dialog.*

/**
 * Use the [PaymentListDialogFragment.newInstance] factory method to create.
 */
class PaymentListDialogFragment : BottomSheetDialogFragment() {
    // Set in newInstance and set again in onViewCreated from requireActivity, so the listeners and
    // payment callbacks can read it once the view exists.
    private lateinit var activity: Activity
    // An empty value means there is no order, and the pay button checks for this before calling
    // the server.
    private var orderId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing arguments bundle or key gives an empty id, not null.
        orderId = arguments?.getString(ARG_ORDER_INFO) ?: ""
        activity = requireActivity()
        // When WeChat is checked, Alipay is unchecked and its own listener clears its mark.
        // Unchecking only fires the other listener with isChecked false, so the two listeners
        // never call each other in a loop.
        payment_we_chat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    payment_alipay.isChecked = false
                    // The right-hand drawable is the selection mark, and the left one stays the
                    // payment icon.
                    payment_we_chat.
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_we_chat_pay, 0, R.drawable.diamond_pay_select, 0)
                } else {
                    payment_we_chat.
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_we_chat_pay, 0, 0, 0)
                }
            }
        })
        payment_alipay.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    payment_we_chat.isChecked = false
                    payment_alipay.
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alipay, 0, R.drawable.diamond_pay_select, 0)
                } else {
                    payment_alipay.
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alipay, 0, 0, 0)
                }
            }
        })
        // Payment goes ahead only when one choice is checked and the order id is not empty. WeChat
        // also needs its client installed, or a toast is shown instead. If neither choice is
        // checked, the click does nothing.
        payment_pay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (payment_we_chat.isChecked) {
                    if (orderId.isNotEmpty()) {
                        if (AppUtils.isWeChatInstalled(activity)) {
                            payToWX()
                        } else {
                            AppUtils.showToast("请先安装微信客户端", activity)
                        }
                    } else {
                        AppUtils.showToast("下单失败", activity)
                    }
                } else if (payment_alipay.isChecked) {
                    if (orderId.isNotEmpty()) {
                        payToAlipay()
                    }
                }
            }
        })
        // This runs after the listeners are attached, so the WeChat listener fires and draws its
        // mark when the sheet first shows.
        payment_we_chat.isChecked = true
        // Closing opens OrderListActivity from an OrderActivity or BuyDiamondActivity host, and
        // only OrderActivity is finished as well. For any other host, the sheet just dismisses.
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, OrderListActivity::class.java)
                if (activity is OrderActivity) {
                    activity.startActivity(intent)
                    activity.finish()
                } else if (activity is BuyDiamondActivity) {
                    activity.startActivity(intent)
                }
                dismiss()
            }
        })
        // Back presses and taps outside the sheet do not close it. The only ways out are the close
        // icon and the payment callbacks.
        isCancelable = false
    }

    // Asks the server for the WeChat payment fields for orderId and copies them unchanged into a
    // PayInfo. If the request fails, the error callback shows the server's message as a toast.
    private fun payToWX() {
        ApiClient.AppApi.requestWxPay(orderId, "wxpay",
                { wxResponse: PayWXResponse ->
                    val appId = wxResponse.appId
                    val partnerId = wxResponse.partnerId
                    val prepayId = wxResponse.prepayId
                    val packageValue = wxResponse.packageValue
                    val nonceStr = wxResponse.nonceStr
                    val timeStamp = wxResponse.timeStamp
                    val sign = wxResponse.sign
                    var payInfo = PayInfo(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign)
                    var ipay = PaySDK.newInstance()
                    // getActivity() is written out because the activity field shadows it. If the
                    // fragment is detached, the lambda returns and no payment request is sent, and
                    // a null PaySDK instance also skips the request.
                    ipay?.sendPayReq(getActivity() ?: return@requestWxPay, payInfo, object : PayCallBack {
                        override fun onSuccess(resultCode: String) {
                            Log.e(TAG, "-----微信-----》onPaySuccess")
                            // dismissAllowingStateLoss does not throw if the host has already
                            // saved its instance state.
                            dismissAllowingStateLoss()
                            openActivity()
                        }

                        override fun onFail(resultCode: String) {
                            Log.e(TAG, "------微信----》onPayFailure")
                            dismissAllowingStateLoss()
                        }

                        override fun onCancel(resultCode: String) {
                            Log.e(TAG, "----微信------》onPayCancle")
                            dismissAllowingStateLoss()
                        }
                    }, PayType.WXPAY)
                },
                { _: Int, msg: String ->
                    AppUtils.showToast(msg, activity)
                }
        )
    }

    // Follows the same steps as payToWX but uses PayType.ALIPAY. It builds its PayInfo from the
    // single order string in the server's response.
    private fun payToAlipay() {
        ApiClient.AppApi.requestAlipay(orderId, "alipay",
                { it: PayAlipayResponse ->
                    // Only the Alipay order string is set; every other field keeps its default.
                    val payInfo = PayInfo(orderInfo = it.orderInfo)

                    var ipay = PaySDK.newInstance()
                    ipay?.sendPayReq(getActivity() ?: return@requestAlipay, payInfo, object : PayCallBack {
                        override fun onSuccess(resultCode: String) {
                            Log.e(TAG, "-----支付宝-----》onPaySuccess")
                            dismissAllowingStateLoss()
                            openActivity()
                        }

                        override fun onFail(resultCode: String) {
                            Log.e(TAG, "-----支付宝-----》onPayFailure")
                            dismissAllowingStateLoss()
                        }

                        override fun onCancel(resultCode: String) {
                            Log.e(TAG, "-----支付宝-----》onPayCancle")
                            dismissAllowingStateLoss()
                        }
                    }, PayType.ALIPAY)
                },
                { _: Int, msg: String ->
                    AppUtils.showToast(msg, activity)
                }
        )
    }

    // Chooses what happens after a successful payment, based on the host type. An
    // OrderListActivity host stays as it is and an OrderInfoActivity host is finished.
    // OrderActivity and BuyDiamondActivity hosts are replaced by OrderListActivity, and any other
    // host gets a success toast.
    private fun openActivity() {
        if (activity is OrderListActivity) {
            return
        } else if (activity is OrderInfoActivity) {
            activity.finish()
        } else if (activity is OrderActivity) {
            val intent = Intent(activity, OrderListActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        } else if (activity is BuyDiamondActivity) {
            val intent = Intent(activity, OrderListActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        } else {
            AppUtils.showToast("支付成功", activity)
        }
    }

    companion object {

        const val TAG = "PaymentListDialog"
        private const val ARG_ORDER_INFO = "ARG_ORDER_INFO"

        /**
         * The order id goes into the arguments bundle, which the fragment keeps when recreated.
         * The activity reference is only a field and is not kept, and onViewCreated sets it again
         * from the attached host.
         */
        fun newInstance(orderId: String, activity: Activity): PaymentListDialogFragment {
            val fragment = PaymentListDialogFragment()
            val args = Bundle()
            args.putString(ARG_ORDER_INFO, orderId)
            fragment.arguments = args
            fragment.activity = activity
            return fragment
        }

    }
}
