package com.jallevo.app.qqk.crypto

/** VIP 课程的一份模拟试卷：易错题数、做过的人数、时长（分钟）、是否做过（"1"）与用户的得分率 */
data class ExamInfoListResponse(val title: String = "", val paperId: String = "", val errorCount: String = "",
                                val doneCount: String = "", val examLength: String = "", val status: String = "",
                                val progress: String = "")
