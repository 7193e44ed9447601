/*
 * Holds the detail screen's state: the loaded task, one view model per cargo card and event
 * streams for messages and refreshes. The totals getters sum the cargo held by the cards.
 * updateCargoWeightVolume rewrites that cargo and then re-emits refreshSignal so observers redraw.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.evrario.extmse.driver.collectsendtask.collection.detail.view.CargoCardView
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo
import com.evrario.extmse.driver.model.deliveryandcollect.CollectTaskDetailModel
import com.evrario.extmse.driver.util.format2Show
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal
import com.kunminx.architecture.ui.callback.UnPeekLiveData

class TaskDetailViewModel : ViewModel() {

    val messageEvent = UnPeekLiveData<String>()

    /**
     * Null values are allowed, so this signal can be re-sent while its value is still null.
     */
    val refreshSignal = UnPeekLiveData.Builder<Any>().apply { setAllowNullValue(true) }.create()

    val taskDetail = MutableLiveData<CollectTaskDetailModel>()

    val cardViews = ArrayList<CargoCardView.ViewModel>()

    val messages = ArrayList<String>()

    // The first card keeps a single cargo holding the totals; every other card loses its cargo list.
    fun updateCargoWeightVolume(totalWeight: String, totalVolume: String) {
        cardViews.forEachIndexed { index, viewModel ->
            if (index == 0) {
                val cargo = viewModel.boxInfo?.cargoInfo?.firstOrNull()
                if (cargo == null) {
                    viewModel.boxInfo?.cargoInfo = arrayListOf(Cargo(num = "1", weight = totalWeight, volume = totalVolume))
                } else {
                    cargo.weight = totalWeight
                    cargo.volume = totalVolume
                    cargo.num = "1"
                }
                if ((viewModel.boxInfo?.cargoInfo?.size ?: 0) > 1) {
                    // Removes from the last index down to 1, so earlier indices don't shift while
                    // deleting.
                    for (removeIndex in ((viewModel.boxInfo?.cargoInfo?.size
                        ?: 0) - 1) downTo 1) {
                        viewModel.boxInfo?.cargoInfo?.removeAt(removeIndex)
                    }
                }
            } else {
                viewModel.boxInfo?.cargoInfo?.clear()
            }
            // Reassigning the current value re-notifies observers. Because this sits inside the
            // loop, it fires once per card.
            refreshSignal.value = refreshSignal.value
        }
    }

    /**
     * Null cards or cargo lists count as 0.0. For example, realWeight values 1.5 and 2 on one card
     * plus 0.25 on another sum to 3.75 before format2Show.
     */
    fun getTotalWeight() = cardViews.sumByDoubleBigDecimal { card -> card.boxInfo?.cargoInfo?.sumByDoubleBigDecimal { cargo -> cargo.realWeight } ?: 0.0 }.format2Show()

    fun getTotalVolume() = cardViews.sumByDoubleBigDecimal { card -> card.boxInfo?.cargoInfo?.sumByDoubleBigDecimal { cargo -> cargo.realVolume } ?: 0.0 }.format2Show()
}
