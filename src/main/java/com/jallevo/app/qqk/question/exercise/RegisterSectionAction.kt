/*
 * Invoking it calls registerSection, which sends a "section" track call to ApiClient with
 * EmptyChapterAction.
 */
package com.jallevo.app.qqk.question.exercise

import com.jallevo.app.qqk.crypto.ApiClient

object RegisterSectionAction : () -> Unit {
  override operator fun invoke() {
    registerSection()
  }

  fun registerSection() {
    ApiClient.AppApi.track("section", EmptyChapterAction)
  }

}
