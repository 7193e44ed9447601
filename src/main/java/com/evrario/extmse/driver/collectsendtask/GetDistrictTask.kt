/*
 * Declares a request that takes one String type and is answered by a MotherResultModel wrapping a
 * java.util.ArrayList of AddressItemModel.
 */
package com.evrario.extmse.driver.collectsendtask

import com.evrario.extmse.driver.base.BaseHttpRequest
import com.evrario.extmse.driver.base.BaseRequestData
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddressItemModel

import java.util.ArrayList

/**
 * 获取地区信息
 */
class GetDistrictTask : BaseHttpRequest<GetDistrictTask.Param,MotherResultModel<ArrayList<AddressItemModel>>>(){
    class Param(val type: String) : BaseRequestData(){
        /**
         * The return type is written out here, but it is the same String type the other Params
         * infer.
         */
        override fun getPath(): String = "/driver/getdistrict"
    }
}
