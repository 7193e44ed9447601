/*
 * Shows order ids or waybill numbers in a list dialog. Each public function turns its input into
 * one labelled line per entry and hands the lines to showStrings. showStrings shows them under a
 * title that ends with the entry count, with a single highlighted close button. The context is
 * cast to FragmentActivity, so callers pass one.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import app.resources.ResourceUtils

object OrderDialogHelp {

    fun showOrderIds(orderId: ArrayList<String>, context: Context?) {
        val tip = ArrayList<String>().apply {
            // Numbering starts at 1, so ids ["A", "B"] give the order_number label followed by
            // "1：A" and "2：B".
            orderId.forEachIndexed { index, s ->
                add(ResourceUtils.getString(R.string.order_number) + "${index + 1}：$s")
            }
        }
        showStrings(ResourceUtils.getString(R.string.client_order), tip, context)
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
                // A null waybill number leaves nothing after the colon, so the row still appears
                // with its label.
                add(ResourceUtils.getString(key) + "：${it.sfWaybillNo ?: ""}")
            }
        }
        showStrings(ResourceUtils.getString(R.string.waybill_number_list), tip, context)
    }

    private fun showStrings(
        title: String,
        items: ArrayList<String>,
        context: Context?
    ) {
        DialogFactoryHolder.createBuilder(context as FragmentActivity).apply {
            // The count is appended in parentheses; for three items the title reads "title(3)".
            setTitle("$title(${items.size})")
            setData(items)
            addButton(ButtonMessageWrapper(ResourceUtils.getString(R.string.close), btnStatus = DialogButtonType.Highlight.status) {
                // The close button only dismisses the dialog and triggers nothing else.
                it.dismiss()
            })
        }.build().showSafely()
    }

}
