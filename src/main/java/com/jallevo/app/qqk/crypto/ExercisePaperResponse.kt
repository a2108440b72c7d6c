/*
 * Both lists default to null, so a paper without them arrives as null rather than as an empty
 * list.
 */
package com.jallevo.app.qqk.crypto

/** 一份试卷（或已交的答卷）：题目，及试卷的各部分（标题与题数，题目依次排在各部分下） */
data class ExercisePaperResponse(val questions: ArrayList<ExerciseQuestion>? = null, val sections: ArrayList<Section>? = null) {

    data class Section(val title: String? = null, val questionCount: Int = 0)
}
