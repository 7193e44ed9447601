/*
 * Builds and shows read-only list dialogs for order ids and waybill numbers. Both public methods
 * turn their input into display lines. They then pass the lines to one shared routine that titles
 * the dialog with the entry count and adds a single close button.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.deliveryandcollect.SfOrder
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import app.resources.ResourceUtils

object WaybillDialogHelper {
    private fun showListDialog(
        title: String,
        list: ArrayList<String>,
        context: Context?
    ) {
        // The context must be a FragmentActivity; any other value, null included, makes this cast
        // throw before any dialog is built.
        val builder = DialogFactoryHolder.createBuilder(context as FragmentActivity)
        // The title carries the entry count, so a title of "Orders" with three lines becomes
        // "Orders(3)".
        builder.setTitle("$title(" + list.size + ")")
        builder.setData(list)
        builder.addButton(
            ButtonMessageWrapper(
                ResourceUtils.getString(R.string.close),
                btnStatus = ButtonStatus.Default,
                btnClickDelegate = { dialog: DialogFragment -> dialog.dismiss() }
            )
        )
        builder.build().showSafely()
    }

    fun showOrderIdDialog(orderId: ArrayList<String>, context: Context?) {
        val list = ArrayList<String>()
        // Lines are numbered from 1 and use a full-width colon. The first id "A1" becomes the
        // order-number label, then "1：A1".
        orderId.forEachIndexed { index, s ->
            list.add(ResourceUtils.getString(R.string.order_number) + (index + 1) + "：" + s)
        }
        showListDialog(ResourceUtils.getString(R.string.client_order), list, context)

    }

    fun showWaybillDialog(
        sfWaybillIDs: ArrayList<SfOrder>,
        context: Context?
    ) {
        val list = ArrayList<String>()
        sfWaybillIDs.forEach { order ->
            when (order.type) {
                WayBillNoType.Son -> list.add(
                    StringBuilder().append(ResourceUtils.getString(R.string.sub_order_id)).append('：')
                        .append(order.sfWaybillNo ?: "").toString()
                )
                WayBillNoType.Mother -> list.add(
                    StringBuilder().append(ResourceUtils.getString(R.string.parent_order_id)).append('：')
                        .append(order.sfWaybillNo ?: "").toString()
                )
                else -> list.add(
                    StringBuilder().append(ResourceUtils.getString(R.string.tag_return)).append('：')
                        .append(order.sfWaybillNo ?: "").toString()
                )
            }
        }
        showListDialog(ResourceUtils.getString(R.string.waybill_number_list), list, context)
    }
}
