/*
 * Lists scanned box items in a RecyclerView and tracks the weight entered for each parent box,
 * telling a listener whether every parent weight is filled in. replaceData resets the rows and the
 * weight map, then each bind records that row's parent weight by scan code. Each text edit from a
 * row view writes the weight back through updateWeight. Both binding and editing re-run the check
 * and notify the listener.
 */
package com.evrario.extmse.driver.handover.externalorder

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.model.BoxCodeSet

class ExternalWayBillScannedAdapter(private val isWeightEditable: Boolean) : RecyclerView.Adapter<ExternalWayBillScannedAdapter.ItemViewHolder>() {
    private val dataSource = ArrayList<BoxCodeSet.BoxCodeTaskItemModel>()
    /**
     * Keyed by scan_code, with a null code stored under the empty-string key, so parents without a
     * code share one entry.
     */
    val parentWeights = HashMap<String, String?>()
    var listener: ToggleListener? = null

    inner class ItemViewHolder(itemView: ExternalScannedOrderItemView) : RecyclerView.ViewHolder(itemView)

    // Returns false as soon as any parent box has a blank or zero weight
    fun isAllWeightEmpty(): Boolean {
        /**
         * With no parent rows there is nothing to weigh, so the check passes.
         */
        if (dataSource.none { it.checkIsParent() }) {
            return true
        }
        if (parentWeights.isNotEmpty()) {
            for ((_, value) in parentWeights) {
                // The float check catches forms the string tests miss, e.g. "0.00" parses to 0f
                // and fails.
                if (value.isNullOrEmpty() || value == "0" || value == "0." || value.toFloatOrNull() == 0f) {
                    return false
                }
            }
        }
        return true
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private fun updateWeight(text: String, position: Int) {
        dataSource[position].weight = text
        if (dataSource[position].checkIsParent()) {
            parentWeights[dataSource[position].scan_code ?: ""] = text
        }
        listener?.onToggled(isAllWeightEmpty())
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = holder.itemView as ExternalScannedOrderItemView
        // The view keeps its position so its text callback can report which row changed.
        item.position = position
        dataSource[position].let { itemModel ->
            item.bind(itemModel, isWeightEditable)
            if (itemModel.checkIsParent()) {
                if (itemModel.weight == "0") {
                    parentWeights[itemModel.scan_code ?: ""] = ""
                } else {
                    parentWeights[itemModel.scan_code ?: ""] = itemModel.weight
                }
            }
        }
        item.textChangeCallBack = { text, itemPosition ->
            updateWeight(text, itemPosition)
        }
        listener?.onToggled(isAllWeightEmpty())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val context: Context = parent.context
        return ItemViewHolder(ExternalScannedOrderItemView(context))
    }

    fun replaceData(list: List<BoxCodeSet.BoxCodeTaskItemModel>) {
        dataSource.clear()
        // Weights are rebuilt only as rows bind, so a parent row counts in the check once it has
        // been bound.
        parentWeights.clear()
        dataSource.addAll(list)
        this.notifyDataSetChanged()
    }
}
