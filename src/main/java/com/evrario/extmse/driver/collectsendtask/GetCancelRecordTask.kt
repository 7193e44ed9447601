/*
 * Declares a request over a date range, answered by a MotherResultModel wrapping a
 * java.util.ArrayList of CancelRecordModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.CancelRecordModel

import java.util.ArrayList

/**
 * 拒单记录
 * */
class GetCancelRecordTask : BaseHttpRequest<GetCancelRecordTask.Param, MotherResultModel<ArrayList<CancelRecordModel>>>() {
    /**
     * Both dates are plain Strings, and nothing here checks their format or that start_date is not
     * after end_date.
     */
    class Param(
        val start_date: String,
        val end_date: String
    ) : BaseRequestData() {
        override fun getPath() = "/driver/taskcancelrecord"
    }
}
