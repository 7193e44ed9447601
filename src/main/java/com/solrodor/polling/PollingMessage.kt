/*
 * Wraps a screen-on or screen-off event as one immutable type.
 */
package com.solrodor.polling

class PollingMessage(val type: Type) {

    enum class Type {
        SCREEN_ON,
        SCREEN_OFF
    }

}
