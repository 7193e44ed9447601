package com.evrario.extmse.driver.event

data class EventBean(val type: Int, val message: String, val data: Any?) {
    /** The subscribers that switch on the event number read it as code. */
    val code: Int get() = type
}
