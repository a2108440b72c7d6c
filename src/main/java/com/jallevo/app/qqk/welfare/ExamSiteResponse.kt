package com.jallevo.app.qqk.welfare

/** 模考列表的一项：类型 "0" 为专项、其余为套卷；state "0" 为未报名，此时显示参加了几场（takeCount/total） */
data class ExamSiteResponse(val id: String = "", val title: String = "", val time: String = "", val type: String = "",
                            val signUpCount: String = "", val state: String = "", val takeCount: String = "",
                            val total: String = "")
