/*
 * Holds one shared callback that saves a received exam lesson list in UserManager and then posts
 * MessageEvent 11 through EventBusUtil, in that order.
 */
package com.jallevo.app.qqk.user

import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.crypto.ExamLessonResponse

class LessonListCallback private constructor() : (ArrayList<ExamLessonResponse>) -> Unit {

    override fun invoke(lessonList: ArrayList<ExamLessonResponse>) {
        UserManager.setExamLessonList(lessonList)
        EventBusUtil.sendEvent(MessageEvent(11))
    }

    companion object {
        val instance = LessonListCallback()
    }
}
