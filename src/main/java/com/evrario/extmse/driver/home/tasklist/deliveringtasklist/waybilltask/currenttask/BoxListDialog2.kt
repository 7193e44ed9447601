/*
 * Shows a titled list of box codes in a centered dialog that fills the screen. The init block
 * builds everything once. It inflates the layout, sets the title and attaches a RecyclerView whose
 * inline adapter renders each BoxCodeTaskItemModel through BoxListViewHolder, with a parent or sub
 * label. show and dismiss both return early when the dialog is already in the requested state, so
 * repeated calls do nothing.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.tasklist.view.MaxHeightRecyclerView
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.util.DensityUtils

import java.util.ArrayList
import kotlin.math.min

class BoxListDialog2(activity: Context, title: String,  billList:ArrayList<BoxCodeSet.BoxCodeTaskItemModel>) : Dialog(activity, R.style.Dialog) {

    /**
     * Holds one row view. setData looks up both text views on each bind rather than caching them.
     */
    class BoxListViewHolder(item: View): RecyclerView.ViewHolder(item){

        private val contentView = item

        fun setData(label: String, boxCode: String){
            contentView.findViewById<TextView>(R.id.noTv).apply {
                text = label
            }
            contentView.findViewById<TextView>(R.id.boxCodeTv).apply {
                text = boxCode
            }
        }
    }

    init {
        // This must run before setContentView, because window features can only be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.dialog_boxlist, null))
        findViewById<TextView>(ViewIds.titleTv).run {
            text = title
        }
        findViewById<MaxHeightRecyclerView>(ViewIds.boxListRv).run {
            setMaxHeight(DensityUtils.dp2px(325f))
            layoutManager = LinearLayoutManager(activity)
            adapter = object: RecyclerView.Adapter<BoxListViewHolder>(){
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxListViewHolder {
                    return BoxListViewHolder(View.inflate(parent.context, R.layout.view_item_external_dialog, null).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    })
                }

                override fun onBindViewHolder(holder: BoxListViewHolder, position: Int) {
                    // The list is read at bind time, so the adapter works on the caller's list
                    // object itself, not a copy.
                    val model = billList[position]
                    // Parent items get the parent-order label and all others get the sub-order
                    // label, each followed by a full-width colon. A null scan code is shown as an
                    // empty string.
                    holder.setData(if (model.checkIsParent()) this@BoxListDialog2.context.getString(R.string.parent_order_id) + "：" else this@BoxListDialog2.context.getString(R.string.sub_order_id) + "：", model.scan_code?:"")
                }

                override fun getItemCount(): Int {
                    return billList.size
                }

            }
            // BoxListItemDecoration, below, adds a 10dp gap under each row.
            addItemDecoration(BoxListItemDecoration())
            // The height in dp is 30 per row plus 10, capped at 348. For example, 3 rows give
            // 100dp, and 12 rows would give 370dp but are capped to 348dp. The 325dp max height
            // set above is a separate limit on the same view.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(min(billList.size*30+10f, 348f))).apply {
                setMargins(DensityUtils.dp2px(15f), DensityUtils.dp2px(20f), DensityUtils.dp2px(15f), 0)
            }
        }

        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        // Dismissing a dialog that is not showing returns early, so the close icon and callers can
        // dismiss more than once.
        if (!isShowing) return
        super.dismiss()
    }

    override fun show() {
        if (isShowing) return
        // The window attributes are set before super.show so the dialog opens centered and filling
        // the screen. The !! throws if the dialog has no window.
        window!!.apply {
            val attr = attributes
            attr.gravity = Gravity.CENTER
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = attr
        }
        super.show()
    }

    class BoxListItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // This set overwrites whatever offsets the super call produced, so every item,
            // including the last, gets only a 10dp bottom gap.
            outRect.set(0, 0, 0, DensityUtils.dp2px(10f))
        }
    }
}
