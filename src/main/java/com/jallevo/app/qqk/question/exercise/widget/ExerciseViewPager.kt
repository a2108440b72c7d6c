/*
 * When scrolling is off, both touch hooks return false, so the pager neither intercepts nor
 * handles swipes. Calls to setCurrentItem still change the page.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/** 题目翻页；不可滑动时只能由程序翻页 */
class ExerciseViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var canScroll = true

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onTouchEvent(ev)
}
