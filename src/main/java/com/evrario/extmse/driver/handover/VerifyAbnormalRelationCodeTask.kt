/*
 * Asks for verification of codes for a list of GenTaskOrderModel: Parameter turns the list into
 * JSON when it is built and keeps it beside an integer type, and the reply is typed as a
 * MotherResultModel of VerifyBoxOrderCodeListModel.
 */
package com.evrario.extmse.driver.handover

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.handover.scan.createtask.GenTaskOrderModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.VerifyBoxOrderCodeListModel
import com.evrario.network2.convert.gsonadapter.GsonProvider

class VerifyAbnormalRelationCodeTask: BaseHttpRequest<VerifyAbnormalRelationCodeTask.Parameter, MotherResultModel<VerifyBoxOrderCodeListModel>>(){
    class Parameter(list: List<GenTaskOrderModel>, val type: Int): BaseRequestData(){
        override fun getPath(): String = "/driver/verifyboxordercode"

        /**
         * Serialized once at construction; list is not kept as a property, so later changes to it
         * are not reflected here. An empty list gives "[]".
         */
        val need_verify_code: String = GsonProvider.gson.toJson(list)
    }
}
