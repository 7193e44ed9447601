/*
 * Declares the back warehouse station request, typed as a MotherResultModel wrapping an ArrayList
 * of InTransitExceptionStationModel; Parameters passes waybill_ids as one String.
 */
package com.evrario.extmse.driver.home

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.InTransitExceptionStationModel
import com.evrario.extmse.driver.model.MotherResultModel
import java.util.ArrayList

/**
 *The task is used to get the back warehouse stations
 */
class InTransitCabitListTask : BaseHttpRequest<InTransitCabitListTask.Parameters,MotherResultModel<ArrayList<InTransitExceptionStationModel>>>(){
    /**
     * A plain class, so two instances compare by identity, not by waybill_ids.
     */
    class Parameters(
        /**
         *task's waybill no
         */
        val waybill_ids : String
    ):BaseRequestData(){
        override fun getPath(): String = "/driver/backwarehousestation"
    }
}
