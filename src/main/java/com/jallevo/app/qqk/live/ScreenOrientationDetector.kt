/*
 * Maps the sensor angle to one of three orientations and requests it only when it differs from the
 * one this detector last requested.
 */
package com.jallevo.app.qqk.live

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/** 随手机转动切换横竖屏：转向另一个方向时才改，按钮切换的方向保持到下一次转动 */
class ScreenOrientationDetector(private val activity: Activity) : OrientationEventListener(activity) {
    private var last = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    override fun onOrientationChanged(orientation: Int) {
        // Angles in the gaps (31–59, 121–239, 301–329) and the unknown value -1 return early, so a
        // tilted phone changes nothing. For example, 90 gives reverse landscape.
        val now = when (orientation) {
            in 60..120 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            in 240..300 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            in 0..30, in 330..359 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> return
        }
        if (now != last) {
            last = now
            activity.requestedOrientation = now
        }
    }
}
