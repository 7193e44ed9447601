/*
 * Holds one dialog row: its displayed title and the action run when tapped.
 */
package com.evrario.extmse.driver.home.tasklist.view

data class TaskEntranceModel(
        val title: String,
        val block: (() -> Unit)
)
