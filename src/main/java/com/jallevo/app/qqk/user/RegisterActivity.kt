/*
 * Drives a phone-number screen that either registers a new account or binds a phone, depending on
 * an int extra. Taps on the send button are throttled; a valid number starts a 60-second resend
 * countdown and sends a code request through the handler. The submit button posts a verify
 * request, and on success the activity opens RegisterInfoActivity for a result. An OK result from
 * that screen is passed back and this screen closes. Shared fields hold the latest phone, code and
 * protocol URL typed or fetched, and every API call reads them.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient.AppApi

import kotlinx.android.synthetic.main.activity_register.*

import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key: 0, or a missing extra, selects register mode, and any other value
         * selects bind-phone mode.
         */
        const val SOURCE_TYPE = "sourceType"

        private const val MSG_SEND_CODE = 0
        private const val MSG_VERIFY_CODE = 1
    }

    /**
     * Copied from the intent in onCreate and read only there to choose labels and which link is
     * shown.
     */
    private var sourceType = 0

    /**
     * Kept in sync by the text watchers, so the handler's API calls read whatever was typed last.
     */
    private var inputPhoneNumber: String = ""
    private var inputVerifyCode: String = ""
    /**
     * Empty until getPublicInfo answers in onStart, so an early tap on the protocol link passes an
     * empty URL.
     */
    private var protocolUrl: String = ""

    /**
     * Built with the no-looper constructor during activity construction, so it binds to the main
     * thread; returning true marks the message as handled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_SEND_CODE -> {
                AppApi.sendVerifyCode(
                        phoneNumber = inputPhoneNumber,
                        onSuccess = {
                            AppUtils.showToast("验证码已发送", this@RegisterActivity)
                        },
                        onFailure = { _, msg ->
                            AppUtils.showToast(msg, this@RegisterActivity)
                            sendCodeTimer.cancel()
                            sendCodeTimer.onFinish()
                        }
                )
                true
            }
            MSG_VERIFY_CODE -> {
                AppApi.checkVerifyCode(
                        phoneNumber = inputPhoneNumber,
                        verifyCode = inputVerifyCode,
                        onSuccess = {
                            DialogHelper.setLoading(this@RegisterActivity, false)
                            val intent = Intent(this@RegisterActivity, RegisterInfoActivity::class.java)
                            intent.putExtra(RegisterInfoActivity.KEY_PHONE_NUMBER, inputPhoneNumber)
                            startActivityForResult(intent,0)
                        },
                        onFailure = { _, msg ->
                            AppUtils.showToast(msg, this@RegisterActivity)
                            DialogHelper.setLoading(this@RegisterActivity, false)
                        }
                )
                true
            }
            else -> false
        }
    })

    /**
     * Counts down 60000 ms in 1000 ms steps; at 42000 ms left, the label is formatted with 42
     * (integer division).
     */
    private val sendCodeTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            register_send_code.isEnabled = true
            register_send_code.text = getString(R.string.label_send_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            register_send_code.isEnabled = false
            register_send_code.text = getString(R.string.format_resend_on_second, millisUntilFinished / 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        sourceType = intent.getIntExtra(SOURCE_TYPE,0)
        toolbar_back.setOnClickListener( object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        if (sourceType == 0){
            toolbar_title.setText(R.string.label_register)
            register_done.text = "注册"
            register_protocol_label.visibility = View.VISIBLE
            register_protocol.visibility = View.GONE
        }else{
            toolbar_title.text = "绑定手机号"
            register_done.text = "立即绑定"
            register_protocol_label.visibility = View.GONE
            register_protocol.visibility = View.VISIBLE
        }
        register_done.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The loading dialog opens before the request, and both verify callbacks close it.
                DialogHelper.setLoading(this@RegisterActivity, true, "正在提交...")
                handler.sendEmptyMessage(MSG_VERIFY_CODE)
            }
        })
        // Stays disabled until the watchers see non-blank input.
        register_done.isEnabled = false
        register_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = text.toString()
                register_phone_number.error = null
                // Clearing the code fires the code watcher too, which sets inputVerifyCode to
                // empty, so a new number needs a new code.
                register_verify_code.text = null
                register_done.isEnabled = !inputPhoneNumber.isBlank() && !inputVerifyCode.isBlank()
            }
        })
        register_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {}
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                inputVerifyCode = text.toString()
                // Only the code is checked here, not the phone.
                register_done.isEnabled = !inputVerifyCode.isBlank()
            }
        })
        // Enabled only once a valid number has passed the send-button check.
        register_verify_code.isEnabled = false
        // ignore repeated taps within two seconds
        RxView.clicks(register_send_code)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // The timer starts before the server replies; if sending fails, the failure
                    // callback rolls the button back.
                    if (AppUtils.isValidPhone(inputPhoneNumber)) {
                        register_verify_code.isEnabled = true
                        handler.sendEmptyMessage(MSG_SEND_CODE)
                        sendCodeTimer.start()
                    } else {
                        // An invalid number locks both the code field and submit until a valid
                        // send.
                        register_verify_code.isEnabled = false
                        register_done.isEnabled = false
                        AppUtils.showToast(getString(R.string.label_error_phone_number_tip), this@RegisterActivity)
                    }
                }
        val protocolStr = getString(R.string.label_protocol_tip) + getString(R.string.label_protocol)
        val spannableString: Spannable = SpannableString(protocolStr)
        val protocolColor = ForegroundColorSpan(Color.parseColor("#00B956"))
        // The end index is exclusive, so the span colours from 《 up to, but not including, 》.
        spannableString.setSpan(protocolColor, protocolStr.indexOf("《"), protocolStr.indexOf("》"), 0)
        register_protocol_label.text = spannableString
        register_protocol_label.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebActivity.start(this@RegisterActivity, protocolUrl)
            }
        })
        // Shown only in bind mode, where it replaces the protocol label.
        val registerStr = "已有乐学账户,去登录"
        val spannableTipStr: Spannable = SpannableString(registerStr)
        val loginColor = ForegroundColorSpan(Color.parseColor("#00B956"))
        // Colours from the first 去 to the end of the string.
        spannableTipStr.setSpan(loginColor, registerStr.indexOf("去"), registerStr.length, 0)
        register_protocol.text = spannableTipStr
        register_protocol.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Finishing returns to the screen that opened this one.
                DialogHelper.setLoading(this@RegisterActivity, false)
                finish()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the URL is refreshed whenever the screen comes back into view.
        AppApi.getPublicInfo {
            protocolUrl = it.protocolUrl
        }
    }

    override fun onDestroy() {
        // Cancelled so that no tick or finish callback touches views after destruction.
        sendCodeTimer.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode,resultCode,data)
        // Matches only the RegisterInfoActivity launch; a success is forwarded to this screen's
        // caller before it closes.
        if(requestCode == 0 && resultCode == RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
