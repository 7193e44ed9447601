/*
 * Shows a full-screen dialog that lists box codes as single-choice rows and passes the chosen item
 * to a callback. The init block inflates one row per entry of boxlist, in list order, so row index
 * i in the container maps to boxlist[i]. The confirm handler depends on that mapping to turn the
 * selected row back into a model. Rows whose item is temp-scanned or locally scanned are disabled.
 * The show and dismiss overrides ignore calls that would not change whether the dialog is visible.
 */
package com.evrario.extmse.driver.handover.deliveryinfo.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import app.toast.ToastFacade

class MultiBoxChooseDialog(
    context: Context,
    val boxlist: List<BoxCodeSet.BoxCodeTaskItemModel>,
    selectcallback: (BoxCodeSet.BoxCodeTaskItemModel) -> Unit
) : Dialog(context, R.style.Dialog) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_multi_box_choose)

        // This container receives only the generated rows, because confirm looks up boxlist by
        // child position and any other child would shift the indexes.
        val itemLl = findViewById<LinearLayout>(R.id.orderIdLl)

        /**
         * 动态添加选项
         */
        boxlist.forEach {
            val itemOrderCl = View.inflate(context, R.layout.item_multi_box_choose_item, null)
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            itemOrderCl.layoutParams = layoutParams
            itemOrderCl.findViewById<TextView>(ViewIds.orderIdTv).text = it.defaultBoxValue
            // Disabled views do not deliver clicks, so boxes that are already scanned stay visible
            // but cannot be selected.
            if (it.isTempScannedFlag || it.isLocalScan) {
                itemOrderCl.findViewById<ImageView>(ViewIds.checkboxIv).isEnabled = false
                itemOrderCl.isEnabled = false
            }

            // Every sibling is cleared before the tapped row is selected, which keeps at most one
            // row selected.
            itemOrderCl.setOnClickListener { view ->
                for (i in 0 until itemLl.childCount) {
                    itemLl.getChildAt(i).isSelected = false
                }
                view.isSelected = true
                UatuViewTrackingManager.trackViewOnClick(view)
            }
            itemLl.addView(itemOrderCl)
        }

        val confirmTv = findViewById<TextView>(R.id.confirmTv)

        val cancelTv = findViewById<TextView>(R.id.cancelTv)

        // If no row is selected, the dialog stays open and shows a hint. Otherwise the item is
        // handed to the callback before the dialog closes.
        confirmTv.setOnClickListener {
            var selectedItem : BoxCodeSet.BoxCodeTaskItemModel? = null
            for (i in 0 until itemLl.childCount) {
                if (itemLl.getChildAt(i).isSelected) {
                    selectedItem = boxlist[i]
                }
            }

            if (selectedItem == null) {
                ToastFacade.showInfo(ResourceUtils.getString(R.string.choose_order_code))
            } else {
                selectcallback.invoke(selectedItem)
                dismiss()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        cancelTv.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    override fun dismiss() {
        if (!isShowing) {
            return
        }
        super.dismiss()
    }

    override fun show() {
        if (isShowing){
            return
        }
        // The window attributes are set before super.show so that the dialog opens centred and
        // fills the screen.
        val dialogWindow = this.window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        super.show()
    }

}
