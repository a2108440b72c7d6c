/*
 * Every field has a default, so the class also has a no-argument constructor.
 */
package com.jallevo.app.qqk.crypto

class BaseResponse(val code: Int = 0, val key: String = "", val message: String = "", val data: String = "")
