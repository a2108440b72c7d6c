/*
 * Builds a screen with one vertical list of packages, a header that holds an auto-turning banner,
 * and a footer that holds two more lists. All of them are filled from ApiClient calls keyed by
 * UserManager.getExamGoalId(). onViewCreated wires the views and adapters once. onResume loads the
 * banner at once and the three lists after 850 ms, and pull-to-refresh reloads the banner and two
 * of the lists. Each reply replaces an adapter's whole data set, empty footer sections are hidden,
 * and clicks open activities, a web page or post an event based on the clicked item's fields.
 */
package com.jallevo.app.qqk.welfare

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PackageResult
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import kotlinx.android.synthetic.main.fragment_welfare.*

class WelfareFragment : Fragment() {

    // Assigned from the header layout in initRecyclerView. onResume, the refresh callback and
    // onDestroyView all use it, so they must run only after onViewCreated.
    private lateinit var bannerView:ConvenientBanner<AdsActivityResponse>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welfare, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here, not in onCreateView, because the synthetic welfare_recyview and
        // easyRefreshLayout lookups go through the view that onCreateView returned.
        initRecyclerView()
    }

    // The three adapters and footerView are created by initRecyclerView and initFooterLayout. The
    // load methods call setNewData on them, so a load that ran before setup would hit an
    // uninitialized lateinit and throw.
    private lateinit var freeAdapter: WelfareAdapter
    private lateinit var footerAdapter: WelfareFooterAdapter
    private lateinit var examAdapter: ExamActivity.ExamSiteAdapter
    private lateinit var footerView:View
    // Holds the description of the last clicked footer row. Every click overwrites it, and it is
    // only passed on to WebActivity.
    private var description = ""

    // Header and footer are inflated with a null parent and handed to freeAdapter, so they scroll
    // with the rows. The footer's nested lists are set up before the main list is attached.
    private fun initRecyclerView() {
        freeAdapter = WelfareAdapter()
        val headView = LayoutInflater.from(activity).inflate(R.layout.head_welfare_layout, null)
        bannerView = headView.findViewById(R.id.welfare_banner)
        freeAdapter.setHeaderView(headView)
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_welfare_layout, null)
        freeAdapter.setFooterView(footerView)
        initFooterLayout(footerView)
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        welfare_recyview.layoutManager = manager
        welfare_recyview.adapter = freeAdapter
        welfare_recyview.smoothScrollToPosition(0)
        freeAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, CourseDetailActivity::class.java)
            // The clicked package's id is sent under the key courseId.
            intent.putExtra("courseId", freeAdapter.data.get(position).id)
            startActivity(intent)
        }

        // Load-more is turned off, which leaves pull-down refresh as the only trigger for the
        // listener below.
        easyRefreshLayout.setLoadMoreModel(LoadModel.NONE)
        easyRefreshLayout.setBackgroundColor(resources.getColor(R.color.color_white))
        easyRefreshLayout.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            /**
             * 刷新的回调接口
             */
            override fun onRefreshing() {
                // Refresh reloads the banner, the packages and the activities but not the exam
                // list, which only onResume fetches.
                setTopBanner(bannerView)
                getLiveList()
                getActivityEvents()
                easyRefreshLayout.refreshComplete()
            }

            /**
             * 加载的回调接口
             */
            override fun onLoadMore() {
            }
        })
    }

    // The banner request starts at once and the other three wait 850 ms on handler. onDestroyView
    // drops that pending task so it cannot run after the view is gone.
    override fun onResume() {
        super.onResume()
        setTopBanner(bannerView)
        handler.postDelayed(
            {
                getLiveList()
                getActivityEvents()
                getExamList()
            }
            ,850)

    }

    // An empty list hides the ll_exam section and any other result shows it. examAdapter's data is
    // then replaced even when the list is empty, which clears the old rows.
    private fun getExamList() {
        ApiClient.ExamApi.getExamList("1") {
            if (it.size==0){
                footerView.findViewById<LinearLayout>(R.id.ll_exam).visibility = View.GONE
            }else{
                footerView.findViewById<LinearLayout>(R.id.ll_exam).visibility = View.VISIBLE
            }
            examAdapter.setNewData(it)
        }
    }

    // Uses the same ads call as setTopBanner with a different first argument. An empty result
    // hides the rl_activity_more header and clears footerAdapter.
    private fun getActivityEvents() {
        ApiClient.AdsApi.getAdsActivities("5","1","3",UserManager.getExamGoalId(),{
            if (it.size==0){
                footerView.findViewById<RelativeLayout>(R.id.rl_activity_more).visibility = View.GONE
            }else{
                footerView.findViewById<RelativeLayout>(R.id.rl_activity_more).visibility = View.VISIBLE
            }
            footerAdapter.setNewData(it)
        })
    }

    private fun getLiveList() {
        ApiClient.AdsApi.getPackageList(UserManager.getExamGoalId(),"100","1","1","1","3",{
            // Only the packages field of the response reaches freeAdapter, and each call replaces
            // the whole main list.
            freeAdapter.setNewData(it.packages)
        })
    }

    // Must run before any load, because it creates footerAdapter and examAdapter along with the
    // footer's click targets.
    private fun initFooterLayout(view: View) {
        view.findViewById<LinearLayout>(R.id.llMore).setOnClickListener {
            startActivity(Intent(activity, FreeLiveActivity::class.java))
        }

        view.findViewById<RecyclerView>(R.id.footer_recyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        footerAdapter = WelfareFooterAdapter()
        view.findViewById<RecyclerView>(R.id.footer_recyclerView).adapter = footerAdapter
        footerAdapter.setOnItemClickListener { adapter, view, position ->
            description = footerAdapter.getItem(position)!!.description

            WebActivity.start(activity!!, footerAdapter.data.get(position).link,true, description)
        }
        view.findViewById<RelativeLayout>(R.id.rl_activity_more).setOnClickListener(){
            startActivity(Intent(activity, SubjectActivity::class.java))
        }
        view.findViewById<RecyclerView>(R.id.exam_recyclerView).layoutManager= LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        examAdapter = ExamActivity.ExamSiteAdapter()
        view.findViewById<RecyclerView>(R.id.exam_recyclerView).adapter = examAdapter

        // The clicked exam's id is sent under the key examId, the same key that bannerToDetail
        // uses for mock_ links.
        examAdapter.setOnItemClickListener {
            adapter, view, position ->
                startActivity(Intent(activity, ExamSignUpActivity::class.java).putExtra("examId", examAdapter.data[position].id))

        }
        view.findViewById<RelativeLayout>(R.id.rl_exam_more).setOnClickListener(){
            startActivity(Intent(activity, ExamActivity::class.java))
        }
    }

    // Each call starts a new request and rebuilds the banner pages when it replies. Both onResume
    // and refresh trigger it.
    private fun setTopBanner(bannerView: ConvenientBanner<AdsActivityResponse>) {
        ApiClient.AdsApi.getAdsActivities("3", "1", "3", UserManager.getExamGoalId(),{
            bannerSetting(bannerView, it)
        })
    }

    // Replaces the pages with list, loops them and turns them every 4,000 ms. The click listener
    // it installs captures this list, so clicks index the list from the latest setup.
    private fun bannerSetting(bannerView: ConvenientBanner<AdsActivityResponse>, list: ArrayList<AdsActivityResponse>) {
        bannerView.setPages(BannerCreator(), list).setPageIndicator(intArrayOf(R.drawable.indicator_unfocused,R.drawable.indicator_focused))
        bannerView.setCanLoop(true)
        bannerView.setPointViewVisible(true)
        bannerView.startTurning(4_000)
        bannerView.setOnItemClickListener(OnItemClickListener { position ->
            ApiClient.AppApi.hitAdsRecord(list[position].id, UserManager.userId(), HitAdsCallback)
            bannerToDetail(list[position])
        })
    }

    // When linkType is "1", link is a fixed name or an id handled by activities in the app. Any
    // other linkType opens link in WebActivity along with the ad's description.
    private fun bannerToDetail(it: AdsActivityResponse) {
        if(it.linkType=="1") {
            // Three fixed link values open AllCourseActivity with the arguments 2, 1 and 0. One
            // value opens PublicLiveCourseActivity, and one posts MessageEvent(3) on the event
            // bus.
            when(it.link){
                "shsh"->{
                    AllCourseActivity.launcher.startToActivity(this.activity!!,2)
                }
                "jp" -> {
                    AllCourseActivity.launcher.startToActivity(this.activity!!,1)
                }
                "yh" -> {
                    AllCourseActivity.launcher.startToActivity(this.activity!!,0)
                }
                "gkk" -> startActivity(Intent(activity, PublicLiveCourseActivity::class.java))
                "futk" -> EventBusUtil.sendEvent(MessageEvent(3))

                else -> {
                    // Links containing mock_ or vip_ are split on underscores, and the second part
                    // is used as the id. For example, mock_42 splits into [mock, 42], so examId 42
                    // goes to ExamSignUpActivity. The mock_ check comes first, and a link with
                    // neither marker is used unchanged as a course id.
                    if (it.link.contains("mock_")){
                        var parts = it.link.split("_")
                        startActivity(Intent(activity, ExamSignUpActivity::class.java).putExtra("examId", parts[1]))
                    }else if(it.link.contains("vip_")){
                        var parts = it.link.split("_")
                        startActivity(Intent(activity, VipExamActivity::class.java).putExtra("courseId", parts[1]))
                    }else
                        startActivity(Intent(activity, CourseDetailActivity::class.java).putExtra("courseId", it.link))
                }
            }
        } else {
            WebActivity.start(activity!!, it.link,true, it.description)
        }
    }

    // Binds one package row; convert only delegates to convertItem.
    class WelfareAdapter : BaseQuickAdapter<PackageResult, BaseViewHolder>(R.layout.item_welfare_layout) {
        protected fun convertItem(helper: BaseViewHolder?, item: PackageResult) {
            helper!!.setText(R.id.tv_welfare_title, item.title)
            // startTime and endTime are converted with toInt, formatted, and joined with a dash
            // after the prefix.
            helper.setText(R.id.tv_start_time, "开课：" + AppUtils.formatTime(item.startTime.toInt()) + "-" + AppUtils.formatTime(item.endTime.toInt()))
            // For followCount 12, personNum is 12人关注 and indexOf("人") is 2. The first colour and
            // the 40 px size therefore cover indexes 0 to 2, which is the digits only, and the
            // second colour starts at index 2.
            val personNum = (item.followCount) + "人关注"
            var spannableString = SpannableString(personNum)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 0, personNum.indexOf("人"), 0)
            spannableString.setSpan(AbsoluteSizeSpan(40),0,personNum.indexOf("人"),0)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#3F3F3F")), personNum.indexOf("人"), personNum.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            helper.setText(R.id.tv_person_num, spannableString)
                // Only the exact string 0.00 gets the free label and its colour. Any other price,
                // including 0 or 0.0, leaves the price text empty.
                if (item.price=="0.00"){
                    helper.setText(R.id.tv_price, "免费")
                    helper.setTextColor(R.id.tv_price, Color.parseColor("#00B956"))
                } else {
                    helper.setText(R.id.tv_price, "")
                }

            ImageLoader.load(helper.getView<ImageView>(R.id.iv_icon), item.imageUrl, R.drawable.welfare_activity_default)
        }

        override fun convert(helper: BaseViewHolder, item: PackageResult) {
            convertItem(helper, item)
        }
    }

    // Binds one activity row with its title, description and image. The same AdsActivityResponse
    // items are read again by the click handlers in initFooterLayout.
    class WelfareFooterAdapter : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(R.layout.item_welfare_more_layout) {
        protected fun convertItem(helper: BaseViewHolder?, item: AdsActivityResponse) {
            helper!!.setText(R.id.tv_footer_title, item.title)
            helper.setText(R.id.tv_footer_express, item.description)
            ImageLoader.load(helper.getView<ImageView>(R.id.iv_footer_icon), item.imageUrl, R.drawable.welfare_activity_default)
        }

        override fun convert(helper: BaseViewHolder, item: AdsActivityResponse) {
            convertItem(helper, item)
        }
    }

    // Removing all handler callbacks cancels the delayed loads from onResume, and stopTurning
    // halts the banner's 4,000 ms timer.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        bannerView.stopTurning()
    }

    // Created together with the fragment, so it is bound to the looper of the thread that
    // constructs it. One instance serves every onResume.
    private val handler = Handler()

    // Holds one banner page. initView finds iv_banner, and updateUI asserts with !! that both the
    // view and data are non-null, so it throws if either is missing.
    class LocalImageHolderView(itemView: View?) : Holder<AdsActivityResponse>(itemView) {
        private var imageView: ImageView?=null

        override fun initView(itemView: View?) {
            imageView = itemView?.findViewById<ImageView>(R.id.iv_banner)
        }

        override fun updateUI(data: AdsActivityResponse?) {
            // Each banner image is loaded with the tag welfare.
            ImageLoader.loadWithTag(imageView!!, data!!.imageUrl, "welfare")
        }
    }
}
