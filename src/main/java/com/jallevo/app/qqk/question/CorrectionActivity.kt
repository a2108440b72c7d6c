/*
 * Collects a correction text for one question and submits it. On success it shows a confirmation
 * toast and closes the page. On failure it shows the server's message and keeps the page open so
 * the user can retry.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient

/** 题目纠错：写下题目的错误，交给服务器 */
class CorrectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correction)
        // A missing extra becomes an empty id, and that empty id is still sent with the
        // correction.
        val questionId = intent.getStringExtra("ARG_QUESTION_ID") ?: ""
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.correction_submit).setOnClickListener {
            // The text is read at tap time, so an empty field is submitted as well.
            ApiClient.QuestionApi.submitCorrection(questionId, findViewById<EditText>(R.id.correction_content).text.toString(), {
                Toast.makeText(this, R.string.label_correction_sent, Toast.LENGTH_SHORT).show()
                finish()
            }, { _, message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show() })
        }
    }
}
