/*
 * Shows a course's detail screen and routes the user to ordering, studying, consulting, sharing or
 * a live room. Each onStart fetches the course detail and a consult link, then renders the title,
 * schedule, buyer count, one of four price states (free, discounted, common, bought), the
 * live-lesson row and the book list. That render fills the shared fields price, isBuy, isDiscount,
 * disPrice, oneWords, isShowAddress and dialogAdapter, which the pay button, share menu, book
 * dialog and EventBus handler read later. Collapsing the app bar flips isReplace and re-prepares
 * the menu, whose share icon depends on isDiscount and isReplace. The activity stays registered on
 * EventBus from onCreate to onDestroy.
 */
package com.jallevo.app.qqk.course

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.live.CCLiveSDKManager
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.payment.OrderActivity
import com.jallevo.app.qqk.user.UserManager
import com.umeng.socialize.UMShareAPI

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_course_detail_1.*
import kotlinx.android.synthetic.main.dialog_book_show.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 课程详情
 */
class CourseDetailActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Tab labels for the three fragments added in initDataView; both go to setViewPager together,
     * so their order must match fragmentList.
     */
    private val titles = arrayOf("课程详情", "课程表", "授课老师")

    /**
     * Assigned only in getCustomService's callback, so the consult click handlers check
     * isInitialized and do nothing until that request has succeeded.
     */
    private lateinit var consultUrl: String

    /**
     * Set by renderCourseDetail to true whenever ordinaryRepeatServer is anything but "0", then
     * passed to OrderActivity as ARG_SHOW_ADDRESS.
     */
    private var isShowAddress = false
    /**
     * Assigned from the detail response; the literal "0.00" marks a free course, and the pay
     * button returns early while this is still unset.
     */
    private lateinit var price :String
    /**
     * Created only when the course has books to show and stays null otherwise; showBookDialog
     * binds whatever this holds.
     */
    private var dialogAdapter: BookDialogAdapter? = null
    private lateinit var courseId: String
    private var isReplace = false       //工具栏折叠后是否替换分享图标
    private var isDiscount = false      //是否打折
    /**
     * Holds the response's discountFlag string: "0" sends the pay button to ordering, any other
     * value to PackageDetailActivity.
     */
    private var isBuy = "0"             //是否购买
    /**
     * Course summary passed as the description text of the share dialog.
     */
    private var oneWords = ""
    /**
     * Filled by showDiscountPrice and sent as the discount price when getShareEvent opens an
     * order.
     */
    private var disPrice = ""

    private val fragmentList = ArrayList<Fragment>()

    companion object {
        // Intent extra key that onCreate reads to get the course id.
        const val COURSE_ID = "courseId"
        // MessageEvent code that getShareEvent reacts to.
        const val SHARECODE = 13
        const val PRICE_TYPE = "1"
        const val DIS_PRICE_TYPE = ""
        val TAG = "CourseDetailActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail_1)
        EventBusUtil.register(this)

        // The launching intent must carry this extra, because courseId feeds every request and
        // every order intent.
        courseId = intent.getStringExtra(COURSE_ID)
        initToolBarSetting()
        initDataView()
    }

    private fun initToolBarSetting() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        coll_toolbar_layout.setExpandedTitleColor(resources.getColor(R.color.color_translucent))
        coll_toolbar_layout.setCollapsedTitleTextColor(resources.getColor(R.color.color_black))
    }

    /**
     * verticalOffset is 0 when fully expanded and grows negative as the bar collapses, so the
     * collapsed branch runs once its absolute value reaches totalScrollRange. With a range of 400,
     * an offset of -400 shows the title and the dark arrow, while -399 clears them. Each call
     * invalidates the menu so onPrepareOptionsMenu runs again.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val absHeight = Math.abs(verticalOffset)
        if (absHeight >= appbarLayout.totalScrollRange) {
            coll_toolbar_layout.title = tv_course_title.text.toString()
            toolbar.setNavigationIcon(R.mipmap.base_title_left_arrow)
            isReplace = true
            invalidateOptionsMenu()
        } else {
            toolbar.setNavigationIcon(R.drawable.course_left_back_arrow)
            coll_toolbar_layout.title = ""
            isReplace = false
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.course_detail_menu, menu)
        return true
    }

    /**
     * isDiscount is checked first, so during a discount the share icon is cleared whatever the
     * collapse state; otherwise the collapsed or expanded icon follows isReplace.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        when {
            isDiscount -> menu?.findItem(R.id.action_share)?.icon = null
            isReplace -> menu?.findItem(R.id.action_share)?.icon = resources.getDrawable(R.drawable.ic_share_black_selector)
            else -> menu?.findItem(R.id.action_share)?.icon = resources.getDrawable(R.drawable.course_share_black_selector)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_share) {
            // Sharing from the menu is skipped during a discount, matching the icon that was
            // cleared for that state; the shared link is built from courseId.
            if (!isDiscount) {
                val web = "http://m.courseshop.example/product-" + courseId + ".html"
                ShareListDialogFragment.newInstance(this, 6, web, tv_course_title.text.toString(), oneWords)
                        .show(supportFragmentManager,"ShareListDialogFragment")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The listener is attached only while resumed and removed in onPause, so offset changes
        // are not received while the screen is paused.
        appbarLayout.addOnOffsetChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        appbarLayout.removeOnOffsetChangedListener(this)
    }

    private fun initDataView() {
        fragmentList.add(CourseDetailFragment())
        fragmentList.add(ClassScheduleFragment())
        fragmentList.add(CourseTeacherFragment())
        tab_layout.setViewPager(viewpager, titles, this, fragmentList)

        rl_book_btn.setOnClickListener { showBookDialog() }

        // 立即购买
        RxView.clicks(btn_pay).throttleFirst(3, TimeUnit.SECONDS).subscribe {
            // throttleFirst accepts a click and then drops further clicks for three seconds; this
            // guard also ignores taps made before the first detail response arrives.
            if (!::price.isInitialized) return@subscribe
            // If not bought, a price of "0.00" creates a free order on the server, and any other
            // price opens OrderActivity with that price as both order and discount price. A bought
            // course opens PackageDetailActivity instead; discounted prices reach the order screen
            // only through getShareEvent.
            if (isBuy == "0") {
                if (price == "0.00") {
                    createOrder()
                } else {
                    toOrderInfo(price, price, "")
                }
            } else {
                toFreeCourseDetail()
            }
        }

        bt_consult.setOnClickListener {
            if (::consultUrl.isInitialized) WebActivity.start(this, consultUrl)
        }

        tv_consult.setOnClickListener {
            if (::consultUrl.isInitialized) WebActivity.start(this, consultUrl)
        }

        // 课程购买来源
        ll_source_layout.setOnClickListener {
            toOrderInfo(price, price, "")
        }

        // 分享按钮
        ll_share_layout.setOnClickListener { ShareListDialogFragment.newInstance(this, 5)
                .show(supportFragmentManager,"ShareListDialogFragment") }
        }

    private fun toFreeCourseDetail() {
        val intent = Intent(this, PackageDetailActivity::class.java)
        intent.putExtra("product_id", courseId)
        startActivity(intent)
    }

    /**
     * discountPrice has a default but discount does not, so callers pass all three arguments
     * positionally; the extras carry the address flag, course id, price, title and discount
     * fields.
     */
    private fun toOrderInfo(orderPrice: String, discountPrice: String = "", discount: String) {
        val intent = Intent(this, OrderActivity::class.java)
        intent.putExtra("ARG_SHOW_ADDRESS", isShowAddress)
        intent.putExtra("PRODUCT_ID", courseId)
        intent.putExtra("ARG_PRICE", orderPrice)
        intent.putExtra("ARG_TITLE", tv_course_title.text.toString())
        intent.putExtra("discount", discount)
        intent.putExtra("discount_price", discountPrice)
        startActivity(intent)
    }

    /**
     * 免费课程购买交互
     */
    private fun createOrder() {
        // Places a zero-price order; on success it goes straight to PackageDetailActivity, and on
        // failure it shows the server's message as a toast.
        ApiClient.AppApi.createOrder(courseId, UserManager.userId(), "0", "", "", "", "", "", { toFreeCourseDetail() }, { _, message ->
            AppUtils.showToast(message, this)
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back from the order screen reloads the detail and can
        // switch the page to the bought state.
        getCourseDetailInfo()
        getCustomService()
    }

    private fun getCustomService() {
        // Appends the current user name as a username query parameter to the consult link from the
        // public info response.
        ApiClient.AppApi.getPublicInfo { consultUrl = "${it.consultUrl}?username=${UserManager.userName()}" }
    }

    private fun getCourseDetailInfo() {
        ApiClient.CourseApi.getCourseDetail(courseId, UserManager.userId()) { b ->
            renderCourseDetail(b)
            // Sent sticky so subscribers that register later still receive the share data. Code 0
            // carries the share title, and code 1 carries liveId and discountFlag joined by a
            // comma, for example "123,0".
            EventBus.getDefault().postSticky(b.shareEvent)
            EventBus.getDefault().post(MessageEvent(0, b.shareTitle))
            EventBus.getDefault().post(MessageEvent(1, b.liveId + "," + b.discountFlag))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderCourseDetail(b: CourseDetailResponse) {
        Glide.with(this).load(b.cover)
                .apply(RequestOptions()
                        .placeholder(R.drawable.course_detail_default)
                        .override(750, 434)).into(iv_icon_head)
        tv_course_title.text = b.title
        // startDate and endDate are strings parsed with toInt before formatting, so a non-numeric
        // value throws NumberFormatException. The text ends with the lesson count, for example
        // "(共12课时)".
        val dateText = "授课周期：" + AppUtils.formatDate(b.startDate.toInt()) + "-" +
                AppUtils.formatDate(b.endDate.toInt()) + "(共" + b.lessonCount + "课时)"
        tv_date.text = dateText
        oneWords = b.oneWords  // 一句话

        val buyCount: CharSequence = "已有" + b.buyCount + "人已购买"
        // The colour span runs from index 2, just after "已有", to the first "人". For buyCount 35
        // the text is "已有35人已购买" and the span 2..4 covers "35".
        tv_buy_num.text = SpannableString(buyCount).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 2, buyCount.indexOf("人"), 0)
        }
        tv_num.text = buyCount

        isBuy = b.discountFlag
        price = b.price
        when {
            isBuy == "0" -> {
                if (price == "0.00") showFreeState()
                else {
                    // The discount view needs start time, end time and status all present, status
                    // "1", and the current time inside the window. Times are seconds and are
                    // multiplied by 1000 to compare with currentTimeMillis, so start 1000 and end
                    // 2000 give a window from 1,000,000 to 2,000,000 ms. In every other case the
                    // common price is shown.
                    if (!b.discountStartTime.isNullOrEmpty() && !b.discountEndTime.isNullOrEmpty() && !b.discountStatus.isNullOrEmpty() && b.discountStatus == "1") {
                        if (System.currentTimeMillis() >= (b.discountStartTime.toLong() * 1000) && System.currentTimeMillis() <= (b.discountEndTime.toLong() * 1000)) showDiscountPrice(b)
                        else showCommonPrice(b)
                    } else {
                        showCommonPrice(b)
                    }
                }
            }
            else -> showBoughtState()  // 已购买
        }
        //直播相关
        if (b.liveStatus.isNotEmpty()) {
            tv_recent_date.visibility = View.VISIBLE
            rl_live_btn.visibility = View.VISIBLE
            view_line.visibility = View.VISIBLE
            tv_live_title.text = AppUtils.formatTime(b.liveDate.toInt()) + " " + b.liveTitle
            // Status "1" shows the not-yet-open label and "3" the live label; any other non-empty
            // status hides the live button and divider but leaves the recent-date text visible.
            when {
                b.liveStatus == "1" -> {
                    tv_live_unopen.visibility = View.VISIBLE
                }
                b.liveStatus == "3" -> {
                    tv_living.visibility = View.VISIBLE
                }
                else -> {
                    rl_live_btn.visibility = View.GONE
                    view_line.visibility = View.GONE
                }
            }
        } else {
            rl_live_btn.visibility = View.GONE
            tv_recent_date.visibility = View.INVISIBLE
        }
        //书
        if (b.ordinaryRepeatServer == "1" && b.books.size != 0) {
            // The book row appears only when ordinaryRepeatServer is "1" and the book list is
            // non-empty; its adapter is then reused by showBookDialog.
            ll_books.visibility = View.VISIBLE
            dialogAdapter = BookDialogAdapter()
            dialogAdapter?.setNewData(b.books)
            val bookNumText = "${b.books.size}套教材"
            tv_book_num.text = bookNumText
        } else {
            ll_books.visibility = View.GONE
        }
        isShowAddress = b.ordinaryRepeatServer != "0"  // 普通配套
        // Opening the live room needs either a discountFlag other than "0" or a free price;
        // otherwise the user gets a toast saying the course has not been bought.
        rl_live_btn.setOnClickListener {
            if (b.discountFlag != "0") {
                getVideoUrl(b)
            } else {
                if (b.price == "0.00") {
                    getVideoUrl(b)
                } else {
                    AppUtils.showToast("您尚未购买", this)
                }
            }
        }
    }

    /**
     * Swaps in the discount layout and shrinks the currency sign to 60% size, since the span 0..1
     * covers just "¥". When the countdown ends, showCommonPrice switches the page back and clears
     * isDiscount. The non-null assertions rely on renderCourseDetail having already checked these
     * fields for emptiness.
     */
    private fun showDiscountPrice(b: CourseDetailResponse) {
        rl_pre_layout.visibility = View.VISIBLE
        rl_comm_price.visibility = View.GONE
        price_discount_layout.visibility = View.VISIBLE
        rl_comm_bottom.visibility = View.GONE
        val price = SpannableStringBuilder("¥" + AppUtils.formatPrice(b.price))
        price.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_price.text = price
        tv_source_price.text = AppUtils.formatPrice(b.originalPrice)
        // This assignment replaces all existing paint flags with strike-through plus
        // anti-aliasing.
        tv_source_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tv_fin_price.text = "¥" + AppUtils.formatPrice(b.price)
        tv_dis_price.text = "¥${AppUtils.formatPrice(b.discountPrice!!)}"
        countDownTimer.setStopTime(b.discountEndTime!!.toLong())
        countDownTimer.setTimeEndListener { showCommonPrice(b) }
        disPrice = b.discountPrice
        isDiscount = true
        invalidateOptionsMenu()
    }

    /**
     * Shows the same shrunken-sign price in both price views and makes the consult button visible.
     * It clears isDiscount and refreshes the menu so the share icon comes back, also when reached
     * from the discount countdown.
     */
    private fun showCommonPrice(e: CourseDetailResponse) {
        rl_pre_layout.visibility = View.GONE
        rl_comm_price.visibility = View.VISIBLE
        price_discount_layout.visibility = View.GONE
        rl_comm_bottom.visibility = View.VISIBLE
        val commonPrice = SpannableStringBuilder("¥" + AppUtils.formatPrice(e.price))
        commonPrice.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_money_num.text = commonPrice
        tv_money_num.setTextColor(resources.getColor(R.color.color_FFFF5900))
        tv_money.text = commonPrice
        tv_money.setTextColor(resources.getColor(R.color.color_FFFF5900))
        tv_money.setBackgroundColor(resources.getColor(R.color.color_translucent))
        bt_consult.visibility = View.VISIBLE
        isDiscount = false
        invalidateOptionsMenu()
    }

    /**
     * Shows the bought text in place of a price and relabels the pay button; unlike the two price
     * methods, this and showFreeState leave isDiscount and the menu unchanged.
     */
    private fun showBoughtState() {
        rl_pre_layout.visibility = View.GONE
        rl_comm_price.visibility = View.VISIBLE
        price_discount_layout.visibility = View.GONE
        rl_comm_bottom.visibility = View.VISIBLE
        tv_money_num.text = "您已经购买此课程了亲！"
        tv_money_num.setTextColor(resources.getColor(R.color.color_FF999999))
        tv_money_num.setTextSize(14f)
        tv_money.text = "已购买"
        tv_money.setTextColor(resources.getColor(R.color.color_FF333333))
        tv_money.background = resources.getDrawable(R.drawable.money_back_ground)
        tv_money.setTextSize(14f)
        btn_pay.text = "立即学习"
        bt_consult.visibility = View.INVISIBLE
    }

    private fun showFreeState() {
        rl_pre_layout.visibility = View.GONE
        rl_comm_price.visibility = View.VISIBLE
        price_discount_layout.visibility = View.GONE
        rl_comm_bottom.visibility = View.VISIBLE
        tv_money_num.text = "免费"
        tv_money_num.setTextColor(resources.getColor(R.color.color_FF00B956))
        tv_money.text = "免费"
        tv_money.setTextColor(resources.getColor(R.color.color_FF00B956))
        tv_money.setBackgroundColor(resources.getColor(R.color.color_translucent))
        btn_pay.text = "立即学习"
        bt_consult.visibility = View.INVISIBLE
    }

    /**
     * A response with code "1" and videoType "3" enters the live room through CCLiveSDKManager;
     * code "1" with any other videoType does nothing. Other codes and request failures show the
     * message as a toast.
     */
    private fun getVideoUrl(e: CourseDetailResponse) {
        val userId = UserManager.userId()
        ApiClient.CourseApi.getLiveUrl(e.liveId, userId, e.courseType, { it ->
            when {
                it.code == "1" -> if (it.videoType == "3") {
                    CCLiveSDKManager.enterCCRoom(this, it.roomId, it.roomUserId, it.roomType)
                }
                else -> AppUtils.showToast(it.message, this)
            }
        }, { _, message ->
            AppUtils.showToast(message, this)
        })
    }

    /**
     * Builds a new bottom sheet on every tap but reuses the shared dialogAdapter; the title count
     * is read from that adapter's data.
     */
    private fun showBookDialog() {

        /*取出Dialog的View视图*/
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_book_show, null)
        view.rcy_book_dialog.layoutManager = LinearLayoutManager(this)
        view.rcy_book_dialog.adapter = dialogAdapter
        view.tv_dialog_title.text = "${dialogAdapter?.data?.size}套配套图书"
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        dialog.show()
        view.iv_close.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Binds only each book's name into the item layout.
     */
    class BookDialogAdapter : BaseQuickAdapter<BookData, BaseViewHolder>(R.layout.item_book_dialog) {
        override fun convert(helper: BaseViewHolder?, item: BookData?) {
            helper?.setText(R.id.tv_book_name, item?.name)
        }
    }

    /**
     * Passes the result on to UMShareAPI so the share SDK receives its callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Runs on the main thread. It reacts only to SHARECODE while a discount is active, then opens
     * the order with disPrice as the discount price and "1" as the discount marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getShareEvent(event: MessageEvent<Int>) {
        if (event.code == SHARECODE) {
            if (isDiscount) {
                toOrderInfo(price, disPrice, "1")      // 分享后是否开启购买
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so no events reach this instance after it is
        // destroyed.
        EventBusUtil.unregister(this)
    }
}
