/*
 * Shows a two-choice login dialog whose layout is inflated once by whichever constructor runs.
 * Tapping either option reports its index through the callback from setOnClickListener and then
 * dismisses the dialog. The chainable setters change only the first option's icon and text.
 */
package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R

class LoginDialog:Dialog{

    /**
     * Must be set through setOnClickListener before either option is tapped, because reading an
     * unset lateinit throws.
     */
    private lateinit var listener:(Int)->Unit

    private lateinit var layout: View


    private fun initView() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_login_layout, null)
        // The first option passes 0 and the second passes 1, so callers branch on that index.
        layout.findViewById<TextView>(R.id.login_hw).setOnClickListener {
            listener.invoke(0)
            dismiss()
        }
        layout.findViewById<TextView>(R.id.login_qqk).setOnClickListener {
            listener.invoke(1)
            dismiss()
        }

        setContentView(layout)

    }

    constructor(context: Context) : super(context) { initView() }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) { initView() }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) { initView() }



    fun setOnClickListener(listener:(Int)->Unit):LoginDialog{
        this.listener = listener
        return this
    }

    fun setImageIcon(resId:Int):LoginDialog{
        val drawable: Drawable? = context.getDrawable(resId)
        // The drawable goes in the top slot, so the icon sits above the text, and a null drawable
        // clears it.
        layout.findViewById<TextView>(R.id.login_hw).setCompoundDrawablesRelativeWithIntrinsicBounds(null,drawable,null,null)
        return this
    }

    fun setText(text:String):LoginDialog{
        layout.findViewById<TextView>(R.id.login_hw).let {
            it.setText(text)
            return this
        }
    }
}
