/*
 * Edits a single profile field, either the nickname or the major, chosen by the KEY_TYPE intent
 * extra and prefilled from KEY_OLD_CONTENT. Tapping the toolbar's right-hand text checks the
 * input, then sends it through ApiClient.LoginApi. On success the value is stored in UserManager,
 * RESULT_OK is set and the screen closes. On failure the message from the callback is shown as a
 * toast and the screen stays open. An empty or missing type closes the screen before any views are
 * set up.
 */
package com.jallevo.app.qqk.user

import android.os.Bundle
import android.support.annotation.StringRes
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient

class UserProfileEditActivity : BaseActivity() {

    private var inputContent = ""
    private var editType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_edit)

        // A missing extra becomes an empty string, so the check below ends the activity instead of
        // failing on null.
        editType = intent.getStringExtra(KEY_TYPE) ?: ""
        if (editType.isEmpty()) {
            Toast.makeText(this, "参数错误，请返回重试", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Any type other than the nickname gets the major prompt, including an unknown non-empty
        // type.
        if (editType == TYPE_NICK_NAME) {
            findViewById<TextView>(R.id.tv_introduce).text = "请填写您的昵称"
        } else {
            findViewById<TextView>(R.id.tv_introduce).text = "请填写您所学专业"
        }

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(getToolbarTitle())
        findViewById<TextView>(R.id.tv_right).run {
            visibility = View.VISIBLE
            text = "保存"
        }
        findViewById<EditText>(R.id.edit_content).setText(intent.getStringExtra(KEY_OLD_CONTENT) ?: "")
        findViewById<EditText>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                inputContent = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.edit_content).requestFocus()
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // Branches are tried in order, so whitespace-only input is rejected before the length
            // limits; an editType matching neither constant does nothing on tap.
            when {
                findViewById<EditText>(R.id.edit_content).text.toString().isBlank() -> {
                    AppUtils.showToast(getString(R.string.label_input_empty), this)
                    return@setOnClickListener
                }
                editType == TYPE_NICK_NAME -> {
                    // The limit counts trimmed text, but the untrimmed text is sent and stored,
                    // e.g. "  ab  " passes as 2 characters and is saved with its spaces.
                    if (findViewById<EditText>(R.id.edit_content).text.toString().trim().length > 30) {
                        AppUtils.showToast("昵称不能超过30个字符", this)
                        return@setOnClickListener
                    }
                    ApiClient.LoginApi.updateNickName(findViewById<EditText>(R.id.edit_content).text.toString(), {
                        // The EditText is read again when the response arrives, so this stores
                        // whatever the field holds at that moment.
                        UserManager.setUserNickName(findViewById<EditText>(R.id.edit_content).text.toString())
                        setResult(RESULT_OK)
                        finish()
                    }) { _, message ->
                        AppUtils.showToast(message, this@UserProfileEditActivity)

                    }
                }
                editType == TYPE_MAJOR -> {
                    // The major limit is 60 characters after trimming, double the nickname limit.
                    if (findViewById<EditText>(R.id.edit_content).text.toString().trim().length > 60) {
                        AppUtils.showToast("专业不能超过60个字符", this)
                        return@setOnClickListener
                    }
                    ApiClient.LoginApi.updateMajor(findViewById<EditText>(R.id.edit_content).text.toString(), {
                        UserManager.setUserMajor(findViewById<EditText>(R.id.edit_content).text.toString())
                        setResult(RESULT_OK)
                        finish()
                    }) { _, message ->
                        AppUtils.showToast(message, this@UserProfileEditActivity)
                    }
                }
            }

        }

    }

    /**
     * Maps editType to the toolbar title string resource and falls back to the app name for an
     * unknown type.
     */
    @StringRes
    private fun getToolbarTitle() = when (editType) {
        TYPE_NICK_NAME -> R.string.label_modify_nick_name
        TYPE_MAJOR -> R.string.label_modify_major
        else -> R.string.app_name
    }

    /**
     * Callers must put KEY_TYPE set to one of the two TYPE values below; KEY_OLD_CONTENT is
     * optional and defaults to an empty field.
     */
    companion object {
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_OLD_CONTENT = "KEY_OLD_CONTENT"

        const val TYPE_NICK_NAME = "TYPE_NICK_NAME"
        const val TYPE_MAJOR = "TYPE_MAJOR"
    }
}
