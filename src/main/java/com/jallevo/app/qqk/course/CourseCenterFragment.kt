/*
 * Shows a course home screen: a list of recommended courses, a header with an ad banner, a count
 * of the user's courses and shortcut links, and a footer linking to all courses. initRecyclerView,
 * run from onViewCreated, builds the header and footer and stores the banner and count views.
 * onResume and pull-to-refresh both call the same four loaders. Their callbacks fill the banner,
 * the count text, the booking and contact fields, and the adapter rows. Tapping a banner page
 * records the hit, then opens an in-app screen chosen from the ad's link or a web page.
 */
package com.jallevo.app.qqk.course

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import kotlinx.android.synthetic.main.fragment_course_center.*

class CourseCenterFragment : Fragment() {

    private lateinit var recommendAdapter: CourseAdapter
    private lateinit var banner: ConvenientBanner<AdsActivityResponse>
    private lateinit var tvHeadCourse: TextView
    // bookUrl, consultUrl and callPhone are set only inside the loadPublicInfo callback, all three
    // together, so checking bookUrl alone tells whether the other two are ready.
    private lateinit var bookUrl: String
    private lateinit var consultUrl: String
    private lateinit var callPhone: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // activity!! throws if the fragment is not attached; this runs from onViewCreated, where
        // an activity is present.
        course_recyview.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        recommendAdapter = CourseAdapter(R.layout.item_course_layout)
        // The header is inflated without a parent and handed to the adapter, which places it above
        // the course rows.
        val headView: View = LayoutInflater.from(activity).inflate(R.layout.header_course_layout, null)
        initHeadViewLayout(headView)
        recommendAdapter.setHeaderView(headView)
        val llTopInfo = headView.findViewById<RelativeLayout>(R.id.rl_course)
        llTopInfo.setOnClickListener { startActivity(Intent(activity, MyCourseActivity::class.java)) }

        val footerView: View = LayoutInflater.from(activity).inflate(R.layout.footer_course_layout, null)
        recommendAdapter.setFooterView(footerView)
        val llMoreInfo = footerView.findViewById<ConstraintLayout>(R.id.course_more)

        llMoreInfo.setOnClickListener { startActivity(Intent(activity, AllCourseActivity::class.java)) }
        // Kept as a field because onResume and the refresh handler both reload the banner through
        // this reference.
        banner = headView.findViewById(R.id.course_banner)

