/*
 * Gives Gson-serialized requests an epoch-millisecond creation timestamp and a subclass-supplied
 * key.
 */
package com.jallevo.app.qqk.crypto

import com.google.gson.annotations.SerializedName

abstract class BaseRequest {

    @SerializedName("timestamp")
    val timestamp = System.currentTimeMillis()

    abstract fun getRequestKey(): String

}
