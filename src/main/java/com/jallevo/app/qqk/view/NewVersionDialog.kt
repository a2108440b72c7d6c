/*
 * Shows an update prompt whose layout is inflated by whichever constructor runs. Confirming runs
 * the optional update callback and swaps the button row for a progress bar, which the caller then
 * advances through setUpdateProgress. Cancelling only dismisses the dialog. setMustUpdate hides
 * the cancel button, and the chainable setters fill in the text and callback.
 */
package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jallevo.app.qqk.R

class NewVersionDialog : Dialog {

    private var listener: (() -> Unit)? = null

    private lateinit var layout: View

    private fun initView() {

        layout = LayoutInflater.from(context).inflate(R.layout.dialog_new_version, null)
        layout.findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        layout.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The callback may be null; the view still switches to the progress bar either way.
            listener?.invoke()
            layout.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            layout.findViewById<ProgressBar>(R.id.probar).visibility = View.VISIBLE
        }

        // Only outside touches are blocked here; the back key still follows the dialog's
        // cancelable flag.
        setCanceledOnTouchOutside(false)

        setContentView(layout)

    }

    constructor(context: Context) : super(context) { initView() }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) { initView() }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) { initView() }



    fun setMustUpdate(isMustUpdate:Boolean):NewVersionDialog{
        layout.findViewById<TextView>(R.id.tv_cancle).apply {
            // true hides the cancel button and false shows it again.
            visibility = if (isMustUpdate) View.GONE else View.VISIBLE
        }
        return this
    }

    fun setUpdateInfo(info:String):NewVersionDialog{
        layout.findViewById<TextView>(R.id.tv_update_info).let {
            it.text = info
            return this
        }
    }


    fun setUpdateClick(listener:(()->Unit)?):NewVersionDialog{
        this.listener = listener
        return this
    }

    /**
     * The value goes straight to the bar, and ProgressBar clamps it to its range, so with a max of
     * 100 a value of 150 shows as full.
     */
    fun setUpdateProgress(per:Int){
        layout.findViewById<ProgressBar>(R.id.probar).let {
            it.progress = per
        }
    }



}
