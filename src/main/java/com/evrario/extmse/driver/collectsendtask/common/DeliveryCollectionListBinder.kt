/*
 * Presents DeliveryCollectionListHandle as a RecyclerView item source with two row kinds,
 * station-group headers and task items. Each position resolves through the handle to an item info.
 * The info's type picks both the view class that is created and the model that is bound. Tapping a
 * header flips that group's folded state, then calls the handle's refresh callback.
 */
package com.evrario.extmse.driver.collectsendtask.common

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.collectsendtask.view.CollectSendTaskItemView
import com.evrario.extmse.driver.collectsendtask.view.CollectionHeaderView
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource

class DeliveryCollectionListBinder(
    private val handle: DeliveryCollectionListHandle
) : RecyclerItemSource<View> {
    /**
     * Only header taps act; item rows reach the empty branch. The refresh runs after the toggle so
     * the list can re-read counts and positions from the handle.
     */
    override fun itemClicked(index: Int) {
        super.itemClicked(index)
        val itemInfo = handle.getItemInfoAt(index)
        when (itemInfo.itemType) {
            DeliveryCollectionListHandle.ItemType.HEADER -> {
                handle.getStationGroup(itemInfo)?.toggleFolded()
                handle.refreshCallback?.invoke()
            }
            else -> {}
        }
    }

    override fun itemCount(): Int {
        return handle.getTotalCount()
    }

    override fun itemSpanSize(position: Int, spanCount: Int): Int {
        return super.itemSpanSize(position, spanCount)
    }

    /**
     * Any view type other than ITEM's value gets a header, fixed at 50 dp tall, while task rows
     * wrap their content.
     */
    override fun itemView(viewType: Int, parent: ViewGroup): View {
        if (viewType == DeliveryCollectionListHandle.ItemType.ITEM.value) {
            return CollectSendTaskItemView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        } else {
            return CollectionHeaderView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp2pxApp(50f))
            }
        }
    }

    override fun itemViewType(position: Int): Int {
        return handle.getItemTypeAt(position).value
    }

    /**
     * The as? casts skip binding when a recycled view's class does not match the type at this
     * position. A null group or item is passed through as is.
     */
    override fun update(itemView: View, position: Int) {
        val itemInfo = handle.getItemInfoAt(position)
        when (itemInfo.itemType) {
            DeliveryCollectionListHandle.ItemType.HEADER -> {
                (itemView as? CollectionHeaderView)?.headerModel = handle.getStationGroup(itemInfo)
            }
            DeliveryCollectionListHandle.ItemType.ITEM -> {
                (itemView as? CollectSendTaskItemView)?.itemModel = handle.getItemAt(itemInfo)
            }
        }
    }
}
