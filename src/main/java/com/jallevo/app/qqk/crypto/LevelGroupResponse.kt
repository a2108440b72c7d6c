package com.jallevo.app.qqk.crypto

/** 科目下的一组关卡 */
data class LevelGroupResponse(val id: String = "", val title: String = "")
