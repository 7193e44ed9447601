package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import android.content.Context
import android.view.View
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.widget.popup.ListPopupMenu
import lib.common.android.res.ext.resString

class RunningTaskMenuPopupWindow(
    context: Context
) {
    /**
     * Every assignment rebuilds the menu items.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            rebuildItems()
        }

    private val items = arrayListOf<ListPopupMenu.Item>()

    private val menu = ListPopupMenu(context)

    data class ViewModel(
        val shouldBatchUploadTrack: Boolean?,
        val shouldBatchRedistribute: Boolean?,
        val onItemClickListener: ((Int) -> Unit)?
    )

    private fun setMenuItems() {
        menu.setData(
            ListPopupMenu.MenuData(
                items,
                onItemClickListener = { viewModel?.onItemClickListener?.invoke(it) }
            )
        )
    }

    fun showAnchoredTo(anchor: View) {
        menu.show(anchor = anchor)
    }

    fun rebuildItems() {
        // Clearing first stops repeated assignments from adding duplicate items.
        items.clear()

        val uploadTrack = viewModel?.shouldBatchUploadTrack
        val redistribute = viewModel?.shouldBatchRedistribute

        // Each action keeps a fixed id wherever it appears: 0 load, 1 unload, 2 redistribute, 3
        // upload track, 4 bind device.
        if (uploadTrack == false && redistribute == false) {

            items.add(
                ListPopupMenu.Item(
                    text = R.string.batch_load.resString,
                    id = 0
                )
            )
            items.add(
                ListPopupMenu.Item(
                    text = R.string.batch_unload.resString,
                    id = 1
                )
            )
            items.add(
                ListPopupMenu.Item(
                    text = R.string.batch_bind_device.resString,
                    id = 4
                )
            )
            setMenuItems()
            return
        }

        if (uploadTrack == true && redistribute == true) {
            items.add(ListPopupMenu.Item(text = R.string.batch_load.resString, id = 0))
            items.add(ListPopupMenu.Item(text = R.string.batch_unload.resString, id = 1))
            items.add(ListPopupMenu.Item(text = R.string.batch_redistribute.resString, id = 2))
            items.add(ListPopupMenu.Item(text = R.string.batch_uploadtrack.resString, id = 3))
            items.add(ListPopupMenu.Item(text = R.string.batch_bind_device.resString, id = 4))
            setMenuItems()
            return
        }

        // Mixed flags add at most one extra item. If either flag is null, or viewModel is null,
        // only load, unload and bind device are shown.
        items.add(ListPopupMenu.Item(text = R.string.batch_load.resString, id = 0))
        items.add(ListPopupMenu.Item(text = R.string.batch_unload.resString, id = 1))
        items.add(ListPopupMenu.Item(text = R.string.batch_bind_device.resString, id = 4))
        if (uploadTrack == true && redistribute == false)
            items.add(ListPopupMenu.Item(text = R.string.batch_uploadtrack.resString, id = 3))
        if (uploadTrack == false && redistribute == true)
            items.add(ListPopupMenu.Item(text = R.string.batch_redistribute.resString, id = 2))
        setMenuItems()

    }
}
