package com.jallevo.app.qqk.crypto

/** 章节中第一道未做的题（从 1 起；章节无题时为 0） */
data class UnQuestionIndexResponse(val index: String = "0")
