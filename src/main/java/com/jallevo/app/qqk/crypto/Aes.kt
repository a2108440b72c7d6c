/*
 * AES-CBC helpers that share one fixed IV. encrypt takes a string key, turns the text into UTF-8
 * bytes and pads with PKCS5. decrypt takes a raw byte key and uses no padding, so its input must
 * already be a whole number of 16-byte blocks or doFinal throws.
 */
package com.jallevo.app.qqk.crypto

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Aes {
    // 加密 偏移量 [base64]
    private val IV_BYTES = Base64.decode("w2wJCnctEG09danPPI7SxQ==")

    internal fun encrypt(content: String, aesKey: String): ByteArray {
        // 密钥
        val keySpec = SecretKeySpec(aesKey.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val ivParameterSpec = IvParameterSpec(IV_BYTES)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        return cipher.doFinal(content.toByteArray())
    }

    internal fun decrypt(content: ByteArray, aesKey: ByteArray): ByteArray {
        // 密钥
        val keySpec = SecretKeySpec(aesKey, "AES")
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        val ivParameterSpec = IvParameterSpec(IV_BYTES)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
        // Any padding bytes stay in the returned array.
        return cipher.doFinal(content)
    }
}
