package com.evrario.extmse.driver.event

import org.greenrobot.eventbus.EventBus

object EventPoster {
    fun postEvent(type: Int) {
        EventBus.getDefault().post(EventBean(type, "", null))
    }

    fun postMessage(type: Int, msg: String) {
        EventBus.getDefault().post(EventBean(type, msg, null))
    }

    fun postData(type: Int, msg: String, data: Any) {
        EventBus.getDefault().post(EventBean(type, msg, data))
    }

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
