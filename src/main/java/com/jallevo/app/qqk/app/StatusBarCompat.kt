/*
 * Sets the status bar color on Lollipop and newer; older versions are left unchanged.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.os.Build
import android.view.WindowManager

object StatusBarCompat {

    fun applyStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // statusBarColor only takes effect with this flag set.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = color
        }
    }
}
