/*
 * Saves an entered waybill remark by showing it in remarkView and writing it to the current task
 * model; if that model is null, only the view changes.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.RemarkView

/**
 * 保存备注（String -> Unit）：回显到 remarkView，并同步到 curTaskDetailModel?.setWaybillRemark。
 */
internal class WaybillRemarkListener(
    private val fragment: DeliveryOrderCommitFragment
) : (String) -> Unit {

    override fun invoke(remark: String) {
        fragment.requireView().findViewById<RemarkView>(ViewIds.remarkView).setRemark(remark)
        fragment.curTaskDetailModel?.waybillRemark = remark
    }
}
