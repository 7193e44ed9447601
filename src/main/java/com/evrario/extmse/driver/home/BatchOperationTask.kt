/*
 * Declares the batch task list request: Params holds the optional op_type and supplies the path,
 * and the reply is typed as a MotherResultModel wrapping an ArrayList of BatchTaskModel.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.BatchTaskModel
import com.evrario.extmse.driver.model.MotherResultModel
import java.util.ArrayList

/**
 *The task is used by batch operation
 */
class BatchOperationTask : BaseHttpRequest<BatchOperationTask.Params, MotherResultModel<ArrayList<BatchTaskModel>>>() {
    data class Params(
        /**
         *batch operation type
         */
        val op_type: String?
    ) : BaseRequestData() {
        override fun getPath(): String = "/driver/batchtasklist"
    }
}
