/*
 * A single callback that receives a login result as a numeric code plus text.
 */
package com.xf.paycontrol

/**
 * 登陆回调接口
 */
interface LoginStatus {
    fun onLogin(code: Int, info: String)
}
