package com.xf.paycontrol

/**
 * 调用支付的SDK
 */
object PaySDK {
    /**
     * 新建支付对象
     */
    fun newInstance(): PayApi? {
        try {
            val testclassName = "com.xf.awpay.pay.AWPaySDK"
            val testclazz = Class.forName(testclassName)
            val testConstructor = testclazz.newInstance()
            if (testConstructor is PayApi) {
                return testConstructor as PayApi
            }
        } catch (e: Exception) {
        }
        try {
            val testclassName = "com.xf.vivopay.VIVOPaySDK"
            val testclazz = Class.forName(testclassName)
            val testConstructor = testclazz.newInstance()
            if (testConstructor is PayApi) {
                return testConstructor as PayApi
            }
        } catch (e: Exception) {
        }
        try {
            val testclassName = "com.xf.mipay.MiSDK"
            val testclazz = Class.forName(testclassName)
            val testConstructor = testclazz.newInstance()
            if (testConstructor is PayApi) {
                return testConstructor as PayApi
            }
        } catch (e: Exception) {
        }
        return null
    }
    /**
     * 新建登录控制对象
     */
    fun newControlInstance(): ControlApi? {
        try {
            val testclassName = "com.xf.mipay.MiSDK"
            val testclazz = Class.forName(testclassName)
            val testConstructor = testclazz.newInstance()
            if (testConstructor is ControlApi) {
                return testConstructor as ControlApi
            }
        } catch (e: Exception) {
        }
        return null
    }
}
