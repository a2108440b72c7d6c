/*
 * Saves each received exam lesson list, picks the current lesson by the question bank's index,
 * then posts event 11.
 */
package com.jallevo.app.qqk.app

import com.jallevo.app.qqk.crypto.ExamLessonResponse
import com.jallevo.app.qqk.question.QuestionBankFragment
import com.jallevo.app.qqk.user.UserManager

object LessonListCallback : (ArrayList<ExamLessonResponse>) -> Unit {
    override fun invoke(lessons: ArrayList<ExamLessonResponse>) {
        handleLessonList(lessons)
    }
    
    private fun handleLessonList(lessons: ArrayList<ExamLessonResponse>) {
        UserManager.setExamLessonList(lessons)
        // An index of 5 with three lessons falls back to lesson 0; an empty list sets no lesson
        // but still posts the event.
        val currentLesson = lessons.getOrNull(QuestionBankFragment.getLessonIndex()) ?: lessons.firstOrNull()
        currentLesson?.let { UserManager.setExamLessonId(it) }
        EventBusUtil.sendEvent(MessageEvent(11))
    }
}
