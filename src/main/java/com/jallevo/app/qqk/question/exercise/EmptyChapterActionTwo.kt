package com.jallevo.app.qqk.question.exercise

object EmptyChapterActionTwo : () -> Unit {
  override operator fun invoke() {
    doNothing()
  }

  fun doNothing() {

  }

}
