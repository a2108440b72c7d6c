/*
 * Stateless singleton usable wherever a () -> Unit function is expected.
 */
package com.jallevo.app.qqk.welfare

/** 适配器使用的无操作回调。 */
internal object ExamTimeAdapterNoopAction : () -> Unit {
    override fun invoke() = Unit
}
