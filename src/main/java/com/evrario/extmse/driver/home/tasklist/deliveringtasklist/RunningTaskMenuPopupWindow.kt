/*
 * Builds the item list for a batch-actions popup from two nullable flags and forwards item clicks
 * to the caller. Assigning viewModel rebuilds the items and hands them to a CommonListPopup;
 * showAnchoredTo then displays it. Each item carries a fixed id tied to its string: 0 load, 1
 * unload, 2 redistribute, 3 upload track, 4 bind device. Clicks pass that id to the view model's
 * listener.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import android.content.Context
import android.view.View
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.widget.popup.CommonListPopup
import app.resources.ResourceUtils

class RunningTaskMenuPopupWindow(
    context: Context
) {
    /**
     * Every assignment rebuilds the menu. A null model leaves both flags null, which falls through
     * to the base items 0, 1 and 4.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            rebuildItems()
        }

    /**
     * The same list instance is cleared and refilled on each rebuild, then passed to the popup.
     */
    private val items = arrayListOf<CommonListPopup.DataModel>()

    private val menu = CommonListPopup(context)

    data class ViewModel(
        val shouldBatchUploadTrack: Boolean?,
        val shouldBatchRedistribute: Boolean?,
        val onItemClickListener: ((Int) -> Unit)?
    )

    /**
     * Clicks that report a null id are dropped, and so is any click when no view model or listener
     * is set.
     */
    private fun setMenuItems() {
        menu.viewModel = CommonListPopup.ViewModel(
                items,
                onItemClickListener = { id -> id?.let { viewModel?.onItemClickListener?.invoke(it) } }
            )
    }

    fun showAnchoredTo(anchor: View) {
        menu.showAt(anchor)
    }

    /**
     * Rules: both flags false gives ids 0, 1, 4; both true gives 0, 1, 2, 3, 4 in that order; any
     * other mix starts from 0, 1, 4.
     */
    fun rebuildItems() {
        items.clear()

        val uploadTrack = viewModel?.shouldBatchUploadTrack
        val redistribute = viewModel?.shouldBatchRedistribute

        if (uploadTrack == false && redistribute == false) {

            items.add(
                CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_load), 0)
            )
            items.add(
                CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_unload), 1)
            )
            items.add(
                CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_bind_device), 4)
            )
            setMenuItems()
            return
        }

        if (uploadTrack == true && redistribute == true) {
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_load), 0))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_unload), 1))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_redistribute), 2))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_uploadtrack), 3))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_bind_device), 4))
            setMenuItems()
            return
        }

        // In the mixed case the extra item comes after bind device. For example, true/false gives
        // 0, 1, 4, 3, while a null flag such as true/null adds nothing.
        items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_load), 0))
        items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_unload), 1))
        items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_bind_device), 4))
        if (uploadTrack == true && redistribute == false)
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_uploadtrack), 3))
        if (uploadTrack == false && redistribute == true)
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_redistribute), 2))
        setMenuItems()

    }
}
