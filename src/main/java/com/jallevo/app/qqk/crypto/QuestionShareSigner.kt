/*
 * Hashes the id's UTF-8 bytes and writes each of the 16 digest bytes as two hex digits, giving 32
 * characters.
 */
package com.jallevo.app.qqk.crypto

import java.security.MessageDigest

/** 分享链接里题目 id 的签名：id 的 MD5（十六进制小写） */
object QuestionShareSigner {

    fun signQuestionId(questionId: String): String =
        MessageDigest.getInstance("MD5").digest(questionId.toByteArray()).joinToString("") { "%02x".format(it) }
}
