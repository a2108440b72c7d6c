/*
 * setStopTime cancels any pending tick and runs one immediately. Each tick shows the days and
 * hours:minutes:seconds left until the stop time, then posts itself again one second later until
 * time is up.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** 优惠倒计时：显示距结束时间（秒）的剩余时间，每秒更新，结束时回调 */
class CountDownTimerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var stopTime = 0L
    private var timeEndListener: (() -> Unit)? = null

    private val tick = object : Runnable {
        override fun run() {
            val left = stopTime - System.currentTimeMillis() / 1000
            // At zero or past, the listener fires once and the chain stops, leaving the last text
            // shown.
            if (left <= 0) {
                timeEndListener?.invoke()
                return
            }
            // For example, 90061 seconds left shows 1天01:01:01.
            text = String.format("%d天%02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60)
            postDelayed(this, 1000)
        }
    }

    fun setStopTime(stopTime: Long) {
        this.stopTime = stopTime
        removeCallbacks(tick)
        tick.run()
    }

    fun setTimeEndListener(listener: () -> Unit) {
        timeEndListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
    }
}
