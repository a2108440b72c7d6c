package com.jallevo.app.qqk.crypto

/**
 * 响应数据包：data 为 AES/CBC 密文的 Base64，key 即 AES 密钥原文（16 字节）。
 */
object ApiDataPackage {

    fun unpackResponse(data: String, key: String): String {
        return String(Aes.decrypt(Base64.decode(data), key.toByteArray()))
    }
}
