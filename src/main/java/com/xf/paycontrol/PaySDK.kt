/*
 * Picks payment and login-control implementations at runtime by reflection. Each attempt loads a
 * fixed class name, creates it with its no-argument constructor and returns it only if it
 * implements the wanted interface. Any exception in a step is swallowed and the next name is
 * tried. When nothing matches, null is returned.
 */
package com.xf.paycontrol

/**
 * 调用支付的SDK
 */
object PaySDK {
    /**
     * 新建支付对象
     */
    fun newInstance(): PayApi? {
        // Candidates are tried in this order, so AW wins over VIVO, and VIVO wins over Mi, when
        // several are present.
        try {
            val className = "com.xf.awpay.pay.AWPaySDK"
            val clazz = Class.forName(className)
            val instance = clazz.newInstance()
            if (instance is PayApi) {
                return instance
            }
        } catch (e: Exception) {
        }
        try {
            val className = "com.xf.vivopay.VIVOPaySDK"
            val clazz = Class.forName(className)
            val instance = clazz.newInstance()
            if (instance is PayApi) {
                return instance
            }
        } catch (e: Exception) {
        }
        try {
            val className = "com.xf.mipay.MiSDK"
            val clazz = Class.forName(className)
            val instance = clazz.newInstance()
            if (instance is PayApi) {
                return instance
            }
        } catch (e: Exception) {
        }
        return null
    }
    /**
     * 新建登录控制对象
     */
    fun newControlInstance(): ControlApi? {
        // Only the Mi class is checked, so this returns null unless that class loads and
        // implements ControlApi.
        try {
            val className = "com.xf.mipay.MiSDK"
            val clazz = Class.forName(className)
            val instance = clazz.newInstance()
            if (instance is ControlApi) {
                return instance
            }
        } catch (e: Exception) {
        }
        return null
    }
}
