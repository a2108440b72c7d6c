/*
 * Builds the about screen: the back icon finishes the activity, the title shows the about label,
 * and the name label shows the app name plus a fixed version string, with taps on that label
 * counted in clickTimes.
 */
package com.jallevo.app.qqk.app

import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_about_us)
        findViewById<TextView>(R.id.about_name).setText(this.getString(R.string.app_name) + "V" + "1.3.7")
        // Tapping the name nine times appends the build info once
        findViewById<TextView>(R.id.about_name).setOnClickListener {
            clickTimes++
            if (clickTimes < 9) {
            } else {
                findViewById<TextView>(R.id.about_name).setText(findViewById<TextView>(R.id.about_name).text.toString() + "\n" + "build release QQKAliwxpayYINGYONGBAO 41")
                // Removing the listener stops later taps from counting or adding the text again.
                findViewById<TextView>(R.id.about_name).setOnClickListener(null)
            }
        }
    }

    /**
     * Starts at zero for each activity instance, so a recreated screen needs nine new taps.
     */
    private var clickTimes: Int = 0

}
