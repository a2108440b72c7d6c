/*
 * Singleton () -> Unit whose invocation runs an empty private method and changes no state.
 */
package com.jallevo.app.qqk.app

object NoOpAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }
    
    private fun doNothing() {
        // 空操作
    }
}
