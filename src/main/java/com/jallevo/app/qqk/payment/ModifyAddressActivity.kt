/*
 * Lets the user edit one order's delivery details: receiver name, phone number and address. The
 * order code comes from the launching intent under ORDERCODE and is kept in a field for the save
 * call. Saving starts from the toolbar's right-hand text. The inputs are trimmed and checked in
 * order, and the first failing check shows a toast and stops. Once every check passes, the details
 * go to AppApi.editOrder, whose callback returns RESULT_OK to the caller and closes the screen.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient.AppApi
import com.jallevo.app.qqk.user.UserManager

class ModifyAddressActivity : BaseActivity() {
    companion object {
        const val ORDERCODE = "orderCode"
    }

    private var orderCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_address)
        // The launching intent is expected to carry the order code under ORDERCODE.
        orderCode = intent.getStringExtra(ORDERCODE)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }//返回键
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_modify_address)
        // The right-hand toolbar text is made visible and used as the save button.
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = "保存"
        findViewById<TextView>(R.id.tv_right).setOnClickListener { saveInfo() }
    }

    private fun saveInfo() {
        val name = findViewById<EditText>(R.id.tv_receiver).text.toString().trim()
        if (name.isEmpty()) {
            AppUtils.showToast("请填写收货人姓名", this)
            return
        }
        val cell = findViewById<EditText>(R.id.tv_cell).text.toString().trim()
        if (cell.isEmpty()) {
            AppUtils.showToast("请填写手机号", this)
            return
        }
        // The format check runs only after the empty check, so an empty field gets the "fill in"
        // prompt rather than the "invalid number" one.
        if (!AppUtils.isValidPhone(cell)) {
            AppUtils.showToast("请填写正确手机号", this)
            return
        }
        val addressInfo = findViewById<EditText>(R.id.tv_address).text.toString().trim()
        if (addressInfo.isEmpty()) {
            AppUtils.showToast("请填写地址", this)
            return
        }

        // RESULT_OK is set only inside editOrder's callback, so the screen stays open until that
        // call responds.
        AppApi.editOrder(orderCode, UserManager.userId(), name, cell, addressInfo, ""
        ) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
