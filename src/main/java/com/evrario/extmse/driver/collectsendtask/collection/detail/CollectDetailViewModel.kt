/*
 * Holds the state behind a collection task detail screen: the task detail LiveData, the list of
 * cargo card models, and events for errors and cargo total changes. updateTotalCargo folds all
 * cargo into one entry on the first card, empties every other card, and notifies observers through
 * totalWaybillInfoChanged. getTotalVolume and getTotalWeight sum the real volume and weight over
 * every card's cargo.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.CargoCardView.CargoCardViewModel
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.util.format2Show
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal
import com.kunminx.architecture.ui.callback.UnPeekLiveData

class CollectDetailViewModel : ViewModel() {
    val errorEvent = UnPeekLiveData<String>()
    /**
     * Built with null values allowed, so that assigning the current value back to it, even when
     * that value is null, still reaches observers as a change signal.
     */
    val totalWaybillInfoChanged: UnPeekLiveData<Any>

    init {
        val builder = UnPeekLiveData.Builder<Any>()
        builder.setAllowNullValue(true)
        totalWaybillInfoChanged = builder.create()
    }

    val collectTaskDetail = MutableLiveData<CollectTaskDetailModel>()

    val cargoItems: ArrayList<CargoCardViewModel> = arrayListOf()

    /**
     * Keeps only one cargo entry on the first card, carrying the given totals with num "1", and
     * clears all other cards. For example, a first card holding three cargo keeps index 0 with the
     * totals and drops indices 2 and 1. A card whose boxInfo is null is left untouched.
     */
    fun updateTotalCargo(totalWeight: String, totalVolume: String) {
        cargoItems.forEachIndexed { index, cargoCardViewModel ->
            if (index == 0) {
                var first = cargoCardViewModel.boxInfo?.cargoInfo?.firstOrNull()
                if (first == null) {
                    cargoCardViewModel.boxInfo?.cargoInfo =
                            arrayListOf(
                                    Cargo(
                                            weight = totalWeight,
                                            volume = totalVolume,
                                            num = "1"
                                    )
                            )
                } else {
                    first.weight = totalWeight
                    first.volume = totalVolume
                    first.num = "1"
                }
                cargoCardViewModel.boxInfo?.cargoInfo?.size?.let { size ->
                    if (size > 1) {
                        // 有货品需要移除
                        for (i in (size - 1) downTo 1) {
                            cargoCardViewModel.boxInfo?.cargoInfo?.removeAt(i)
                        }
                    }
                }
            } else {
                cargoCardViewModel.boxInfo?.cargoInfo?.clear()
            }
            // Runs inside the loop, so observers are signalled once for every card.
            totalWaybillInfoChanged.value = totalWaybillInfoChanged.value
        }
    }

    val itemIds = arrayListOf<String>()

    /**
     * A card with null boxInfo or null cargoInfo adds 0.0 to the sum.
     */
    fun getTotalVolume() = (cargoItems.sumByDoubleBigDecimal {
        it.boxInfo?.cargoInfo?.sumByDoubleBigDecimal { cargo ->
            cargo.realVolume
        } ?: 0.0
    }).format2Show()

    fun getTotalWeight() = (cargoItems.sumByDoubleBigDecimal {
        it.boxInfo?.cargoInfo?.sumByDoubleBigDecimal { cargo ->
            cargo.realWeight
        } ?: 0.0
    }).format2Show()
}
