/*
 * Sets up the toolbar and places a RecommendFragment in the message container.
 */
package com.jallevo.app.qqk.message

import android.os.Bundle
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import kotlinx.android.synthetic.main.activity_message_center.*

/** 消息中心：推荐消息的列表 */
class MessageCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "消息中心"
        // The fragment is added only on first creation. After a restore, the fragment manager
        // already holds it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.message_container, RecommendFragment()).commit()
        }
    }
}
