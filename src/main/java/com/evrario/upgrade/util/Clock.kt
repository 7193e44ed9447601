package com.evrario.upgrade.util

/**
 * Time as the upgrade server sees it: sync takes the server time st (seconds) of a reply and now()
 * adds the offset to the local clock.
 */
object Clock {
    private var offsetMillis = 0L

    fun sync(serverSeconds: Long) {
        if (serverSeconds > 0) {
            offsetMillis = serverSeconds * 1000 - System.currentTimeMillis()
        }
    }

    fun now(): Long = System.currentTimeMillis() + offsetMillis
}
