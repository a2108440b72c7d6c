/*
 * Picks a green sunbeam drawable for positions up to the lit count and a gray one beyond it.
 */
package com.jallevo.app.qqk.question

import com.jallevo.app.qqk.R

class SunbeamIconMapper(private val litCount: Int) : (Int) -> Int {
    override fun invoke(count: Int): Int {
        return showSunbeam(count)
    }

    fun showSunbeam(count: Int): Int {
        // With litCount 2, count 2 gives green and count 3 gives gray.
        return if (litCount >= count) R.drawable.ic_level_sunbeam_green else R.drawable.ic_level_sunbeam_gray
    }
}
