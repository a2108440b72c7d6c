package com.jallevo.app.qqk.widget

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.R

/** A settings or profile row: a title on the left, its value on the right. */
class ProfileItemView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_item, this, true)
    }

    fun setTitle(@StringRes title: Int) {
        findViewById<TextView>(R.id.profile_item_title).setText(title)
    }

    fun setItemValue(value: String) {
        findViewById<TextView>(R.id.profile_item_value).text = value
    }
}
