/*
 * Adds up the real weight of each cargo entry in a cargo card's box info and returns it as a
 * Double.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.CargoCardView
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal

object BoxWeightSumFunction : (CargoCardView.CargoCardViewModel) -> Double {
    override fun invoke(it: CargoCardView.CargoCardViewModel): Double {
        // If either the box info or its cargo list is null, the method returns 0.0 right away
        // instead of summing.
        return (it.boxInfo?.cargoInfo
                ?: return 0.0).sumByDoubleBigDecimal(CargoWeightGetter)
    }
}
