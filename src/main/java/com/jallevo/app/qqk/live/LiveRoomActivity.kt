/*
 * Runs a student's live class screen: it enters a room through the live SDK, then shows the
 * slides, the teacher's video and the chat, and keeps them updated. After entry succeeds,
 * onLaunchSuccess stores the room and calls the video, slide, chat and listener setup in a fixed
 * order, because later steps read the fields that earlier ones fill. The slide view and the video
 * view swap between a large frame and a small draggable window, and the layout is rebuilt whenever
 * the orientation changes. Error code -11 triggers a full teardown and re-entry, and onDestroy
 * disposes the stored subscriptions and quits the room.
 */
package com.jallevo.app.qqk.live

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.context.OnLiveRoomListener
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.ppt.PPTView
import com.baijiayun.livecore.wrapper.LPPlayer
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.ScreenUtils
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.StatusBarCompat
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.GoodCourseDialog
import com.jallevo.app.qqk.view.LiveCourseDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_live_room.*

class LiveRoomActivity : BaseActivity() {
    private lateinit var roomId: String
    private lateinit var sign: String
    // Video view for the current teacher or assistant stream. It is replaced on every
    // initVideoView call and moved between the two containers by pptViewToVideo.
    private var surfaceView: LPVideoView? = null
    // Set only in onLaunchSuccess, so every method that reads it through ?. does nothing until
    // room entry has finished.
    private var liveRoom: LiveRoom? = null
    private var messageAdapter: MessageRecorderAdapter? = null
    private var pptView: PPTView? = null
    // Disposables kept so that reenterRoom and onDestroy can cancel these streams. Other
    // subscriptions made in initListener and initChatMessage are not stored here.
    private var activeUserSubscription: Disposable? = null
    private var newMessageSubscription: Disposable? = null
    private var roomOnlineNumSubscription: Disposable? = null
    private var subscriptionOfTeacherMedia: Disposable? = null
    private lateinit var orientationListener: ScreenOrientationDetector
    // True while hideLayout has hidden the overlay controls. Taps on the slides or the video in
    // landscape flip it by calling hideLayout or showLayout.
    private var isLayoutHidden = false
    // Raw screen coordinates of the previous touch event on the small video window, used to work
    // out each drag step.
    private var lastX: Int = 0
    private var lastY: Int = 0
    // Stays empty until getPublicInfo calls back, so a consult tap before that passes an empty
    // string to WebActivity.
    private var consultUrl = ""
    // Lets only the first history batch from observableOfNotifyDataChange fill the chat; live
    // messages arrive through observableOfReceiveMessage instead.
    private var isHistoryPending = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room)
        // Both extras are passed straight to LiveSDK.enterRoom, and roomId must parse as a Long
        // there.
        roomId = intent.getStringExtra("roomID")
        sign = intent.getStringExtra("roomSign")
        // Only the first, preferred ABI is checked. If it contains "x86", the activity finishes
        // before any listener is set or the room is entered.
        val abis: Array<String> = Build.SUPPORTED_ABIS
        val abi: String = abis[0]
        if (abi.contains("x86")) {
            finish()
            return
        }

        // In portrait, back asks for confirmation to leave; in landscape it only rotates to
        // portrait, the same logic as onBackPressed.
        iv_back.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                confirmDialog()
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                messageAdapter?.setOrientation(Configuration.ORIENTATION_PORTRAIT)
            }
        }

        StatusBarCompat.applyStatusBarColor(this, Color.BLACK)
        // Created here and enabled or disabled in onResume and onPause, so it only reacts while
        // the screen is in the foreground.
        orientationListener = ScreenOrientationDetector(this)
        initEnterRoom()
        getCustomService()
    }

    //获取客服链接
    private fun getCustomService() {
        // Asynchronous: consultUrl is filled in whenever the response arrives, independent of room
        // entry.
        ApiClient.AppApi.getPublicInfo { publicInfoResponse ->
            consultUrl = publicInfoResponse.consultUrl
        }
    }

    /**
     * 监听keyboard的高度，计算滚动后的偏移量
     */
    private fun controlKeyboardLayout(root: View, scrollToView: View) {
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            //获取root在窗体的可视区域
            root.getWindowVisibleDisplayFrame(rect)
            //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
            val rootInvisibleHeight = root.rootView.height - rect.bottom
            //若不可视区域高度大于200，则键盘显示,其实相当于键盘的高度
            if (rootInvisibleHeight > 200) {
                val loc = IntArray(2)
                //获取scrollToView在窗体的坐标
                scrollToView.getLocationInWindow(loc)
                //计算root滚动高度，使scrollToView在可见区域的可见高度加上偏移
                val srollHeight = loc[1] + scrollToView.height - rect.bottom
                root.scrollTo(0, srollHeight + ScreenUtils.dp(this, 8F))
            } else//键盘隐藏
            {
                root.scrollTo(0, 0)
            }
        }
    }

    // Wires every UI and room listener. It must run after loadPPTView and initChatMessage, because
    // it uses pptView and messageAdapter!! which those calls create.
    @SuppressLint("CheckResult", "ClickableViewAccessibility")
    private fun initListener() {
        // Whenever a teacher or assistant publishes media, the video view is rebuilt for that
        // user; media from any other user type is ignored.
        subscriptionOfTeacherMedia = liveRoom?.speakQueueVM?.observableOfMediaPublish?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            if (it.user.type != LPConstants.LPUserType.Teacher && it.user.type != LPConstants.LPUserType.Assistant) {
                return@subscribe
            }
            initVideoView(it.user)
        }


        tv_input.setOnClickListener {
            val chatDialog: BottomChatDialog = BottomChatDialog.newInstance()
            // The sent text is added to the list locally as SELF, which is why the receive handler
            // below skips messages whose sender id matches the current user.
            chatDialog.addOnTextListener {
                liveRoom?.chatVM?.sendMessage(it)
                //刷新自己发送消息
                messageAdapter?.updateNewMessage(MessageRecord(liveRoom?.currentUser!!.avatar, liveRoom?.currentUser!!.name, LiveRoomActivity.SELF, it))
                // Scrolls to the last index; for example, after the fifth message itemCount is 5,
                // so position 4 is shown.
                chat_rcy.scrollToPosition(messageAdapter!!.itemCount - 1)
            }.show(supportFragmentManager, "BottomChatDialog")
        }
        // Teacher and assistant messages containing "QQKKC_" are treated as course pushes, not
        // chat. The part after the first underscore is the course id, so "QQKKC_42" loads course
        // "42".
        liveRoom?.chatVM?.observableOfReceiveMessage?.subscribe {
            if (it.from.type == LPConstants.LPUserType.Assistant) {
                if (it.content.contains("QQKKC_")) {
                    val type = it.content.split("_")
                    loadCourseDetail(type[1])
                } else {
                    messageAdapter?.updateNewMessage(MessageRecord(it.from.avatar, it.from.name, LiveRoomActivity.OTHER, it.content))
                    chat_rcy.scrollToPosition(messageAdapter!!.itemCount - 1)
                }
            } else if (it.from.type == LPConstants.LPUserType.Teacher) {
                if (it.content.contains("QQKKC_")) {
                    val type = it.content.split("_")
                    loadCourseDetail(type[1])
                } else {
                    messageAdapter?.updateNewMessage(MessageRecord(it.from.avatar, it.from.name, LiveRoomActivity.OTHER, it.content))
                    chat_rcy.scrollToPosition(messageAdapter!!.itemCount - 1)
                }
            } else if (it.from.userId != liveRoom?.currentUser!!.userId) {
                messageAdapter?.updateNewMessage(MessageRecord(it.from.avatar, it.from.name, LiveRoomActivity.OTHER, it.content))
                chat_rcy.scrollToPosition(messageAdapter!!.itemCount - 1)
            }
        }
        // Only the error codes listed below cause any action; others are logged and otherwise
        // ignored.
        liveRoom?.setOnLiveRoomListener(object : OnLiveRoomListener {
            override fun onError(error: LPError) {
                Log.e("LiveRoomActivity", "-setOnLiveRoomListener--ErrorCode---------->" + error.code)
                when (error.code.toInt()) {
                    -2 -> {
                        AppUtils.showToast("正在使用3G/4G网络", this@LiveRoomActivity)
                    }
                    -1 -> {
                        AppUtils.showToast("网络已断开", this@LiveRoomActivity)
                    }
                    -8 -> {
                        if (!TextUtils.isEmpty(error.message)) {
                            AppUtils.showToast(error.message!!, this@LiveRoomActivity)
                        }
                    }
                    -9 -> {
                        if (!TextUtils.isEmpty(error.message)) {
                            AppUtils.showToast(error.message!!, this@LiveRoomActivity)
                        }
                    }
                    -11 -> {
                        // Tears down the current room objects and enters the room again from
                        // scratch.
                        reenterRoom()
                    }
                }
            }
        })
        // Swaps which container holds the slides and which holds the teacher video.
        iv_switch.setOnClickListener {
            pptViewToVideo()
        }

        iv_fullscreen.setOnClickListener {
            changeScreenOrientation()
        }

        iv_share.setOnClickListener {
            ShareListDialogFragment.newInstance(this, 5).show(supportFragmentManager, "ShareListDialogFragment")
        }

        iv_share_landSpace.setOnClickListener {
            ShareListDialogFragment.newInstance(this, 5).show(supportFragmentManager, "ShareListDialogFragment")
        }

        iv_consult.setOnClickListener {
            WebActivity.start(this, consultUrl)
        }
        iv_course.setOnClickListener {
            val courseListDialog = GoodCourseDialog.newInstance()
            courseListDialog.show(supportFragmentManager, "GoodCourseDialog")
        }
        liveRoom?.observableOfClassEnd?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            AppUtils.showToast("直播结束啦", this)
        }
        liveRoom?.observableOfClassStart?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            AppUtils.showToast("直播开始啦", this)
        }
        //公告监听
        showAnnouncement()
        // Tapping the slides toggles the overlay controls only in landscape; in portrait the tap
        // does nothing here.
        pptView?.setOnViewTapListener { view, x, y ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isLayoutHidden) {
                    hideLayout()
                } else {
                    showLayout()
                }
            }
        }

        // Makes the small video window draggable. Each move shifts the view by the finger's delta
        // since the last event and keeps it inside the screen bounds.
        ll_video_container.setOnTouchListener { v, event ->
            val rawX = event.rawX.toInt()
            val rawY = event.rawY.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = rawX
                    lastY = rawY
                }
                // Coordinates are raw screen values, so the delta does not change as the view
                // itself moves under the finger.
                MotionEvent.ACTION_MOVE -> {
                    var dx = rawX - lastX
                    var dy = rawY - lastY
                    var left = v.left + dx
                    var top = v.top + dy
                    var right = v.right + dx
                    var bottom = v.bottom + dy
                    // Each edge is clamped while the width or height is kept. With screen width
                    // 1080 and view width 300, a move to left 900 gives right 1200, which is
                    // clamped to right 1080 and left 780.
                    if (left < 0) {
                        left = 0
                        right = left + v.width
                    }
                    if (right > ScreenUtils.screenWidth(this)) {
                        right = ScreenUtils.screenWidth(this)
                        left = right - v.width
                    }
                    if (top < 0) {
                        top = 0
                        bottom = top + v.height
                    }

                    if (bottom > ScreenUtils.screenHeight(this)) {
                        bottom = ScreenUtils.screenHeight(this)
                        top = bottom - v.height
                    }

                    // The view is positioned with layout() directly, not with layout params, so
                    // the next layout pass that resets its params, such as onConfigurationChanged,
                    // moves it back.
                    v.layout(left, top, right, bottom)

                    lastX = rawX
                    lastY = rawY
                }
            }
            true
        }

        //监听其他端进入
        liveRoom?.observableOfLoginConflict?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            // Shown when the room reports that the same account has logged in elsewhere; the
            // screen then closes.
            AppUtils.showLongToast("该账号在其他端登录", this)
            finish()
        }
    }

    // Fetches course details and shows a purchase dialog. The buy button first forces portrait,
    // then opens OrderInfoDialog.
    private fun loadCourseDetail(id: String) {
        ApiClient.CourseApi.getCourseDetail(id, UserManager.userId()) {
            LiveCourseDialog(this, R.style.CustomDialog).setDialogIcon(it.cover).setDialogPrice(it.price).setOldPrice(it.originalPrice).setDialogTitle(it.title).setBuyClick {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    messageAdapter?.setOrientation(Configuration.ORIENTATION_PORTRAIT)
                }
                // The last argument is true whenever ordinaryRepeatServer is anything other than
                // the string "0".
                OrderInfoDialog.newInstance(it.id, it.title, it.price, it.ordinaryRepeatServer != "0").show(supportFragmentManager, "OrderInfoDialog")
            }.show()
        }
    }

    // Uses INVISIBLE, not GONE, so the surrounding layout keeps its positions while the controls
    // are hidden.
    private fun hideLayout() {
        ll_top.visibility = View.INVISIBLE
        iv_back.visibility = View.INVISIBLE
        ll_bottom_layout.visibility = View.INVISIBLE
        ll_switch_layout.visibility = View.INVISIBLE
        isLayoutHidden = true
    }

    private fun showLayout() {
        ll_top.visibility = View.VISIBLE
        iv_back.visibility = View.VISIBLE
        ll_bottom_layout.visibility = View.VISIBLE
        ll_switch_layout.visibility = View.VISIBLE
        isLayoutHidden = false
    }


    // Paired with onPause so the orientation detector only runs while the activity is resumed.
    override fun onResume() {
        super.onResume()
        orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    /**
     * 切换屏幕方向
     */
    private fun changeScreenOrientation() {
        // Requests the opposite orientation and tells the adapter right away;
        // onConfigurationChanged later sets the adapter again together with the layout.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                messageAdapter?.setOrientation(Configuration.ORIENTATION_PORTRAIT)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                messageAdapter?.setOrientation(Configuration.ORIENTATION_LANDSCAPE)
            }
        }
    }

    // Rebuilds the layout params of each main view for the new orientation. Landscape makes the
    // slides fill the screen with the chat floating over them; portrait stacks slides, video and
    // chat.
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null config falls through to the portrait branch.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            var pptParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            fr_ppt_container.layoutParams = pptParams
            // The small video window is 125 by 94 dp in both orientations; only where it is
            // anchored changes.
            var videoParams = RelativeLayout.LayoutParams(ScreenUtils.dp(this, 125F), ScreenUtils.dp(this, 94F))
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            ll_video_container.layoutParams = videoParams
            var switchParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            switchParams.bottomMargin = ScreenUtils.dp(this, 7F)
            switchParams.rightMargin = ScreenUtils.dp(this, 12F)
            ll_switch_layout.layoutParams = switchParams
            iv_consult.visibility = View.GONE
            iv_share.visibility = View.GONE
            iv_course.visibility = View.GONE
            var bottomParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            bottomParams.addRule(RelativeLayout.BELOW, R.id.ll_target)
            bottomParams.topMargin = ScreenUtils.dp(this, 32F)
            ll_bottom_layout.layoutParams = bottomParams

            // In landscape the chat takes half the screen width; for example, 2160 px wide gives
            // 1080 px. Weight 1 with height 0 lets it fill the remaining vertical space.
            var recyclerViewParams = LinearLayout.LayoutParams(ScreenUtils.screenWidth(this) / 2, 0)
            recyclerViewParams.weight = 1F
            recyclerViewParams.leftMargin = ScreenUtils.dp(this, 15F)
            recyclerViewParams.rightMargin = ScreenUtils.dp(this, 15F)
            recyclerViewParams.topMargin = ScreenUtils.dp(this, 9F)
            chat_rcy.layoutParams = recyclerViewParams
            iv_share_landSpace.visibility = View.VISIBLE

            messageAdapter?.setOrientation(Configuration.ORIENTATION_LANDSCAPE)
        } else {
            //竖屏
            showLayout()
            // The slide area's height is three quarters of the screen width; for example, 1080 px
            // wide gives 810 px.
            val pptParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.screenWidth(this) * 3 / 4)
            fr_ppt_container.layoutParams = pptParams
            var videoParams = RelativeLayout.LayoutParams(ScreenUtils.dp(this, 125F), ScreenUtils.dp(this, 94F))
            videoParams.addRule(RelativeLayout.BELOW, R.id.fr_ppt_container)
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            ll_video_container.layoutParams = videoParams

            Log.e("LiveRoomActivity", "----onConfigurationChanged----竖屏--->" + ll_video_container.childCount)
            var switchParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            switchParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fr_ppt_container)
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            switchParams.bottomMargin = ScreenUtils.dp(this, 13F)
            switchParams.rightMargin = ScreenUtils.dp(this, 8F)
            ll_switch_layout.layoutParams = switchParams
            iv_consult.visibility = View.VISIBLE
            iv_share.visibility = View.VISIBLE
            iv_course.visibility = View.VISIBLE
            var bottomParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            bottomParams.addRule(RelativeLayout.BELOW, R.id.fr_ppt_container)
            ll_bottom_layout.layoutParams = bottomParams

            // In portrait the chat width is the screen width minus 15 dp, with 15 dp margins on
            // each side.
            var recyclerViewParams = LinearLayout.LayoutParams(ScreenUtils.screenWidth(this) - ScreenUtils.dp(this, 15F), 0)
            recyclerViewParams.weight = 1F
            recyclerViewParams.leftMargin = ScreenUtils.dp(this, 15F)
            recyclerViewParams.rightMargin = ScreenUtils.dp(this, 15F)
            recyclerViewParams.topMargin = ScreenUtils.dp(this, 9F)
            chat_rcy.layoutParams = recyclerViewParams
            iv_share_landSpace.visibility = View.GONE

            messageAdapter?.setOrientation(Configuration.ORIENTATION_PORTRAIT)
        }
    }

    @SuppressLint("CheckResult")
    private fun showAnnouncement() {
        // Requests the current announcement; the subscription below then shows each announcement
        // that the room reports.
        liveRoom?.requestAnnouncement()
        liveRoom?.observableOfAnnouncementChange?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            tv_note.isSelected = true
            tv_note.text = it.content

            if (TextUtils.isEmpty(it.content)) {
                tv_note.visibility = View.GONE
            } else {
                tv_note.visibility = View.VISIBLE
                // Slides the text in from one full width to the left to its resting place over
                // 3000 ms.
                ObjectAnimator.ofInt(tv_note, "translationX", -tv_note.width, 0).setDuration(3000).start()
            }
            // A link containing "http" opens in WebActivity; any other non-empty link is passed as
            // a course id to CourseDetailActivity; an empty link does nothing.
            tv_note.setOnClickListener { v ->
                if (!TextUtils.isEmpty(it.link)) {
                    if (it.link.contains("http")) {
                        WebActivity.start(this, it.link)
                        Log.e("LiveRoomActivity", "------>" + it.link)
                    } else {
                        startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("courseId", it.link))
                    }
                }
            }
        }
    }

    // Decides the direction by checking whether the large frame's first child is currently the
    // PPTView.
    private fun pptViewToVideo() {
        if (fr_ppt_container.getChildAt(0) is PPTView) {
            fr_ppt_container.removeAllViews()
            ll_video_container.removeAllViews()
            ll_video_container.addView(pptView)
            // The overlay flag is set only while the video sits in the small window, and cleared
            // when it fills the large frame.
            surfaceView?.setZOrderMediaOverlay(false)
            if (surfaceView != null) {
                fr_ppt_container.addView(surfaceView)
            }
        } else {
            fr_ppt_container.removeAllViews()
            ll_video_container.removeAllViews()
            surfaceView?.setZOrderMediaOverlay(true)
            if (surfaceView != null) {
                ll_video_container.addView(surfaceView)
            }
            fr_ppt_container.addView(pptView)
        }
    }

    // The cleanup order mirrors onDestroy, then the room is entered again. messageAdapter and
    // isHistoryPending are kept, so the existing chat stays and no second history batch is loaded.
    private fun reenterRoom() {
        activeUserSubscription?.dispose()
        newMessageSubscription?.dispose()
        roomOnlineNumSubscription?.dispose()
        subscriptionOfTeacherMedia?.dispose()
        pptView?.destroy()
        // Quits the old room before the containers are cleared and initEnterRoom creates a new
        // PPTView and video view.
        liveRoom?.quitRoom()
        fr_ppt_container.removeAllViews()
        ll_video_container.removeAllViews()
        initEnterRoom()
    }

    /**
     * 登录房间
     */
    private fun initEnterRoom() {
        // Uses the nickname when it is set and otherwise falls back to the user name.
        val userName = if (TextUtils.isEmpty(UserManager.userNickName())) {
            UserManager.userName()
        } else {
            UserManager.userNickName()
        }
        // Always joins as a Student. roomId.toLong() throws NumberFormatException if the extra is
        // not numeric.
        LiveSDK.enterRoom(this, roomId.toLong(), UserManager.userId(), userName, LPConstants.LPUserType.Student, UserManager.userAvatar(), sign, object : LPLaunchListener {
            override fun onLaunchSteps(step: Int, totalStep: Int) {
                // The loading overlay is hidden only when the final launch step is reported.
                if (step == totalStep) {
                    rl_loading.visibility = View.GONE
                }
            }

            // Runs the setup steps in order: liveRoom is stored first because loadPPTView,
            // initChatMessage and initListener read the field, not the parameter.
            override fun onLaunchSuccess(room: LiveRoom?) {
                Log.e("LiveRoomActivity", "---------------》进入房间成功---------》" + room?.onlineUserVM?.userCount)
                liveRoom = room
                /**
                 * 单视频
                 */
                loadVideoTeacher(room)
                /**
                 * PPT
                 */
                loadPPTView()
                // Must come before initListener, which uses the adapter created here.
                initChatMessage()
                /**
                 * 监听
                 */
                initListener()
            }

            // Any launch error shows a toast and closes the screen; there is no retry.
            override fun onLaunchError(error: LPError?) {
                Log.e("LiveRoomActivity", "-enterRoom--ErrorCode---------->" + error?.code)
                AppUtils.showToast("进入直播间失败", this@LiveRoomActivity)
                finish()
            }
        })
    }

    // Chat list adapter. Rows show a circular avatar and "name:content" text, with the name and
    // colon coloured by sender type and the row style set by orientation.
    class MessageRecorderAdapter : RecyclerView.Adapter<MessageRecorderAdapter.MsgViewHolder>() {
        /**
         * Only grows: messages are appended, and nothing in this class removes them.
         */
        var list = ArrayList<MessageRecord>()
        /**
         * Chooses the row colours in onBindViewHolder and changes only through setOrientation.
         */
        var orientationType = Configuration.ORIENTATION_PORTRAIT
        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * The whole "name:" prefix is coloured green for SELF and orange for every other type.
         */
        override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
            Glide.with(holder.iv_user_img)
                    .applyDefaultRequestOptions(RequestOptions().circleCrop())
                    .load(list[position].avatar)
                    .into(holder.iv_user_img)
            var name = list[position].name
            // Names that pass isValidPhone are masked, keeping characters 0-2 and 7-10; for
            // example, 12345678901 becomes 123****8901.
            name = if (AppUtils.isValidPhone(name)) {
                name.substring(0, 3) + "****" + name.substring(7, 11)
            } else {
                name
            }
            var content = "$name:${list[position].content}"
            val spannableString = SpannableString(content)
            //竖屏与横屏的配色
            if (orientationType == Configuration.ORIENTATION_PORTRAIT) {
                holder.tv_name.setTextColor(Color.parseColor("#000000"))
                holder.rl_container.setBackgroundColor(Color.TRANSPARENT)
            } else {
                holder.tv_name.setTextColor(Color.parseColor("#ffffff"))
                holder.rl_container.setBackgroundResource(R.drawable.room_msg_background)
            }
            //0：自己，1：别人
            if (list[position].type == LiveRoomActivity.SELF) {
                // The span ends just after the first colon; for "Ann:hi", indexOf gives 3, so the
                // span covers characters 0 to 4, which is "Ann:".
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 0, content.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#F5A623")), 0, content.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            holder.tv_name.text = spannableString
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_record, parent, false)
            return MsgViewHolder(view)
        }

        /**
         * notifyDataSetChanged rebinds every row, not just the new one.
         */
        fun updateNewMessage(message: MessageRecord) {
            list.add(message)
            notifyDataSetChanged()
        }

        /**
         * Appends to the existing list, so history is added after any messages already present.
         */
        fun loadMsgData(data: ArrayList<MessageRecord>) {
            this.list.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Rebinds all rows so that existing messages also switch colours.
         */
        fun setOrientation(orientation: Int) {
            orientationType = orientation
            notifyDataSetChanged()
        }

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        inner class MsgViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
            val iv_user_img = layout.findViewById<ImageView>(R.id.iv_user_img)
            val tv_name = layout.findViewById<TextView>(R.id.tv_name)
            val rl_container = layout.findViewById<RelativeLayout>(R.id.rl_container)
        }
    }

    /**
     * 加载PPT并显示在线人数
     */
    @SuppressLint("SetTextI18n")
    private fun loadPPTView() {
        // Sizes the slide frame to the portrait height before adding the view, since the first
        // layout is always built here.
        val pptParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.screenWidth(this) * 3 / 4)
        fr_ppt_container.layoutParams = pptParams
        pptView = PPTView(this)
        pptView?.attachLiveRoom(liveRoom)
        pptView?.hidePageView()
        pptView?.setAnimPPTEnable(false) // 关闭动画PPT
        pptView?.setBackgroundColor(Color.parseColor("#3D3D3E"))
        pptView?.setPPTShowWay(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN)
        fr_ppt_container.addView(pptView)
        //更新在线人数
        tv_people_num.text = liveRoom?.onlineUserVM?.userCount.toString() + '人'
        // Replaces the initial online count with each later count the room reports.
        roomOnlineNumSubscription = liveRoom?.observableOfUserNumberChange?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            tv_people_num.text = "${it}人"
        }
    }

    /**
     * 聊天消息初始化
     */
    @SuppressLint("CheckResult")
    private fun initChatMessage() {
        // The adapter is created only if it does not exist yet, so re-entry keeps the same adapter
        // and its messages.
        chat_rcy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        messageAdapter = messageAdapter ?: MessageRecorderAdapter()
        chat_rcy.adapter = messageAdapter
        // Handles only the first batch: it converts every message except "QQKKC_" course pushes to
        // OTHER records, loads them, scrolls to the end, then clears the flag.
        liveRoom?.chatVM?.observableOfNotifyDataChange?.subscribe {
            if (isHistoryPending) {
                val messageRecords = ArrayList<MessageRecord>()
                it.forEach { msg ->
                    if (!msg.content.contains("QQKKC_")) {
                        messageRecords.add(MessageRecord(msg.from.avatar, msg.from.name, LiveRoomActivity.OTHER, msg.content))
                    }
                }
                messageAdapter?.loadMsgData(messageRecords)
                chat_rcy.scrollToPosition(messageAdapter!!.itemCount - 1)
                isHistoryPending = false
            }
        }
    }

    /**
     * 加载教师视频
     */
    private fun loadVideoTeacher(room: LiveRoom?) {
        // Requests the active speakers; the subscription then plays video for each teacher or
        // assistant whose video and audio are both on.
        room?.speakQueueVM?.requestActiveUsers()
        activeUserSubscription = room?.speakQueueVM?.observableOfActiveUsers?.subscribe {
            if (it != null) {
                it.forEach {
                    // Returns from forEach only skip the current user, not the whole list.
                    if (it.user.type != LPConstants.LPUserType.Teacher && it.user.type != LPConstants.LPUserType.Assistant) {
                        return@forEach
                    }
                    // If several matching users are active, each call replaces the previous view,
                    // so the last match in the list is the one shown.
                    if (it.isVideoOn && it.isAudioOn) {
                        initVideoView(it.user)
                    }
                }
            }
        }
    }

    /**
     * 教师视频
     */
    private fun initVideoView(userTeacher: IUserModel?) {
        // The video goes into whichever container does not hold the slides; if the slides are in
        // the small window, the video fills the large frame.
        val container = if (pptView?.parent == ll_video_container) fr_ppt_container else ll_video_container
        if (container.childCount > 0) {
            container.removeAllViews()
        }
        surfaceView = LPVideoView(this)
        val player: LPPlayer? = liveRoom?.player
        // Matches pptViewToVideo: the overlay flag is on only when the video is in the small
        // window.
        surfaceView?.setZOrderMediaOverlay(container == ll_video_container)
        surfaceView?.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isLayoutHidden) {
                    hideLayout()
                } else {
                    showLayout()
                }
            }
        }
        // Calls playAVClose for the same user id before playVideo binds that user's stream to the
        // new surfaceView.
        player?.playAVClose(userTeacher?.userId)
        player?.playVideo(userTeacher?.userId, surfaceView)
        container.addView(surfaceView)
    }

    // Same rule as the back icon: confirm in portrait, rotate to portrait in landscape.
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            confirmDialog()
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            messageAdapter?.setOrientation(Configuration.ORIENTATION_PORTRAIT)
        }
    }

    // The activity finishes only if the user confirms.
    private fun confirmDialog() {
        DialogHelper.showConfirm(this, "确定要离开直播间") {
            finish()
        }
    }

    // Disposes the stored subscriptions, destroys the slides and quits the room, in the same order
    // as reenterRoom but without entering again.
    override fun onDestroy() {
        super.onDestroy()
        activeUserSubscription?.dispose()
        newMessageSubscription?.dispose()
        roomOnlineNumSubscription?.dispose()
        subscriptionOfTeacherMedia?.dispose()
        pptView?.destroy()
        liveRoom?.quitRoom()
    }

    companion object {
        const val TAG = "LiveRoomActivity"
        /**
         * Values for MessageRecord's type. The adapter colours SELF names green and all others
         * orange.
         */
        const val SELF = 0
        const val OTHER = 1
    }
}
