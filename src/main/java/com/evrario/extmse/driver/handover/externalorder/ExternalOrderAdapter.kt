/*
 * Lists box items in a RecyclerView, lets parent items carry an editable weight, and reports
 * whether every parent weight is usable. setData resets the rows and weightMap. Each bind and each
 * edit refreshes weightMap and calls the ToggleListener with isWeightInputValid, so the listener
 * sees the current validity after any change. Edits arrive from ExternalScannedOrderItemView
 * through onWeightChanged, which writes the text back to the model.
 */
package com.evrario.extmse.driver.handover.externalorder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.model.BoxCodeSet

class ExternalOrderAdapter(private val weightEditable : Boolean) : RecyclerView.Adapter<ExternalOrderAdapter.ViewHolder>(){
    private var dataSource : ArrayList<BoxCodeSet.BoxCodeTaskItemModel> = ArrayList()
    private var listener : ToggleListener? = null
    /**
     * Weights of parent items keyed by scan_code, with "0" stored as blank. Entries are filled when
     * data is set and updated when a row binds or is edited, and a null scan_code uses the "" key.
     */
    val weightMap: HashMap<String, String> = HashMap()

    fun setListener(listener: ToggleListener){
        this.listener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView as ExternalScannedOrderItemView
        itemView.position = position
        val data = dataSource[position]
        itemView.bind(data, weightEditable)
        // Only items for which checkIsParent() holds get a weight entry. A weight of "0" is stored
        // as blank so that it counts as missing.
        if (data.checkIsParent()){
            if (data.weight == "0"){
                weightMap[data.scan_code.orEmpty()] = ""
            } else {
                weightMap[data.scan_code.orEmpty()] = data.weight.orEmpty()
            }
        }
        // The callback is assigned after bind, so on a view's first bind the text that bind sets
        // is not reported back here.
        itemView.textChangeCallBack = this::onWeightChanged
        listener?.onToggled(isWeightInputValid())
    }

    fun setData(data: List<BoxCodeSet.BoxCodeTaskItemModel>){
        dataSource.clear()
        dataSource.addAll(data)
        weightMap.clear()
        data.filter { it.checkIsParent() }.forEach {
            weightMap[it.scan_code.orEmpty()] = if (it.weight == "0") "" else it.weight.orEmpty()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ExternalScannedOrderItemView(parent.context))
    }

    inner class ViewHolder(itemView: ExternalScannedOrderItemView) : RecyclerView.ViewHolder(itemView)

    private fun onWeightChanged(weightInput : String, position: Int){
        /**
         * The raw text, including "" or "0.", is stored on the model, and only parent items also
         * update weightMap.
         */
        dataSource[position].weight = weightInput
        if (dataSource[position].checkIsParent()) {
            weightMap[dataSource[position].scan_code.orEmpty()] = weightInput
        }
        listener?.onToggled(isWeightInputValid())
    }

    fun isWeightInputValid() : Boolean{
        // With no parent items, which includes an empty list, no weight is needed and the input
        // counts as valid.
        if (dataSource.all { it.checkIsParent().not() }){
            // 如果没有父单，说明不需要称重
            return true
        } else {
            for ((_, v) in weightMap) {
                if (v.isNullOrEmpty() || v == "0" || v == "0."){
                    return false
                }

                // This catches other ways of writing zero, such as "0.0", that the string checks
                // above let through.
                if (v.toFloatOrNull() == 0f){
                    return false
                }

            }
        }

        return true
    }
}
