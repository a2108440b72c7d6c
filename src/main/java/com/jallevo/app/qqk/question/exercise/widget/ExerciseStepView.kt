/*
 * Shows the step number as text and places the given drawable on its left. A resource id of 0
 * removes the drawable.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.widget.TextView

/** 做题进度：完成的步数（答对的题数），前面是完成的图标 */
class ExerciseStepView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun setStep(step: Int) {
        text = step.toString()
    }

    fun setStepDoneImageResId(@DrawableRes resId: Int) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    }
}
