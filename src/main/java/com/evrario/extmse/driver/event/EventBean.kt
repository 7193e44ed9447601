package com.evrario.extmse.driver.event

data class EventBean(val type: Int, val message: String, val data: Any?) {
    val code: Int get() = type
}
