/*
 * Collects a phone number for password recovery and hands it to SmsVerifyActivity. The text
 * watcher keeps phoneNumber current and enables the next button only while the number is
 * non-empty, and the button then checks the format before starting verification. When verification
 * comes back with RESULT_OK, this screen passes RESULT_OK on and closes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity

class ForgetPasswordActivity : BaseActivity() {

    /**
     * Mirrors the input field and starts empty until the first text change.
     */
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_retrieve_password)
        findViewById<Button>(R.id.forget_next).setOnClickListener {
            // Non-empty text can still fail this format check, which shows a toast and stays on
            // this screen.
            if (AppUtils.isValidPhone(phoneNumber)) {
                val intent = Intent(this, SmsVerifyActivity::class.java)
                intent.putExtra(SmsVerifyActivity.KEY_PHONE_NUMBER, phoneNumber)
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0)
            } else {
                AppUtils.showToast(getString(R.string.label_error_phone_number_tip), this)
            }
        }
        findViewById<EditText>(R.id.forget_phone_number).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phoneNumber = s.toString()
                // The enabled state tracks emptiness only; the format is checked on click.
                findViewById<Button>(R.id.forget_next).isEnabled = !TextUtils.isEmpty(phoneNumber)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user backing out of verification, keeps this screen open
        // for another try.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
