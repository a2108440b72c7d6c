/*
 * Lets the user change their password. Three text fields keep string properties of the activity up
 * to date, and a throttled tap on the done button checks them in order before calling
 * ApiClient.modifyPassword. The click handler reads only those stored strings, not the views. On
 * success it shows a toast and finishes the activity; on failure it toasts the returned message
 * and the screen stays open.
 */
package com.jallevo.app.qqk.user

import android.os.Bundle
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
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient

import rx.functions.Action1

import java.util.concurrent.TimeUnit

class ModifyPasswordActivity : BaseActivity() {
    /**
     * These mirror the three inputs and are updated on every keystroke. They start empty, so a tap
     * before any typing fails the first check.
     */
    private var inputPasswordOld: String = ""
    private var inputPasswordNew: String = ""
    private var inputPasswordConfirm: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_modify_password)


        findViewById<EditText>(R.id.modify_old_password_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Only onTextChanged does work. It enables the done button when this field is
            // non-empty, whatever the other two fields hold.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordOld = s.toString()

                val doneButton = findViewById<Button>(R.id.modify_done)
                doneButton.isEnabled = !TextUtils.isEmpty(inputPasswordOld)
            }
        })

        findViewById<EditText>(R.id.modify_new_password_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordNew = s.toString()

                val doneButton = findViewById<Button>(R.id.modify_done)
                doneButton.isEnabled = !TextUtils.isEmpty(inputPasswordNew)
            }
        })

        findViewById<EditText>(R.id.modify_confirm_password_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordConfirm = s.toString()

                val doneButton = findViewById<Button>(R.id.modify_done)
                doneButton.isEnabled = !TextUtils.isEmpty(inputPasswordConfirm)
            }
        })

        // throttleFirst passes the first click and drops further clicks for two seconds, so a
        // quick double tap sends one request.
        RxView.clicks(findViewById<Button>(R.id.modify_done)).throttleFirst(2, TimeUnit.SECONDS).subscribe(Action1<Void> {
            // Checks run top to bottom, and the first failure shows a toast and returns. For
            // example, old "abc" with new "12345" fails the length check before the confirm field
            // is examined.
            when {
                inputPasswordOld.isBlank() -> {
                    AppUtils.showToast("请输入旧密码", this)
                    return@Action1
                }
                inputPasswordNew.isBlank() -> {
                    AppUtils.showToast("请输入新密码", this)
                    return@Action1
                }
                // Accepts 6 to 20 characters inclusive: a 5- or 21-character password is rejected.
                inputPasswordNew.length < 6 || inputPasswordNew.length > 20 -> {
                    AppUtils.showToast(getString(R.string.label_input_password_limit), this)
                    return@Action1
                }
                inputPasswordConfirm.isBlank() -> {
                    AppUtils.showToast("请再一次输入新密码", this)
                    return@Action1
                }
                // The comparison is exact, including whitespace; isBlank above only rejects input
                // that is empty or all blank.
                inputPasswordNew != inputPasswordConfirm -> {
                    AppUtils.showToast(getString(R.string.label_input_different_password), this)
                    return@Action1
                }
            }

            // Reached only when every check passed. The first lambda handles success; the second
            // ignores its first argument and toasts the message.
            ApiClient.modifyPassword(inputPasswordOld, inputPasswordNew, {
                Toast.makeText(this, R.string.label_modify_success, Toast.LENGTH_SHORT).show()
                finish()
            }, { _, msg -> AppUtils.showToast(msg, this) })

        })
    }

}
