/*
 * Builds the entries of a batch-action popup from two nullable permission flags and shows them
 * through CommonListPopup. Assigning viewModel rebuilds the entries at once. Each rebuild gives
 * the popup a fresh view model whose click callback passes the tapped position on to the listener
 * of the current viewModel. Entries carry fixed ids: 0 load, 1 unload, 2 redistribute, 3 upload
 * track, 4 bind device.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import android.content.Context
import android.view.View
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.widget.popup.CommonListPopup
import app.resources.ResourceUtils

class TaskBatchMenu(context: Context) {
    data class ViewModel(
        val shouldBatchUploadTrack: Boolean?,     //是否允许批量上传轨迹
        val shouldBatchRedistribute: Boolean?,    //是否允许批量改派
        val onItemClickListener: ((position: Int?) -> Unit)?
    )

    /**
     * Each assignment triggers refreshItems. A null viewModel, or a null flag, yields only the
     * three basic entries.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            refreshItems()
        }

    private val items: ArrayList<CommonListPopup.DataModel> = arrayListOf()
    private val popupMenu: CommonListPopup = CommonListPopup(context)

    private fun bindItemClickListener() {
        // The listener is looked up at click time, so it always uses the latest viewModel.
        popupMenu.viewModel = CommonListPopup.ViewModel(items) {
            viewModel?.onItemClickListener?.invoke(it)
        }
    }

    /**
     * Shows the entries as of the last refresh. Nothing is rebuilt here.
     */
    fun show(anchor: View) {
        popupMenu.showAt(anchor)
    }

    fun refreshItems() {
        items.clear()
        // Both flags false gives load, unload and bind device only.
        if (viewModel?.shouldBatchUploadTrack == false && viewModel?.shouldBatchRedistribute == false) {
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_load), 0))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_unload), 1))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_bind_device), 4))
            bindItemClickListener()
            return
        }
        // Both flags true gives all five entries in id order 0 to 4.
        if (viewModel?.shouldBatchUploadTrack == true && viewModel?.shouldBatchRedistribute == true) {
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_load), 0))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_unload), 1))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_redistribute), 2))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_uploadtrack), 3))
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_bind_device), 4))
            bindItemClickListener()
            return
        }
        // This is the mixed or null case. The three basic entries come first, and at most one
        // extra is appended after bind device. For example, upload true with redistribute false
        // gives ids 0, 1, 4, 3.
        items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_load), 0))
        items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_unload), 1))
        items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_bind_device), 4))
        //如果允许上传轨迹
        if (viewModel?.shouldBatchUploadTrack == true && viewModel?.shouldBatchRedistribute == false) {
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_uploadtrack), 3))
        }
        //如果允许批量改派
        if (viewModel?.shouldBatchUploadTrack == false && viewModel?.shouldBatchRedistribute == true) {
            items.add(CommonListPopup.DataModel(ResourceUtils.getString(R.string.batch_redistribute), 2))
        }
        bindItemClickListener()
    }
}
