/*
 * Converts dp to pixels and reads the screen size, all from the display metrics.
 */
package com.jallevo.app.qqk.app

import android.content.Context

object ScreenUtils {

    fun dp(context: Context, dp: Float): Int {
        // Adding 0.5 rounds the result: 10dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun screenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun screenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
