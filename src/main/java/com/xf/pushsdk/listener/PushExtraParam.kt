/*
 * Receives one extra parameter of a push as a type and a value.
 */
package com.xf.pushsdk.listener

interface PushExtraParam {
    fun onExtraParam(type: String, value: String)
}
