package com.evrario.extmse.driver.collectsendtask.collection.detail

import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.CargoCardData
import com.evrario.extmse.driver.util.NumberUtils

object BoxWeightSumFunction : (CargoCardData.CargoCardViewModel) -> Double {
    override fun invoke(it: CargoCardData.CargoCardViewModel): Double {
        // The elvis return exits with 0.0 when boxInfo or its cargoInfo list is null.
        return NumberUtils.sumByBigDecimal(
            it.boxInfo?.cargoInfo
                ?: return 0.0,
            CargoWeightGetter
        )
    }
}
