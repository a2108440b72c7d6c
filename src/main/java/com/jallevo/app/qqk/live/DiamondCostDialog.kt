/*
 * Lets the user choose how many diamonds to spend on an order. The field starts with the count
 * passed to newInstance, and each edit reparses it and shows the yuan equivalent. Confirm checks
 * the balance and the multiple-of-ten rule before handing an Intent to the listener. setListener
 * must be called before confirm, or the result goes to the default no-op lambda.
 */
package com.jallevo.app.qqk.live

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.payment.DiamondCostActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.BaseFragmentDialog

/** DiamondCostActivity 的对话框版（直播间下单用）：同样的检查，交回同样的数据 */
class DiamondCostDialog : BaseFragmentDialog() {
    /**
     * Receives the Intent carrying both diamond extras; the dialog dismisses itself right after
     * calling it.
     */
    private var listener: (Intent) -> Unit = {}
    private var inputDiamondCount = 0

    companion object {
        fun newInstance(diamond: String) = DiamondCostDialog().apply {
            arguments = Bundle().apply { putString("diamondCount", diamond) }
        }
    }

    fun setListener(listener: (Intent) -> Unit) {
        this.listener = listener
    }

    override fun getDialogLayoutID() = R.layout.activity_diamond_cost

    override fun initView(layout: View) {
        layout.findViewById<View>(R.id.toolbar_back).setOnClickListener { dismiss() }
        layout.findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_diamond_cost)
        layout.findViewById<TextView>(R.id.diamond_count).text = getString(R.string.label_your_diamond) + UserManager.userDiamondCount()
        val input = layout.findViewById<EditText>(R.id.diamond_count_input)
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text counts as 0, and text that does not parse as an Int becomes
                // Int.MAX_VALUE, which exceeds a normal balance, so confirm refuses it. 100
                // diamonds equal one yuan, so 150 shows as 1.50.
                inputDiamondCount = if (s.toString() == "") 0 else s.toString().toIntOrNull() ?: Int.MAX_VALUE
                layout.findViewById<TextView>(R.id.diamond_cost).text = getString(R.string.label_current_cost) +
                        getString(R.string.label_rmb_symbol) + String.format("%.2f", inputDiamondCount / 100.0f)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The text is set after the watcher is attached, so the initial count is parsed and the
        // cost line is filled in immediately.
        input.setText(arguments?.getString("diamondCount"))
        layout.findViewById<View>(R.id.diamond_confirm).setOnClickListener {
            if (inputDiamondCount > UserManager.userDiamondCount().toInt()) {
                AppUtils.showToast("钻石数量不足", activity)
            } else if (inputDiamondCount % 10 != 0) {
                AppUtils.showToast(getString(R.string.label_diamond_count_input_tip), activity)
            } else {
                // The price extra is the count divided by 100 as a Float, so 150 gives 1.5.
                listener(Intent().putExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_COUNT, inputDiamondCount)
                        .putExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_PRICE, inputDiamondCount / 100.0f))
                dismiss()
            }
        }
    }
}
