/*
 * Drives a grid of plate-input keys: each string item becomes one square key, an empty string a
 * blank cell and "DEL" a delete icon. Taps go out through keyListener as the key text plus a flag
 * that is true only for the delete icon. The owner decides what a tap does to its input.
 */
package com.evrario.extmse.driver.handover.plate

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.delegate.DelegateAdapter
import com.solrodor.commonui.widget.recyclerview.delegate.ItemDelegate
import com.evrario.extmse.driver.R
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class KeyboardAdapter(private val context: Context) : DelegateAdapter<String>(context) {

    // Seven keys per row
    private val keyWidth: Int = (ScreenUtils.getScreenWidth(context) - 8 - 42) / 7

    init {
        addItemDelegate(KeyboardLayoutProvider())
    }

    /**
     * Set by the owner after construction; while null, taps are only tracked.
     */
    var keyListener: ((String, Boolean) -> Unit)? = null

    override fun onBindItem(viewHolderKt: ItemViewHolder, data: String, position: Int, viewType: Int) {
        val textView = viewHolderKt.findView<TextView>(R.id.tv_keyboard)!!
        val ivDelete = viewHolderKt.findView<ImageView>(R.id.iv_del)!!

        // Width and height both use keyWidth, so keys stay square; with a 1080 px screen each key
        // is (1080 - 8 - 42) / 7 = 147 px.
        textView.layoutParams.width = keyWidth
        textView.layoutParams.height = keyWidth
        // Empty strings hide both views, leaving a gap that keeps the grid columns aligned.
        if (TextUtils.isEmpty(data)) {
            ivDelete.visibility = View.GONE
            textView.visibility = View.GONE
        } else {
            // "DEL" is matched by exact text, so it never shows as a text key.
            if (data == "DEL") {
                ivDelete.visibility = View.VISIBLE
                textView.visibility = View.GONE
                ivDelete.layoutParams.height = keyWidth
                ivDelete.layoutParams.width = keyWidth
                ivDelete.visibility = View.VISIBLE
                ivDelete.setOnClickListener {
                    keyListener?.invoke(data, true)
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            } else {
                ivDelete.visibility = View.GONE
                textView.visibility = View.VISIBLE
                textView.text = data
            }
        }
        textView.setOnClickListener {
            keyListener?.invoke(data, false)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    class KeyboardLayoutProvider : ItemDelegate {
        override fun getItemLayout(viewType: Int): Int {
            return R.layout.item_car_number
        }
    }
}
