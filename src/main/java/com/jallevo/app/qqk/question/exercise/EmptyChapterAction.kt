/*
 * A single shared no-argument callback whose invocation does nothing.
 */
package com.jallevo.app.qqk.question.exercise

object EmptyChapterAction : () -> Unit {
  override operator fun invoke() {
    doNothing()
  }

  fun doNothing() {

  }

}
