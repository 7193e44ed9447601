/*
 * Declares a request with a task id, an equipment type and an equipment code, answered by a
 * MotherResultModel of EquipInfoModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.EquipInfoModel

/**
 * 校验物料唯一码
 */
class CheckMaterialBarCodeTask: BaseHttpRequest<CheckMaterialBarCodeTask.Param,MotherResultModel<EquipInfoModel>>() {
    /**
     * temperature defaults to null, so callers can build a Param from the first three values alone
     * and omit it.
     */
    class Param(val task_id: String,
                val equip_type: String,
                val equip_code: String,
                val temperature: String? = null): BaseRequestData() {
        override fun getPath() = "/driver/getequipinfo"
    }
}
