/*
 * Single-method callback through which an implementer receives an ExerciseQuestion via
 * setParseData.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.crypto.ExerciseQuestion

interface UserAnswerListener {

    fun setParseData(question: ExerciseQuestion)

}
