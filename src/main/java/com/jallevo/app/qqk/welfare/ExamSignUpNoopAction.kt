/*
 * Singleton no-argument callback whose invoke does nothing and returns Unit.
 */
package com.jallevo.app.qqk.welfare

/** 无操作回调。 */
internal object ExamSignUpNoopAction : () -> Unit {
    override fun invoke() = Unit
}
