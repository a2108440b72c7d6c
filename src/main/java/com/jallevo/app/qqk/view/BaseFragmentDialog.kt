package com.jallevo.app.qqk.view

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A dialog fragment made of one layout. */
abstract class BaseFragmentDialog : DialogFragment() {

    abstract fun getDialogLayoutID(): Int

    abstract fun initView(layout: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(getDialogLayoutID(), container, false)
        initView(layout)
        return layout
    }
}
