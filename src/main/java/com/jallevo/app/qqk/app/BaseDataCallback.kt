/*
 * Consumes only the base-data load message, starting the exam lesson request with
 * LessonListCallback; returns false for every other message so the Handler handles it.
 */
package com.jallevo.app.qqk.app

import android.os.Handler
import android.os.Message
import com.jallevo.app.qqk.crypto.ApiClient

object BaseDataCallback : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MainActivity.MSG_LOAD_BASE_DATA -> {
                ApiClient.ExamApi.getExamLessons(LessonListCallback)
                return true
            }
        }
        return false
    }
}