        course_recyview.adapter = recommendAdapter
        recommendAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val intent = Intent(activity, CourseDetailActivity::class.java)
            // The course id of the tapped row is read from the adapter's current data list, which
            // loadRecommendCourses replaces on each reload.
            intent.putExtra("courseId", recommendAdapter.data[position].id)
            startActivity(intent)
        })
        tvHeadCourse = headView.findViewById(R.id.tv_head_course)
        // Only pull-to-refresh is used; load-more is turned off, so the empty onLoadMore handler
        // never has work to do.
        easyRefreshLayout.setLoadMoreModel(LoadModel.NONE)
        easyRefreshLayout.setBackgroundColor(resources.getColor(R.color.color_white))
        easyRefreshLayout.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onLoadMore() {

            }

            // Pull-to-refresh: reload everything, then end the refresh state.
            override fun onRefreshing() {
                initTopBanner(banner)
                updateCourseCount()
                loadPublicInfo()
                loadRecommendCourses()
                easyRefreshLayout.refreshComplete()
            }
        })
    }

    // Runs on every return to this screen, so the count, banner, contact info and recommendations
    // reload after the user leaves a screen opened from here.
    override fun onResume() {
        super.onResume()
        initTopBanner(banner)
        updateCourseCount()
        loadPublicInfo()
        loadRecommendCourses()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCourseCount() {
        ApiClient.CourseApi.getMyCourses(
                UserManager.userId(),
                UserManager.getExamGoalId()) {
            // The text is built from the size of the returned list; for 3 courses it reads
            // "已添加3个课程".
            tvHeadCourse.text = "已添加" + it.size.toString() + "个课程"
        }
    }

    private fun initHeadViewLayout(headView: View) {
        headView.findViewById<TextView>(R.id.tv_all_course).setOnClickListener {
            startActivity(Intent(activity, AllCourseActivity::class.java))
        }

        headView.findViewById<TextView>(R.id.tv_live_course).setOnClickListener {
            startActivity(Intent(activity, PublicLiveCourseActivity::class.java))
        }

        headView.findViewById<TextView>(R.id.tv_book_course).setOnClickListener {
            // Taps are ignored until the public-info response has set bookUrl; after that the
            // booking page opens with the consult link and phone number.
            if (::bookUrl.isInitialized) WebActivity.start(activity!!, bookUrl, true, consultUrl, callPhone)
        }
    }

    private fun initTopBanner(banner: ConvenientBanner<AdsActivityResponse>) {
        ApiClient.AdsApi.getAdsActivities(
                "3",
                "1",
                "3",
                UserManager.getExamGoalId()) {
            // Every response rebuilds the banner pages and its click listener from the new list.
            bannerSetting(banner, it)
        }
    }

    private fun loadPublicInfo() {
        ApiClient.AppApi.getPublicInfo { response ->
            bookUrl = response.bookUrl
            callPhone = response.callPhone
            // The user name is appended as a query parameter: base consult link + "?username=" +
            // the current user name.
            consultUrl = response.consultUrl + "?username=" + UserManager.userName()
        }
    }

    private fun loadRecommendCourses() {
        ApiClient.CourseApi.getRecommendCourses(
                "100", UserManager.getExamGoalId(),
                "1") {
            // setNewData replaces the whole list rather than appending, so repeated reloads do not
            // duplicate rows.
            recommendAdapter.setNewData(it.list)
        }
    }

    private fun bannerSetting(banner: ConvenientBanner<AdsActivityResponse>, data: java.util.ArrayList<AdsActivityResponse>) {
        // The two indicator drawables are given in unfocused, focused order.
        banner.setPages(BannerHolderCreator(), data)
                .setPageIndicator(intArrayOf(R.drawable.indicator_unfocused, R.drawable.indicator_focused))
        banner.setCanLoop(true)
        banner.setPointViewVisible(true)
        // Pages advance automatically every 4000 ms, and looping lets the last page wrap to the
        // first.
        banner.startTurning(4000L)
        banner.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The hit is recorded before navigating. data is the list this listener was built
                // with, so position matches the pages currently shown.
                ApiClient.AppApi.hitAdsRecord(data[position].id, UserManager.userId(), HitAdsRecordLambda)
                val response = data[position]
                bannerToDetail(response)
            }

        })
    }

    // Jump type "1" opens a page inside the app; any other type opens the link in a web page.
    private fun bannerToDetail(data: AdsActivityResponse) {
        if (data.linkType == "1") {
            // These fixed codes open specific screens. The first three open the all-courses screen
            // at tab index 0, 1 or 2.
            when (data.link) {
                "yh" ->
                    AllCourseActivity.startToActivity(activity!!, 0)

                "jp" ->
                    AllCourseActivity.startToActivity(activity!!, 1)

                "shsh" ->
                    AllCourseActivity.startToActivity(activity!!, 2)

                "gkk" -> {
                    startActivity(Intent(activity, PublicLiveCourseActivity::class.java))
                }

                "futk" -> {
                    // No screen is opened here; an event with code 3 is posted for whatever
                    // listens on the event bus.
                    EventBusUtil.sendEvent(MessageEvent(3))
                }

                else -> {
                    if (data.link.contains("mock_")) {
                        // The part after the first underscore is the id: "mock_12" splits into
                        // ["mock", "12"], and "12" is sent as examId.
                        val examId = data.link.split("_")
                        startActivity(Intent(activity, ExamSignUpActivity::class.java).putExtra("examId", examId[1]))
                    } else {

                        if (data.link.contains("vip_")) {
                            // Same split as the mock case: "vip_7" gives "7" as the course id for
                            // the VIP exam screen.
                            val courseId = data.link.split("_")
                            startActivity(Intent(activity, VipExamActivity::class.java)
                                    .putExtra("courseId", courseId[1]))
                        } else {
                            // Any other in-app link is treated as a plain course id.
                            startActivity(Intent(activity, CourseDetailActivity::class.java)
                                    .putExtra("courseId", data.link))
                        }
                    }

                }
            }
        } else
            WebActivity.start(activity!!, data.link, true, data.title)
    }

    // Banner page holder: initView finds the image view once, and updateUI loads each ad's image
    // into it with the "course" tag.
    class LocalImageHolderView(itemView: View?) : Holder<AdsActivityResponse>(itemView) {
        private var imageView: ImageView? = null

        override fun updateUI(data: AdsActivityResponse?) {
            // Both !! operators throw if initView found no iv_banner or the page data is null.
            ImageLoader.loadWithTag(imageView!!, data!!.imageUrl, "course")
        }

        override fun initView(itemView: View?) {
            imageView = itemView?.findViewById(R.id.iv_banner)
        }

    }

    // Binds one recommended course row: the teacher strip, the name, the price, an optional
    // message line and the buyer count.
    class CourseAdapter(layoutResId: Int) : BaseQuickAdapter<CourseItem, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: CourseItem) {
            initTeacherList(helper, item)
            helper.setText(R.id.tv_course_name, item.name)
            // The price is compared as an exact string, so only "0.00" shows as free; "0" would
            // fall to the priced branch.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_course_price, "免费")
                helper.setTextColor(R.id.tv_course_price, mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                helper.setTextColor(R.id.tv_course_price, mContext.resources.getColor(R.color.color_FFFF5900))
                val colorSpan = SpannableStringBuilder("¥" + AppUtils.formatPrice(item.price))
                // The span covers index 0 to 1, so only the "¥" sign is drawn at 60% size and the
                // number stays full size.
                colorSpan.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_course_price, colorSpan)
            }

            helper.setText(R.id.tv_course_msg, item.msg)
            // The message text is always set. The view is hidden when it is null or empty, so rows
            // reused with an empty message show no leftover line.
            if (TextUtils.isEmpty(item.msg)) {
                helper.setVisible(R.id.tv_course_msg, false)
            } else {
                helper.setVisible(R.id.tv_course_msg, true)
            }

            val sp = SpannableString("已有" + item.buyNum + "人已购买")
            // The colour runs from index 2, just after "已有", up to the first "人". For buyNum 25
            // the text is "已有25人已购买", "人" sits at index 4, and only "25" turns orange.
            sp.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 2, "已有${item.buyNum}人已购买".indexOf("人"), 0)
            helper.setText(R.id.tv_people_num, sp)
        }

        private fun initTeacherList(helper: BaseViewHolder, item: CourseItem) {
            // A new layout manager and adapter are attached every time the row is bound, so
            // recycled rows never keep another course's teachers.
            helper.getView<RecyclerView>(R.id.name_recyview).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            val headImageAdapter = HeadImageAdapter(R.layout.item_course_name_img)
            helper.getView<RecyclerView>(R.id.name_recyview).adapter = headImageAdapter
            headImageAdapter.setNewData(item.teachers)
        }

    }

    class HeadImageAdapter(layoutResId: Int) : BaseQuickAdapter<TeacherInfo, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: TeacherInfo) {
            // Avatars are cropped to circles, and the default avatar is shown while the image
            // loads.
            Glide.with(mContext).load(item.avatar).apply(RequestOptions().circleCrop().placeholder(R.drawable.user_avatar_default))
                    .into(helper.getView<ImageView>(R.id.iv_head_icon))
            helper.setText(R.id.tv_name_text, item.name)
        }

    }

}
