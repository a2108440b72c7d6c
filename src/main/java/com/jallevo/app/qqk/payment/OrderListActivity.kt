/*
 * Shows the user's orders as a paged list, lets them pay orders that are still waiting for
 * payment, and opens the details screen for any other tap. Each onResume sets page to 1 and calls
 * getList, which replaces the list; the adapter's load-more callback increments page and calls
 * getList, which appends. The pay button goes through payToWay. That method chooses a path from
 * AppUtils.getChannel() and the package name: it can fetch vendor pay parameters through ApiClient
 * and call PaySDK or HWPayUtils, or it can show PaymentListDialogFragment. A successful PaySDK
 * payment calls onResume, which reloads the list from the first page.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.network.OrderListResponse
import com.jallevo.app.qqk.user.UserManager
import com.xf.paycontrol.LoginStatus
import com.xf.paycontrol.PayCallBack
import com.xf.paycontrol.PayInfo
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity() {
    private lateinit var orderlistAdapter: OrderListAdapter
    // The 1-based page number sent to loadOrders as a string. onResume, the load-more callback and
    // getList all share it, and getList reads it to choose between replacing the list and
    // appending to it.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_list)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_my_order)

        val layoutManager = LinearLayoutManager(this)
        order_list.layoutManager = layoutManager
        orderlistAdapter = OrderListAdapter()
        order_list.adapter = orderlistAdapter
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        // getDrawable can return null; in that case the decoration keeps its default divider
        // drawable.
        ContextCompat.getDrawable(this@OrderListActivity, R.drawable.shape_divider_transparent)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        order_list.addItemDecoration(dividerItemDecoration)

        // Only item_pay, item_content and goods_detail are registered as clickable children in
        // bindItem, so the else branch handles taps on the content area and the goods detail view.
        orderlistAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as OrderListResponse
            when (view.id) {
                R.id.item_pay -> {
                    val chn = AppUtils.getChannel()
                    // Only channel "5" with this exact package name logs in with PaySDK before
                    // paying. Every other case goes straight to payToWay.
                    if(chn == "5"
                        && packageName == "com.jallevo.app.qqk") {
                        loginForMi {
                            payToWay(item)
                        }
                    } else{
                        payToWay(item)
                    }
                }
                else -> {
                    val intent = Intent(this, OrderInfoActivity::class.java)
                    intent.putExtra("ARG_ORDER_ID", item.orderId)
                    startActivity(intent)
                }
            }
        }

        // page is incremented before the request, so getList fetches the next page and its page !=
        // 1 branch appends the results.
        orderlistAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            page++
            getList()
        }, order_list)
    }

    private fun loginForMi(listener: () -> Unit) {
        // If newControlInstance returns null, the safe call skips login, the listener never runs
        // and the user sees no feedback.
        val controlApi = PaySDK.newControlInstance()
        controlApi?.login(this, object : LoginStatus {
            override fun onLogin(code: Int, info: String) {
                if (code != 0) {
                    AppUtils.showToast("支付失败，请重试", this@OrderListActivity)
                } else {
                    // The pay listener runs before the login flag is stored, and only when code is
                    // 0. Any non-zero code shows a failure toast instead.
                    listener()
                    UserManager.setMiLogin(true)
                }
            }
        })
    }

    // Channel "5" pays through Xiaomi, "3" through vivo, "1" through Huawei
    private fun payToWay(item: OrderListResponse) {
        val chn = AppUtils.getChannel()
        when (chn) {
            "5" -> {
                // The package check sends the same channel down two paths: this package pays
                // in-app through PaySDK, and any other package gets the payment list dialog.
                if (packageName == "com.jallevo.app.qqk") {
                    ApiClient.AppApi.payMi(item.orderId,
                        {
                            // it is the response from payMi. Only its orderId, appId and sign go
                            // into PayInfo, in the 8th, 12th and 13th positions, and every other
                            // slot is null.
                            val payInfo = PayInfo(null, null, null, null, null, null, null, it.orderId,
                                null, null, null, it.appId, it.sign)
                            val payApi = PaySDK.newInstance()
                            payApi?.sendPayReq(this@OrderListActivity, payInfo, object: PayCallBack {
                                override fun onSuccess(resultCode: String) {
                                    // Calling onResume resets page to 1 and reloads the list, so
                                    // the paid order now shows as paid.
                                    onResume()
                                }

                                override fun onFail(resultCode: String) {
                                    AppUtils.showToast("支付失败", this@OrderListActivity)
                                }

                                override fun onCancel(resultCode: String) {
                                    AppUtils.showToast("支付取消", this@OrderListActivity)
                                }
                            }, PayType.MIPAY)
                        },
                        {
                             // The error callback shows the server's info text in a toast and
                             // ignores code.
                             code, info ->
                            AppUtils.showToast(info, this)
                        }
                    )
                } else {
                    PaymentListDialogFragment
                        .newInstance(item.orderId, this)
                        .show(supportFragmentManager, "PaymentListDialog")
                }
            }
            "3" -> {
                if (packageName == "com.jallevo.app.qqk") {
                    ApiClient.AppApi.payVivo(item.orderId,
                        {
                            // Unlike the channel "5" call, this fills the first slot with the
                            // order id and passes amount, product name, description, notify URL
                            // and signature from the payVivo response.
                            val payInfo = PayInfo(it.orderId, null, null, null, null, null, it.appId,
                                it.orderAmount, it.productName, it.productDesc, it.notifyUrl, it.vivoSignature)
                            val payApi = PaySDK.newInstance()
                            payApi?.sendPayReq(this@OrderListActivity, payInfo, object: PayCallBack {
                                override fun onSuccess(resultCode: String) {
                                    onResume()
                                }

                                override fun onFail(resultCode: String) {
                                    AppUtils.showToast("支付失败", this@OrderListActivity)
                                }

                                override fun onCancel(resultCode: String) {
                                    AppUtils.showToast("支付取消", this@OrderListActivity)
                                }
                            }, PayType.VIVOPAY)
                        },
                        {
                            code, info ->
                            AppUtils.showToast(info, this)
                        }
                    )
                } else {
                    PaymentListDialogFragment
                        .newInstance(item.orderId, this)
                        .show(supportFragmentManager, "PaymentListDialog")
                }
            }
            "1" -> {
                ApiClient.AppApi
                    .payHw(item.orderId,
                        {
                            // Channel "1" has no package check. The payHw response and the order
                            // id are handed to HWPayUtils.payHw, and no list reload is triggered
                            // here.
                            HWPayUtils.payHw(this, it, item.orderId)
                        },
                        {
                            code, info ->
                            AppUtils.showToast(info, this)
                        }
                    )
            }
            else -> {
                // Any channel value not matched above falls back to the generic payment list
                // dialog for this order.
                PaymentListDialogFragment
                    .newInstance(item.orderId, this)
                    .show(supportFragmentManager, "PaymentListDialog")
            }
        }
    }


    override fun onResume() {
        super.onResume()


        // Resetting to page 1 makes getList replace the adapter data instead of appending, so
        // returning to the screen shows a fresh first page.
        page = 1
        getList()
    }

    private fun getList() {
        ApiClient.AppApi
            .loadOrders(page.toString(),
                {
                    if (page == 1) {
                        // setNewData replaces all rows. disableLoadMoreIfNotFullPage then turns
                        // load-more off when the first page does not fill the screen.
                        orderlistAdapter.setNewData(it)
                        orderlistAdapter.disableLoadMoreIfNotFullPage(order_list)
                    } else {
                        // An empty later page marks the end of loading, so no further load-more
                        // requests are made. A non-empty page is appended and the loading footer
                        // is cleared.
                        if (it.size == 0) {
                            orderlistAdapter.loadMoreEnd()
                        } else {
                            orderlistAdapter.addData(it)
                            orderlistAdapter.loadMoreComplete()
                        }

                    }
                }
            )
    }

    // Binds each OrderListResponse to an R.layout.item_order row. isPayWaiting decides the status
    // text and colour, the price label, the deadline line and whether the pay button is visible.
    class OrderListAdapter : BaseQuickAdapter<OrderListResponse, BaseViewHolder>(R.layout.item_order) {
        override fun convert(helper: BaseViewHolder, item: OrderListResponse) {
            bindItem(helper, item)
        }

        protected fun bindItem(helper: BaseViewHolder, item: OrderListResponse) {
            helper.setText(R.id.item_id, mContext.getString(R.string.format_order_id, item.orderId))
            helper.setText(R.id.item_status, if (item.isPayWaiting) R.string.label_pay_waiting else R.string.label_paid)
            helper.setTextColor(R.id.item_status, ContextCompat.getColor(mContext, if (item.isPayWaiting) R.color.colorPrimaryRed else R.color.colorLightGrey))
            val iv = helper.getView<ImageView>(R.id.item_image)
            ImageLoader.load(iv, item.imageUrl, R.drawable.welfare_activity_default)
            helper.setText(R.id.item_title, item.title)
            // setGone shows the marker when the flag is true and hides it completely when the flag
            // is false.
            helper.setGone(R.id.item_mark_book, item.isMarkBook)
            helper.setGone(R.id.item_mark_video, item.isMarkVideo)
            helper.setText(R.id.item_type, mContext.getString(R.string.format_goods_type, item.goodsType))
            helper.setText(R.id.item_time, mContext.getString(R.string.format_order_time, item.createTime))
            val t1 = if (item.isPayWaiting)
                mContext.getString(R.string.label_pay_rmb_waiting)
            else
                mContext.getString(R.string.label_pay_rmb_finish)
            val spanned = SpannableStringBuilder(t1 + item.price)
            // Only the label prefix is scaled to 60 percent, and the price after it keeps full
            // size.
            spanned.setSpan(RelativeSizeSpan(0.6f), 0, t1.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.item_price, spanned)

            val t2 = mContext.getString(R.string.label_pay_finish_time)
            val t3 = item.payTime + " " + t2
            val spanned2 = SpannableStringBuilder(t3)
            // The red span covers only payTime. For example, if payTime is 5 characters and t2 is
            // 4, t3 is 10 characters long and the span ends at 10 - 4 - 1 = 5.
            spanned2.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimaryRed)),
                0, t3.length - t2.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Paid orders get empty text, so the deadline line only appears for orders still
            // waiting for payment.
            helper.setText(R.id.item_last_pay, if (item.isPayWaiting) spanned2 else "")

            helper.setGone(R.id.item_pay, item.isPayWaiting)
            // Registering these child ids routes taps on them to the activity's
            // setOnItemChildClickListener, which tells them apart by view id.
            helper.addOnClickListener(R.id.item_pay)
            helper.addOnClickListener(R.id.item_content)
            helper.addOnClickListener(R.id.goods_detail)


        }
    }

    companion object {
        const val TAG = "OrderListActivity"
    }
}
