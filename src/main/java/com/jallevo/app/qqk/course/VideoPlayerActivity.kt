/*
 * Plays one course video full-screen with the Jzvd player, resumes from a saved study position,
 * and reports the watched position back to the server when the screen closes. startVideo packs all
 * values as string extras, and onCreate copies them into fields before initPlayer reads them.
 * onResume and onPause pair playback resume and pause with registering and unregistering an
 * accelerometer listener for auto-fullscreen. onDestroy reads the current position, sends it
 * through saveUpdateTime, and only then releases the player.
 */
package com.jallevo.app.qqk.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.view.View
import cn.jzvd.Jzvd
import cn.jzvd.JZUtils
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient.CourseApi
import com.jallevo.app.qqk.crypto.ApiClient.AppApi
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.JZMediaIjkplayer
import kotlinx.android.synthetic.main.activity_video_player.*

class VideoPlayerActivity : BaseActivity() {

    companion object {
        const val TAG = "VideoPlayerActivity"
        
        const val PID_EXTRA = "pid"
        const val MID_EXTRA = "mid"
        const val LOG_ID_EXTRA = "log_id"
        const val STUDY_TIME_EXTRA = "study_time"
        const val VIDEO_TYPE_EXTRA = "videoType"
        const val VIDEO_URL_EXTRA = "videoUrl"
        const val TITLE_EXTRA = "title"
        
        /**
         * Each argument is stored under its matching key above, and onCreate reads it back by that
         * key, so any key change must be made in both places.
         */
        fun startVideo(
            context: Activity,
            pid: String,
            mid: String,
            logId: String,
            studyTime: String,
            type: String,
            url: String,
            title: String
        ) {
            Intent(context, VideoPlayerActivity::class.java).apply {
                putExtra(PID_EXTRA, pid)
                putExtra(MID_EXTRA, mid)
                putExtra(LOG_ID_EXTRA, logId)
                putExtra(STUDY_TIME_EXTRA, studyTime)
                putExtra(VIDEO_TYPE_EXTRA, type)
                putExtra(VIDEO_URL_EXTRA, url)
                putExtra(TITLE_EXTRA, title)
            }.also { context.startActivity(it) }
        }
    }

    private var sensorManager: SensorManager? = null
    private var isLandscape = false
    private var pid = ""
    private var mid = ""
    private var logId = ""
    private var studyTime = ""
    private var videoType = ""
    private var videoUrl = ""
    private var title = ""
    
    // Jzvd's auto-fullscreen listener, which receives accelerometer events only between onResume
    // and onPause.
    val mSensorEventListener = Jzvd.JZAutoFullscreenListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        
        intent.apply {
            pid = getStringExtra(PID_EXTRA)
            mid = getStringExtra(MID_EXTRA)
            logId = getStringExtra(LOG_ID_EXTRA)
            studyTime = getStringExtra(STUDY_TIME_EXTRA)
            videoType = getStringExtra(VIDEO_TYPE_EXTRA)
            videoUrl = getStringExtra(VIDEO_URL_EXTRA)
            title = getStringExtra(TITLE_EXTRA)
        }
        
        // Obtained here so that onResume, which runs after onCreate, can register the sensor
        // listener.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        
        initPlayer()
    }

    private fun initPlayer() {
        // The media interface is set before setUp so the player uses it for this video.
        Jzvd.setMediaInterface(JZMediaIjkplayer())
        
        videoPlayer.setUp(videoUrl, title, Jzvd.SCREEN_WINDOW_FULLSCREEN).apply {
            videoPlayer.startVideo()
        }
        
        Log.e(TAG, "-------------播放地址---->"+videoUrl)
        // studyTime holds seconds and the player expects milliseconds, so "90" becomes 90000; a
        // non-numeric value makes toLong throw.
        videoPlayer.seekToInAdvance = studyTime.toLong() * 1000
        
        videoPlayer.backButton.setOnClickListener {
            finish()
        }
        
        videoPlayer.batteryTimeLayout.visibility = View.GONE
        videoPlayer.batteryLevel.visibility = View.GONE
        
        videoPlayer.fullscreenButton.setImageResource(R.drawable.jz_enlarge)
        // Toggles the screen between landscape and portrait
        videoPlayer.fullscreenButton.setOnClickListener {
            // isLandscape records only the last orientation this button requested, not the real
            // device orientation; it starts false, so the first tap asks for landscape.
            if (!isLandscape) {
                JZUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                isLandscape = true
            } else {
                JZUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                isLandscape = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused while the activity is in the background, and sensor events stop until
        // onResume registers again.
        Jzvd.goOnPlayOnPause()
        sensorManager?.unregisterListener(mSensorEventListener)
    }

    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
        // The accelerometer is looked up again on every resume, then paired with the unregister
        // call in onPause.
        val mSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager?.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The position in milliseconds is truncated to whole seconds, so 125400 becomes 125.
        val saveSec = videoPlayer.currentPositionWhenPlaying / 1000
        // The position is saved before releaseAllVideos, while the player still holds it.
        saveUpdateTime(saveSec)
        Jzvd.releaseAllVideos()
    }

    private fun saveUpdateTime(saveSec: Long) {
        // Sends the identifiers from the intent, the current user id and the watched seconds; when
        // the call's callback runs, a "course" tracking event is sent.
        CourseApi.updateStudyTime(
            pid,
            UserManager.userId(),
            mid,
            logId,
            saveSec.toString(),
            videoType
        ) {
            AppApi.track("course") {}
        }
    }
}
