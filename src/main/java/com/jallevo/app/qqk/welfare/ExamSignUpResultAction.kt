/*
 * Singleton callback: invoke discards its code and message and returns Unit.
 */
package com.jallevo.app.qqk.welfare

/** 忽略两个参数的回调。 */
internal object ExamSignUpResultAction : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) = Unit
}
