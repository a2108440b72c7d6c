/*
 * Shows one level's shorthand notes. The level id comes from the intent extra ARG_LEVEL_ID and
 * getShorthands fetches that level's entries. Each entry becomes a plain TextView with its title
 * and content, added to the shorthand_list layout.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient

/** 一关的速记（ARG_LEVEL_ID）：每条要点与内容 */
class ShorthandListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shorthand_list)
        findViewById<TextView>(R.id.toolbar_title).text = "速记"
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        // When the extra is missing, the request still goes out with an empty id.
        ApiClient.QuestionApi.getShorthands(intent.getStringExtra("ARG_LEVEL_ID") ?: "") { list ->
            val shorthands = findViewById<LinearLayout>(R.id.shorthand_list)
            list.forEach { shorthands.addView(TextView(this).apply { text = "${it.title}\n${it.content}" }) }
        }
    }
}
