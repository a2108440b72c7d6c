/*
 * Lets a user set a new password for the phone number passed in the launching intent. Two text
 * watchers copy the new and confirm fields into private fields and toggle the done button. A
 * throttled click checks those copies, then calls the reset API; success returns RESULT_OK and
 * closes the screen, while failure shows the error message as a toast.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class ResetPasswordActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which the caller passes the phone number whose password is reset.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_reset_password)

        // A missing extra leaves an empty phone number, which is still sent to the API.
        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""

        // throttleFirst passes the first click and drops further clicks for two seconds, so a
        // double tap sends one request.
        RxView.clicks(findViewById<Button>(R.id.reset_done))
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe( object : Action1<Void> {
                    override fun call(t: Void?) {
                        // Accepts lengths 6 through 20 inclusive; a 5-character password shows the
                        // limit toast, while a 20-character one passes.
                        if (inputPassword.length < 6 || inputPassword.length > 20) {
                            AppUtils.showToast(getString(R.string.label_input_password_limit), this@ResetPasswordActivity)
                            return
                        }

                        if (inputPassword != inputPasswordConfirm) {
                            AppUtils.showToast(getString(R.string.label_input_different_password), this@ResetPasswordActivity)
                            return
                        }

                        // The first lambda handles success and the second handles failure, whose
                        // first argument is ignored.
                        ApiClient.LoginApi.resetPassword(phoneNumber, inputPassword, {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }, {
                            _, errorMessage -> AppUtils.showToast(errorMessage, this@ResetPasswordActivity)
                        })
                    }
                })

        findViewById<EditText>(R.id.reset_new_password_input).addTextChangedListener( object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPassword = s.toString()
                val doneButton = findViewById<Button>(R.id.reset_done)
                // Each watcher sets the enabled state from its own field alone, so the field
                // edited last decides it.
                doneButton.isEnabled = !TextUtils.isEmpty(inputPassword) 
            }
        })

        findViewById<EditText>(R.id.reset_confirm_password_input).addTextChangedListener( object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordConfirm = s.toString()
                val doneButton = findViewById<Button>(R.id.reset_done)
                doneButton.isEnabled = !TextUtils.isEmpty(inputPasswordConfirm)
            }
        })
    }

    /**
     * Written in onCreate and by the watchers, and read by the click handler.
     */
    private var phoneNumber = ""
    private var inputPassword = ""
    private var inputPasswordConfirm = ""
}
