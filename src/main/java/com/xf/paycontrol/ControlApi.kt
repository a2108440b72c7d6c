/*
 * Defines login, which reports its result through a LoginStatus callback, and logout.
 */
package com.xf.paycontrol

import android.app.Activity

/**
 * 登录接口
 */
interface ControlApi {
    fun login(mContext: Activity, loginBack: LoginStatus)

    fun loginOut(mContext: Activity)
}
