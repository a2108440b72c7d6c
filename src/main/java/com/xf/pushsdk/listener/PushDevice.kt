/*
 * A callback that receives the push token ID forwarded by PushClient.setRegID.
 */
package com.xf.pushsdk.listener

interface PushDevice {
    fun onTokenRegID(tokenID: String)
}
