package com.jallevo.app.qqk.crypto

/** VIP 课程的模拟试卷 */
data class ExamVipInfoResponse(val title: String = "", val papers: ArrayList<ExamInfoListResponse> = ArrayList())
