package com.jallevo.app.qqk.view

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A dialog fragment made of one layout, set up once it is the fragment's view. */
abstract class BaseFragmentDialog : DialogFragment() {

    abstract fun getDialogLayoutID(): Int

    abstract fun initView(layout: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getDialogLayoutID(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
    }

    /** The fragment's view (support-fragment 28 has no requireView). */
    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")
}
