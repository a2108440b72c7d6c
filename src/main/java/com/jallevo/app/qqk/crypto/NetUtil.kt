/*
 * Reports whether any network the system knows of is connected, querying ConnectivityManager
 * through the application instance held by AppApplication.
 */
package com.jallevo.app.qqk.crypto

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.jallevo.app.qqk.app.AppApplication

object NetUtil {
    /**
     * 判断当前是否有已连接的网络。
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            AppApplication.appApplication?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networks = connectivityManager.allNetworks
        var netInfo: NetworkInfo
        var isNetConnect = false
        // Every network is checked without stopping early; the result is true if at least one is
        // connected, and false when the list is empty.
        for (network in networks) {
            netInfo = connectivityManager.getNetworkInfo(network)
            if (netInfo.isConnected) {
                isNetConnect = true
            }
        }
        return isNetConnect
    }
}
