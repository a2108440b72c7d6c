/*
 * Hosts three diamond task tabs and keeps the shown diamond total current. Each tab is a
 * DiamondTaskFragment built with its index, and it sits under the title at the same position. The
 * total is refreshed on every resume and on event-bus events with code 35. A refresh fetches user
 * info, stores it in UserManager, then writes the count to the view. The bus registration in
 * onCreate is paired with unregistering in onDestroy.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.UserInfoResponse
import com.jallevo.app.qqk.user.UserManager
import kotlinx.android.synthetic.main.activity_get_diamond.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetDiamondActivity : BaseActivity() {
    private val fragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Order must match the fragment indices 0, 1, 2 added in initView.
     */
    private val titles = arrayOf("每日任务", "新手任务", "进阶任务")

    companion object {
        const val TAG = "GetDiamondActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_diamond)

        // Must happen before any code 35 event can reach getEvent. It is undone in onDestroy so
        // the bus drops its reference to this activity.
        EventBusUtil.register(this)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        toolbar_title.setText(R.string.label_make_diamond)

        iv_right.setImageResource(R.drawable.diamond_help)
        iv_right.visibility = View.VISIBLE
        iv_right.setOnClickListener {
            WebActivity.start(this, "https://m.exam-app.example/special/explain.html")
        }

        fragmentList.add(DiamondTaskFragment.newInstance(0))
        fragmentList.add(DiamondTaskFragment.newInstance(1))
        fragmentList.add(DiamondTaskFragment.newInstance(2))
        // Binds the pager to titles and fragments by position.
        tab_layout.setViewPager(vp, titles, this, fragmentList)

        findViewById<Button>(R.id.diamond_buy).setOnClickListener {
            val intent = Intent(this, BuyDiamondActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        ApiClient.AppApi.getDiamondTaskList { }
        ApiClient.AppApi.getDiamondTaskList { }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, for example after coming back from
        // the buy screen.
        updateDiamonds()
    }

    /**
     * Delivered on the main thread, so updating views here is allowed. Codes other than 35 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<Int>) {
        when (event.code) {
            35 -> {
                updateDiamonds()
            }
        }
    }

    private fun updateDiamonds() {
        ApiClient.LoginApi.fetchUserInfo {
            info: UserInfoResponse ->
            UserManager.setUserInfo(info)
            findViewById<TextView>(R.id.tv_diamond_total).setText(UserManager.userDiamondCount())
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusUtil.unregister(this)
    }
}
