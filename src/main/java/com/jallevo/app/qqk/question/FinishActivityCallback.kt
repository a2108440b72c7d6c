/*
 * Callback that, when invoked, finishes the activity passed to its constructor.
 */
package com.jallevo.app.qqk.question

import android.support.v4.app.FragmentActivity

internal class FinishActivityCallback(private val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        // 关闭当前整个页面
        activity.finish()
    }
}
