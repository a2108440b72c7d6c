/*
 * Collects a feedback comment and submits it through ApiClient. A text watcher keeps inputComment
 * in step with the field and enables the done button only for non-blank text. Button taps are
 * throttled; comments over 200 characters are refused with a toast, and any other comment is
 * submitted with a confirmation dialog on success.
 */
package com.jallevo.app.qqk.app

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import java.util.concurrent.TimeUnit

class FeedbackActivity : BaseActivity() {
    /**
     * Copy of the field text, read by the click handler; stays empty until the first edit.
     */
    private var inputComment: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_comment_app)
        findViewById<EditText>(R.id.feedback_comment)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) = Unit
                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Every edit clears any field error and re-evaluates the button, so input
                        // of only spaces keeps it disabled.
                        inputComment = s.toString().also {
                            findViewById<EditText>(R.id.feedback_comment).error = null
                            findViewById<Button>(R.id.feedback_done).isEnabled = it.isNotBlank()
                        }
                    }
                })
        // Starts disabled because the watcher does not fire until the first edit.
        findViewById<Button>(R.id.feedback_done).isEnabled = false
        // throttleFirst lets the first tap through and drops further taps within two seconds, so
        // quick repeated taps send one submission.
        RxView.clicks(findViewById<Button>(R.id.feedback_done))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // 200 characters is still accepted; 201 shows the toast and nothing is sent.
                    if (inputComment.length > 200) AppUtils.showToast(
                        getString(R.string.label_input_feedback_comment), this)
                    else {
                        // The callback only shows a confirmation dialog; the screen stays open and
                        // the text is kept.
                        ApiClient.AppApi.submitFeedback(inputComment) {
                            DialogHelper.show(this,
                                    resources.getString(R.string.label_submit_success),
                                    resources.getString(R.string.label_confirm))
                        }
                    }
                }
    }
}
