/*
 * Parses a collect task detail from JSON through the app's own Gson and checks the derived
 * notRequirePlateNumber flag. The detail helper fixes two waybills, SF2 of type "2" and SF1 of
 * type "1". It varies only the product code and the box temperature listed for SF1, while SF2's
 * box stays at "5". The four cases cover a product that never needs a plate and a route product
 * with each kind of box, plus another product code.
 */
package com.evrario.extmse.driver.model

import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.network2.convert.gsonadapter.GsonProvider
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectTaskDetailModelTest {

    /**
     * The same JSON shape is used for every case, so any difference in the flag comes only from
     * product_code and the box_temperature of SF1.
     */
    private fun detail(product: String, boxTemperature: String) = GsonProvider.gson.fromJson(
        """{"task_id":"T1","sf_waybills":[{"sf_waybill_no":"SF2","type":"2"},{"sf_waybill_no":"SF1","type":"1"}],
           "commodities":{"box_list":[{"sf_waybill_no":"SF2","box_temperature":"5"},
                                      {"sf_waybill_no":"SF1","box_temperature":"$boxTemperature"}]},
           "product_info":{"product_code":"$product"}}""",
        CollectTaskDetailModel::class.java
    )

    @Test
    fun plateNumberIsOnlySkippedForTheProductsAndMotherBoxesThatNeedNone() {
        // SE0024 skips the plate even though SF1's box is "5", the value that makes SE0126 require
        // one.
        assertEquals(true, detail("SE0024", "5").notRequirePlateNumber)
        // a route product needs a plate unless the mother waybill's box is not temperature-controlled
        assertEquals(true, detail("SE0126", "1").notRequirePlateNumber)
        // SE0126 with SF1's box at "5" requires the plate.
        assertEquals(false, detail("SE0126", "5").notRequirePlateNumber)
        // SE0125 requires the plate even with the same box value of "1" that lets SE0126 skip it.
        assertEquals(false, detail("SE0125", "1").notRequirePlateNumber)
    }
}
