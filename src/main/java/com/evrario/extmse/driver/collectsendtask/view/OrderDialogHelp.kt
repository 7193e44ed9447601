package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import resource.text.tr

object OrderDialogHelp {

    /**
     * Entries are numbered from 1, so the first id "A" is shown as the order_number text followed
     * by "1：A".
     */
    fun showOrderIds(orderId: ArrayList<String>, context: Context?) {
        val tip = ArrayList<String>().apply {
            orderId.forEachIndexed { index, s ->
                add(tr(R.string.order_number) + "${index + 1}：$s")
            }
        }
        showStrings(tr(info = R.string.client_order), tip, context)
    }

    fun showWaybillNumbers(sfWaybillIDs: ArrayList<SfOrder>, context: Context?) {
        val tip = ArrayList<String>().apply {
            sfWaybillIDs.forEach {
                // Label depends on the waybill type; anything else is shown as a return waybill
                val key = when(it.type) {
                    WayBillNoType.Mother -> R.string.parent_order_id
                    WayBillNoType.Son -> R.string.sub_order_id
                    else -> R.string.tag_return
                }
                // A null waybill number leaves only the label and the colon.
                add(tr(key) + "：${it.sfWaybillNo ?: ""}")
            }
        }
        showStrings(tr(info = R.string.waybill_number_list), tip, context)
    }

    private fun showStrings(
        title: String,
        items: ArrayList<String>,
        context: Context?
    ) {
        // Callers must pass a FragmentActivity; a null or any other Context makes this cast throw.
        ListDialog.createListBuilder(context as FragmentActivity).apply {
            // The title carries the entry count, e.g. three entries give "Title(3)".
            setTitle("$title(${items.size})")
            setItems(items)
            addButton(DialogButton(text = tr(info = R.string.close), type = DialogButtonType.Highlight) {
                it.dismiss()
            })
        }.build().show()
    }

}
