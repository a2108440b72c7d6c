/*
 * Runs the phone verification step that leads to a password reset, driven by a phone number passed
 * in the starting Intent. A send button asks the server for an SMS code and, on success, starts a
 * one-minute countdown that keeps the button disabled. Typed code text is stored in a field and
 * enables the next button, whose click checks the code with the server and opens
 * ResetPasswordActivity for a result. When that screen returns RESULT_OK, this one passes
 * RESULT_OK back and closes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class SmsVerifyActivity : BaseActivity() {

    /**
     * Runs 60 seconds in 1-second ticks and is started only from the send-code success callback.
     * Each tick shows whole seconds left by truncation, so 59500 ms shows 59. onFinish re-enables
     * the button and restores its label.
     */
    private val sendCodeTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            findViewById<Button>(R.id.sms_send_code).isEnabled = true
            findViewById<Button>(R.id.sms_send_code).setText(getString(R.string.label_send_code))
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.sms_send_code).isEnabled = false
            findViewById<Button>(R.id.sms_send_code).setText(getString(R.string.format_resend_on_second, millisUntilFinished / 1000))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_verify)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_sms_verify)

        // A missing extra becomes an empty string, so both cases show the error toast and close
        // the screen. The return keeps the listeners below from being attached.
        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // throttleFirst passes the first click and drops any others within the next 2 seconds. The
        // button stays enabled until the server replies, so a tap after that window sends a second
        // request.
        RxView.clicks(findViewById<Button>(R.id.sms_send_code))
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe( object : Action1<Void> {
                    override fun call(t: Void?) {
                        ApiClient.AppApi.sendVerifyCode(phoneNumber,
                                {
                                    sendCodeTimer.start()
                                    AppUtils.showToast(getString(R.string.label_verify_code_sent), this@SmsVerifyActivity)
                                },
                                {
                                    _, errorMessage -> AppUtils.showToast(errorMessage, this@SmsVerifyActivity)
                                })
                    }
                })

        findViewById<EditText>(R.id.sms_verify_code).addTextChangedListener( object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only input still enables the next button. The isBlank check in the
                // next-button click handler rejects it with a toast.
                inputVerifyCode = s.toString()
                val nextButton = findViewById<Button>(R.id.sms_next)
                nextButton.isEnabled = !TextUtils.isEmpty(inputVerifyCode)
            }
        })

        RxView.clicks(findViewById<Button>(R.id.sms_next))
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(t: Void?) {
                        if (inputVerifyCode.isBlank()) {
                            AppUtils.showToast(getString(R.string.label_input_verify_code), this@SmsVerifyActivity)
                            return
                        }

                        ApiClient.AppApi.checkVerifyCode(phoneNumber, inputVerifyCode,
                                {
                                    val intent = Intent(this@SmsVerifyActivity, ResetPasswordActivity::class.java)
                                    intent.putExtra(ResetPasswordActivity.KEY_PHONE_NUMBER, phoneNumber)
                                    // Request code 0 is the value that onActivityResult checks
                                    // for.
                                    startActivityForResult(intent, 0)
                                },
                                { _, errorMessage -> DialogHelper.show(this@SmsVerifyActivity, errorMessage)}
                        )
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful password reset also completes this screen
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Cancelling stops any remaining ticks from updating the button after the activity is
        // destroyed.
        sendCodeTimer.cancel()
        super.onDestroy()
    }

    /**
     * Set once in onCreate, then read by the click callbacks. inputVerifyCode is rewritten on
     * every text change.
     */
    private var phoneNumber = ""
    private var inputVerifyCode = ""

    companion object {
        /**
         * The Intent extra key that callers use to pass the phone number to this screen.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }
}
