/*
 * Used as a function value that copies each received report's levelId into the shared
 * ExerciseActivity.levelId.
 */
package com.jallevo.app.qqk.question.exercise

import com.jallevo.app.qqk.network.H5Report

internal class ReportCallback : (H5Report) -> Unit {
    override fun invoke(it: H5Report) {
        recordReport(it)
    }

    fun recordReport(it: H5Report) {
        ExerciseActivity.levelId = it.levelId
    }
}
