package com.jallevo.app.qqk.crypto

/** 用户信息：生日以秒为单位；性别、学历、职业或学校为选项 id，选项列表随之下发 */
data class UserInfoResponse(
    val userId: String = "",
    val userName: String = "",
    val nickName: String = "",
    val avatar: String = "",
    val birthday: String = "",
    val diamondsAmount: String = "",
    val education: String = "",
    val gender: String = "",
    val graduationYear: String = "",
    val jobOrSchool: String = "",
    val major: String = "",
    val profileGetDiamondCount: String = "",
    val genderList: List<ChoiceItem> = emptyList(),
    val educationList: List<ChoiceItem> = emptyList(),
    val jobOrSchoolList: List<ChoiceItem> = emptyList()
)
