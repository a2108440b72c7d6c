/*
 * Shows the intent's title in the toolbar and adds an ExerciseCenterFragment for the intent's type
 * into the content container of the shared layout.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity

/** 错题本、收藏：如 VipErrorActivity 承载它的类型那样，承载 ARG_TYPE 类型的 ExerciseCenterFragment */
class ExerciseCenterActivity : BaseActivity() {

    companion object {
        const val ARG_TYPE = "ARG_TYPE"
        const val ARG_TITLE = "ARG_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_error)
        // A missing title extra leaves the toolbar title empty.
        findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra(ARG_TITLE)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        // A missing type extra reaches the fragment as an empty string.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_content, ExerciseCenterFragment.newInstance(intent.getStringExtra(ARG_TYPE) ?: ""))
            .commit()
    }
}
