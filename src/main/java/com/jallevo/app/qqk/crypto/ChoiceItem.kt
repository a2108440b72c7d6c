package com.jallevo.app.qqk.crypto

/** 资料选项（性别、学历、职业或学校） */
data class ChoiceItem(val id: String = "", val name: String = "")
