/*
 * Shows one box code row. The constructor inflates the row layout into this LinearLayout. bind
 * fills the row from a BoxCodeTaskItemModel and makes the copy icon put the item's scan code on
 * the clipboard, then show a toast.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BoxCodeSet
import app.toast.ToastFacade

class BoxCodeItemView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.item_external_order_item, this)
        // The row takes full width and content height. A parent that adds this view with its own
        // layout params replaces these.
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Child views are looked up again on every call, so bind can be repeated for another item.
     * Each call also replaces the copy listener with one that captures the new item.
     */
    fun bind(deliveryItem: BoxCodeSet.BoxCodeTaskItemModel) {
        findViewById<ImageView>(ViewIds.labelIv).apply {
            // The selected state is how the layout tells parent rows apart from sub rows.
            isSelected = deliveryItem.checkIsParent()
        }
        findViewById<TextView>(ViewIds.idTv).apply {
            text = deliveryItem.scan_code
        }
        findViewById<ImageView>(ViewIds.copyIv).setOnClickListener {
            // Gets a handle to the clipboard service.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is the copied-notice string followed by the code. The clip text is
            // the bare scan code, and that is what gets pasted.
            val clip: ClipData = ClipData.newPlainText(
                resources.getString(R.string.sf_order_number_copied) + deliveryItem.scan_code,
                deliveryItem.scan_code
            )
            clipboard.setPrimaryClip(clip)
            ToastFacade.showInfo(resources.getString(R.string.order_number_copied_to_board))
        }
    }
}
