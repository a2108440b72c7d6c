/*
 * Answer widget callbacks: implementers must supply setEnable, while setQuestion defaults to doing
 * nothing.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.crypto.ExerciseQuestion

interface AnswerStateListener {

    /**
     * 设置是否可以点击
     */
    fun setEnable(isEnable: Boolean)

    /**
     * 设置题干
     */
    fun setQuestion(question: ExerciseQuestion) {}

}
