/*
 * Gson-parsed reply that confirms only when result equals the string "1".
 */
package com.jallevo.app.qqk.crypto

import com.google.gson.annotations.SerializedName

data class JumpLevelResponse(
    @SerializedName("result") private var result: String?
) {
    fun isConfirm(): Boolean {
        return result == "1"
    }
}
