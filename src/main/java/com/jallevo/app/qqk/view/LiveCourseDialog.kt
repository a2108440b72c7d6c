/*
 * Builds a course purchase dialog from one inflated layout. Every constructor inflates it and
 * wires the close and buy buttons. Chained setters then fill in the image, title, prices and buy
 * callback, each returning the dialog.
 */
package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallevo.app.qqk.R

class LiveCourseDialog: Dialog {
    /**
     * Must be set through setBuyClick before the buy button is tapped, or reading the
     * uninitialized lateinit throws.
     */
    private lateinit var listener: ()->Unit
    private lateinit var layout: View

    constructor(context: Context) : super(context)  {
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        initView()
    }

    private fun initView() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_live_course, null)
        layout.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        layout.findViewById<Button>(R.id.btn_buy).setOnClickListener {
            // The callback runs before dismiss, so dismiss is skipped if the callback throws.
            listener()
            dismiss()
        }
        setContentView(layout)
    }

    fun setDialogIcon(url: String): LiveCourseDialog {
        Glide.with(context).load(url).into(layout.findViewById<ImageView>(R.id.iv_dialog))
        return this
    }

    fun setDialogTitle(title: String): LiveCourseDialog {
        layout.findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setDialogPrice(price: String): LiveCourseDialog {
        val spannable = SpannableStringBuilder("¥${price}")
        // Only index 0, the currency sign, shrinks to 60% size: price "99" shows "¥99" with a
        // small ¥.
        spannable.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        layout.findViewById<TextView>(R.id.tv_price).text = spannable
        return this
    }

    fun setOldPrice(price: String): LiveCourseDialog {
        // Shown as given, with no currency sign or styling.
        layout.findViewById<TextView>(R.id.tv_old_price).text = price
        return this
    }

    fun setBuyClick(listener: () -> Unit): LiveCourseDialog {
        this.listener = listener
        return this
    }
}
