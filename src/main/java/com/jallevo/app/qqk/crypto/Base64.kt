/*
 * Decodes with Java's MIME decoder, which ignores line breaks in the input.
 */
package com.jallevo.app.qqk.crypto

object Base64 {

    fun decode(str: String): ByteArray = java.util.Base64.getMimeDecoder().decode(str)
}
