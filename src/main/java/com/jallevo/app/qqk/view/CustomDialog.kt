/*
 * Inflates its layout once, at construction, and sets it as the content. The setters update that
 * same layout, so they work before or after show.
 */
package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallevo.app.qqk.R

/** A picture with a title; a click on the picture runs the listener. */
class CustomDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var listener: (() -> Unit)? = null
    private val layout: View = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)

    init {
        layout.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // The listener, if one is set, runs before the dialog dismisses. Without a listener, a tap
        // on the picture only dismisses.
        layout.findViewById<ImageView>(R.id.iv_dialog).setOnClickListener {
            listener?.invoke()
            dismiss()
        }
        setContentView(layout)
    }

    fun setDialogIcon(url: String) {
        // Glide loads the URL into the picture view using the dialog's context.
        Glide.with(context).load(url).into(layout.findViewById<ImageView>(R.id.iv_dialog))
    }

    fun setDialogTitle(title: String) {
        layout.findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setOnClickListener(listener: () -> Unit) {
        this.listener = listener
    }
}
