/*
 * Closes the given dialog, then has CreateTaskFragment load the scans for the selected line, using
 * an empty line id when none is set.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import androidx.fragment.app.DialogFragment

import com.evrario.extmse.driver.home.tasklist.SelectLineModel

internal class AddScannedListLineAction(
        private val fragment: CreateTaskFragment,
        private val selectLineModel: SelectLineModel
) : (DialogFragment) -> Unit {

    override fun invoke(dialogFragment: DialogFragment) {
        dialogFragment.dismissAllowingStateLoss()
        val lineId = selectLineModel.getLineId()

        fragment.loadLineScans(lineId ?: "")
    }
}
