package com.jallevo.app.qqk.app

import org.greenrobot.eventbus.EventBus

object EventBusUtil {

    /**
     * The isRegistered checks make repeated calls no-ops; EventBus throws if the same subscriber
     * registers twice.
     */
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    fun sendEvent(event: MessageEvent<Any?>) {
        EventBus.getDefault().post(event)
    }
}
