package com.jallevo.app.qqk.crypto

/** 登录、注册的响应 */
data class RegisterResponse(
    val userId: String = "",
    val userName: String = "",
    val nickName: String = "",
    val examGoalId: String = "",
    val examGoalName: String = "",
    val userToken: String = "",
    val questionBank: String = "",
    val professionCode: String = ""
)
