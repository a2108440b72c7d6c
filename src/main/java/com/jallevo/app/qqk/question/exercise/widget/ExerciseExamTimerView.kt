/*
 * A single runnable chain drives the display. run shows the remaining time and schedules tick one
 * second later; tick counts down in seconds mode and then calls run again. Callers choose a mode
 * and set the callbacks, then call run to start.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * 考试计时：倒数到结束时刻（秒），或倒数若干秒；每秒显示剩余时间（时:分:秒），到点回调。
 * 倒数若干秒时，计时只在自己显示时走：点它盖上暂停页（所在页面的点击）时停下。
 */
class ExerciseExamTimerView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs), Runnable {

    private var endTimeStamp = 0L
    private var seconds = 0L
    private var onTime: ((String) -> Unit)? = null
    private var onTimeEnd: (() -> Unit)? = null

    private val tick = Runnable {
        // In end-timestamp mode nothing is decremented, because the remaining time comes from the
        // clock.
        if (endTimeStamp == 0L && isShown) seconds--
        run()
    }

    fun setEndTimeStamp(endTimeStamp: Long) {
        this.endTimeStamp = endTimeStamp
    }

    fun setTotalSeconds(seconds: Long) {
        this.seconds = seconds
        endTimeStamp = 0
    }

    fun setOnTime(onTime: (String) -> Unit) {
        this.onTime = onTime
    }

    fun setOnTimeEnd(onTimeEnd: () -> Unit) {
        this.onTimeEnd = onTimeEnd
    }

    /** 显示剩余时间，一秒后再来；时间到了就回调 */
    override fun run() {
        // Clears any pending tick so that repeated run calls never stack two chains.
        removeCallbacks(tick)
        // For example, 3725 seconds left shows 01:02:05. An end time already in the past clamps to
        // 0.
        val left = maxOf(0, if (endTimeStamp > 0) endTimeStamp - System.currentTimeMillis() / 1000 else seconds)
        val time = String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
        text = time
        onTime?.invoke(time)
        if (left == 0L) onTimeEnd?.invoke() else postDelayed(tick, 1000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the chain when detached; calling run again restarts it.
        removeCallbacks(tick)
    }
}
