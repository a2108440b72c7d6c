/*
 * Hosts an ExerciseCenterFragment in its VIP-error mode under a toolbar with a fixed title, whose
 * back arrow only closes the activity.
 */
package com.jallevo.app.qqk.question.vip

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.ExerciseCenterFragment

class VipErrorActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_error)
        val tv = findViewById<TextView>(R.id.toolbar_title)
        tv.text = "错题本"

        val iv = findViewById<ImageView>(R.id.toolbar_back)
        iv.setOnClickListener {
            finish()
        }
        // The fragment is placed into fl_content of the layout inflated above, so setContentView
        // must run before this transaction.
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_content, ExerciseCenterFragment.newInstance(ExerciseCenterFragment.TYPE_VIP_ERROR))
                .commit()
    }
}
