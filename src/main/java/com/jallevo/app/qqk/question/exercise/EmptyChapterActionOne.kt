package com.jallevo.app.qqk.question.exercise

object EmptyChapterActionOne : () -> Unit {
  override operator fun invoke() {
    doNothing()
  }

  fun doNothing() {

  }

}
