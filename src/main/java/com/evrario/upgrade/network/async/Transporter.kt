package com.evrario.upgrade.network.async

/**
 * A unit of network work that ActionTask runs off the main thread.
 */
interface Transporter {
    fun executeAction()
}
