/*
 * Caches response JSON by URL in the MMKV store "ApiCache"; a missing entry reads as an empty
 * string.
 */
package com.jallevo.app.qqk.crypto

import com.tencent.mmkv.MMKV

object ApiCache {
    private fun kv() = MMKV.mmkvWithID("ApiCache")


    fun setCache(url: String, json: String) {
        kv().encode(url, json)
    }


    fun getCache(url: String): String {
        return kv().decodeString(url, "")
    }
}
