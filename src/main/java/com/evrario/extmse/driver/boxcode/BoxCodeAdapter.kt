/*
 * Shows box codes in a RecyclerView, one row per item of the list passed in. Binding a row sets
 * its text to the item's default box value. It shows or hides the external icon by the constructor
 * flag, and marks the icon selected when the item is a parent. It then shows either a waiting
 * label or a scanned icon.
 */
package com.evrario.extmse.driver.boxcode

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BoxCodeSet

class BoxCodeAdapter(
        private val data: ArrayList<BoxCodeSet.BoxCodeTaskItemModel>,
        private var showExternalIcon: Boolean
) : RecyclerView.Adapter<BoxCodeAdapter.BoxCodeViewHolder>() {

    class BoxCodeViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val rootView = item
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxCodeViewHolder {
        // Inflating with a null parent gives the row no layout params, so full width and wrapped
        // height are set here before RecyclerView measures it.
        val itemView = View.inflate(parent.context, R.layout.item_scan_code, null).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        return BoxCodeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BoxCodeViewHolder, i: Int) {
        with(holder) {
            // Each branch below sets visibility both ways because holders are reused, and a row
            // would otherwise keep the state of the item it last showed.
            itemView.findViewById<TextView>(ViewIds.codeTv).text = data[i].defaultBoxValue
            if (showExternalIcon) {
                itemView.findViewById<ImageView>(ViewIds.externalIconIv).apply {
                    visibility = View.VISIBLE
                    isSelected = data[i].checkIsParent()
                }
            } else {
                itemView.findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.GONE
            }
            // An item counts as scanned if either flag is set; the waiting label shows only when
            // both are false.
            if (data[i].isLocalScan || data[i].isTempScannedFlag) {
                with(itemView) {
                    findViewById<TextView>(ViewIds.waitStatusTv).visibility =
                        View.GONE
                    findViewById<ImageView>(ViewIds.scannedStatusIv).visibility = View.VISIBLE
                }
            } else {
                with(itemView) {
                    findViewById<TextView>(ViewIds.waitStatusTv).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(ViewIds.scannedStatusIv).visibility = View.GONE
                }
            }
        }
    }
}
