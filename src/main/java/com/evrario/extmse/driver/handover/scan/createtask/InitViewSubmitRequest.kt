/*
 * When invoked, asks the held CreateTaskFragment to request task creation.
 */
package com.evrario.extmse.driver.handover.scan.createtask

internal class InitViewSubmitRequest(
        private val receiver: CreateTaskFragment
) : () -> Unit {

    override fun invoke() {
        receiver.requestCreateTask()
    }
}
