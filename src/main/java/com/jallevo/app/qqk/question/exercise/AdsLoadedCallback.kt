/*
 * Used as a function value that stores the first received ad in ExerciseActivity.parseAd.
 */
package com.jallevo.app.qqk.question.exercise

import com.jallevo.app.qqk.welfare.AdsActivityResponse

internal class AdsLoadedCallback : (ArrayList<AdsActivityResponse>) -> Unit {
    override fun invoke(it: ArrayList<AdsActivityResponse>) {
        setFirstAd(it)
    }

    fun setFirstAd(it: ArrayList<AdsActivityResponse>) {
        // An empty list leaves the previous parseAd unchanged.
        if (it.isNotEmpty()) {
            ExerciseActivity.parseAd = (it.first())
        }
    }
}
