/*
 * Lets the user turn part of their diamond balance into a money amount and hands the result back
 * to the calling screen. The screen shows the current balance, and a text watcher recomputes the
 * price whenever the typed count changes. That watcher is the only writer of the two fields. The
 * confirm button reads those fields, checks the count against the balance and the multiple-of-ten
 * rule, and only then returns the count and price as result extras.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.UserManager

class DiamondCostActivity : BaseActivity() {

    /**
     * Latest typed count, parsed by the watcher and read by the confirm handler.
     */
    private var inputDiamondCount = 0
    /**
     * Price for the typed count at 100 diamonds per unit, e.g. 250 gives 2.5.
     */
    private var transformPrice = 0.0f

    companion object {
        /**
         * Intent extra keys the caller reads from the returned result.
         */
        const val ARG_INPUT_DIAMOND_COUNT : String = "ARG_INPUT_DIAMOND_COUNT"
        const val ARG_INPUT_DIAMOND_PRICE : String = "ARG_INPUT_DIAMOND_PRICE";
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diamond_cost);
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_diamond_cost)

        //Diamond count
        val diamondCountStr = getString(R.string.label_your_diamond);
        val diamondCount = SpannableStringBuilder(diamondCountStr + UserManager.userDiamondCount())
        // Only the label prefix gets the grey colour; the appended balance keeps the view's
        // default colour.
        diamondCount.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#333333")), 0, diamondCountStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE )

        findViewById<TextView>(R.id.diamond_count).text = diamondCount

        findViewById<EditText>(R.id.diamond_count_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text counts as 0. Text that does not parse as an Int, such as an
                // overflowing "99999999999", becomes Int.MAX_VALUE, so the balance check on
                // confirm rejects it.
                inputDiamondCount = if (s.toString().equals("")) 0 else s.toString().toIntOrNull() ?: Int.MAX_VALUE
                transformPrice = inputDiamondCount / 100.0f

                val costStr = getString(R.string.label_current_cost);
                // The price is formatted to two decimals, so an input of 1234 shows 12.34 after
                // the currency symbol.
                val costPrice = SpannableStringBuilder(costStr + getString(R.string.label_rmb_symbol) + String.format("%.2f", transformPrice))
                costPrice.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#999999")), 0, costStr.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE )
                findViewById<TextView>(R.id.diamond_cost).text = costPrice
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The prefill comes after the watcher is attached, so the watcher parses it and shows its
        // price at once.
        findViewById<EditText>(R.id.diamond_count_input).setText(intent.getStringExtra("diamondCount"))

        findViewById<Button>(R.id.diamond_confirm).setOnClickListener {

            // Rejected first when the count exceeds the balance, before the step check.
            if (inputDiamondCount > UserManager.userDiamondCount().toInt()) {
                AppUtils.showToast("钻石数量不足", this)
                return@setOnClickListener
            }

            // The count must be a multiple of 10, so 25 is refused and 30 passes.
            if (inputDiamondCount % 10 != 0) {
                val text = getString(R.string.label_diamond_count_input_tip);
                AppUtils.showToast(text, this)
                return@setOnClickListener
            }

            val intent = Intent()
            intent.putExtra(ARG_INPUT_DIAMOND_COUNT, inputDiamondCount)
            intent.putExtra(ARG_INPUT_DIAMOND_PRICE, transformPrice)
            // RESULT_OK with both extras reaches the activity that started this one for a result.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
