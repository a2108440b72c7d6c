package com.jallevo.app.qqk.app

import android.os.Handler
import android.os.Message
import com.jallevo.app.qqk.crypto.ApiClient

object MessageHandler : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            10 -> {
                ApiClient.ExamApi.getExamLessons(LessonListCallback)
                return true
            }
        }
        return false
    }
}
