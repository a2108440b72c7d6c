/*
 * Shows a start screen whose start button runs a 3.5-second countdown that displays the remaining
 * whole seconds. When the countdown ends, it hides the total info through UserManager, opens
 * FastActivity and closes itself. The back button closes the screen without starting anything.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.exercise.FastActivity
import com.jallevo.app.qqk.user.UserManager

class ExerciseFastActivity : BaseActivity() {
    private val countDownTimer = FastCountDownTimer()

    inner class FastCountDownTimer: CountDownTimer(3500, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.fast_count).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.fast_start).visibility = View.INVISIBLE
            // Integer division truncates the remaining time, so 3500 ms shows 3, 2500 ms shows 2
            // and 1500 ms shows 1.
            findViewById<TextView>(R.id.fast_count).text = (millisUntilFinished / 1000).toString()
        }

        override fun onFinish() {
            UserManager.setTotalInfoVisible(false)
            startActivity(Intent(this@ExerciseFastActivity, FastActivity::class.java))
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_fast)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.fast_start).setOnClickListener {
            countDownTimer.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a countdown that is still running, so onFinish cannot open FastActivity
        // after this screen has been destroyed.
        countDownTimer.cancel()
    }
}
