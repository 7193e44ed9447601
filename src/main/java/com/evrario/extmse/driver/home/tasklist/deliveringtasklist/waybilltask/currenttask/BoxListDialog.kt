/*
 * A full-screen dialog lists the given boxes. Each row shows a label numbered from 1, the box's
 * default value and, when enabled, a piece count that can be tapped to expand a horizontal strip
 * of SKU rows. The constructor inflates the layout, sets the title and attaches an anonymous
 * adapter that passes each BoxCodeTaskItemModel and the dialog's layoutInflater into
 * BoxItemViewHolder.bind. show and dismiss return early when the dialog is already in the
 * requested state, and show makes the window fill the screen before displaying it.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.tasklist.view.MaxHeightRecyclerView
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.SkuInfo
import app.resources.ResourceUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class BoxListDialog constructor(
    activity: Activity,
    title: String,
    private val boxList: ArrayList<BoxCodeSet.BoxCodeTaskItemModel>,
    isNew: Boolean,
    private val showSkuInfo: Boolean
) : Dialog(activity, R.style.Dialog) {


    val isShowSkuInfo get() = showSkuInfo

    init {

        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.dialog_boxlist, null))
        findViewById<TextView>(ViewIds.titleTv).text = title

        findViewById<MaxHeightRecyclerView>(ViewIds.boxListRv).setMaxHeight(dp2pxApp(325f))
        findViewById<MaxHeightRecyclerView>(ViewIds.boxListRv).layoutManager = LinearLayoutManager(activity)
        // boxList is read each time a row is bound, so later changes to it appear only after the
        // adapter is notified.
        findViewById<MaxHeightRecyclerView>(ViewIds.boxListRv).adapter = object : RecyclerView.Adapter<BoxItemViewHolder>() {
            override fun getItemCount(): Int = boxList.count()
            override fun onBindViewHolder(holder: BoxItemViewHolder, position: Int) {
                val model = boxList[position]
                // For position 0 the label is the box_code string followed by "1: ". A null
                // defaultBoxValue shows as blank, and a null sku_count becomes 0, which hides the
                // count row.
                holder.bind(
                    ResourceUtils.getString(R.string.box_code) + (position + 1) + ": ",
                    model.defaultBoxValue ?: "",
                    model.sku_count ?: 0,
                    isShowSkuInfo,
                    model.sku_info,
                    layoutInflater
                )
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxItemViewHolder {
                // The view is inflated without a parent, so the root layout params from the XML
                // are dropped; they are set here so each row spans the full list width.
                val view = View.inflate(parent.context, R.layout.view_item_box_dialog, null)
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return BoxItemViewHolder(view)
            }

        }

        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    override fun dismiss() {
        // Together with the check in show, this makes repeated calls harmless.
        if (!isShowing) return
        super.dismiss()
    }

    override fun show() {
        if (isShowing) return
        // The attributes are edited and then assigned back, so the centred match-parent size takes
        // effect before super.show().
        val attributes = window!!.attributes
        attributes.gravity = Gravity.CENTER
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = attributes
        super.show()
    }

    /**
     * Each bind looks up its child views again instead of keeping them in fields.
     */
    class BoxItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind(
            no: String,
            boxCode: String,
            skuCount: Int,
            showSkuInfo: Boolean,
            skuList: List<SkuInfo>?,
            layoutInflater: LayoutInflater
        ) {
            val noTv = rootView.findViewById<TextView>(R.id.noTv)
            val boxCodeTv = rootView.findViewById<TextView>(R.id.boxCodeTv)
            val skuCountLl = rootView.findViewById<LinearLayout>(R.id.skuCountLl)
            val skuCountTv = rootView.findViewById<TextView>(R.id.skuCountTv)
            val skuInfoLl = rootView.findViewById<LinearLayout>(R.id.skuInfoLl)
            val skuInfoHSV = rootView.findViewById<HorizontalScrollView>(R.id.skuInfoHSV)
            val arrowIv = rootView.findViewById<ImageView>(R.id.arrowIv)

            noTv.text = no
            boxCodeTv.text = boxCode

            // For example, with showSkuInfo true and skuCount 3 the row is visible and reads "3"
            // plus sku_pieces. With skuCount 0 the row is hidden, although its text is still set.
            if (showSkuInfo) {
                skuCountLl.visibility = if (skuCount > 0) View.VISIBLE else View.GONE
                skuCountTv.text = "$skuCount" + ResourceUtils.getString(R.string.sku_pieces)
            } else {
                skuCountLl.visibility = View.GONE
            }

            // A recycled holder still carries the SKU rows and expanded state of the box it showed before
            skuInfoLl.removeAllViews()
            skuInfoHSV.visibility = View.GONE
            boxCodeTv.setTextColor((ResourceUtils.getColor(R.color.color_333333)))
            arrowIv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_arrow_down_small))

            // The arrow and the SKU rows are only shown if at least one SKU has a number or a name
            skuCountLl.setOnClickListener(if (skuList?.filter { it.skuNo.isNullOrEmpty() && it.skuName.isNullOrEmpty() }?.count() == skuList?.count()) {
                // The filter counts SKUs whose number and name are both empty. When that count
                // equals the list size, the row is not expandable and its listener only tracks the
                // tap. This also happens when skuList is null (null == null) or empty (0 == 0).
                arrowIv.visibility = View.GONE
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        UatuViewTrackingManager.trackViewOnClick(view)
                    }
                }
            } else {
                arrowIv.visibility = View.VISIBLE
                // Only SKUs with a number or a name get a row, and a missing field shows "-". A
                // skuCount of "2" shows as "2" followed by case_unit.
                skuList?.forEach { skuModel ->
                    if (!skuModel.skuNo.isNullOrEmpty() || !skuModel.skuName.isNullOrEmpty()) {
                        val item = layoutInflater.inflate(R.layout.item_sku, null)
                        val skuNoTv = item.findViewById<TextView>(R.id.skuNoTv)
                        skuNoTv.text = if (skuModel.skuNo.isNullOrEmpty()) "-" else skuModel.skuNo
                        val skuNameTv = item.findViewById<TextView>(R.id.skuNameTv)
                        skuNameTv.text = if (skuModel.skuName.isNullOrEmpty()) "-" else skuModel.skuName
                        val skuCountTv = item.findViewById<TextView>(R.id.skuCountTv)
                        skuCountTv.text = if (skuModel.skuCount.isNullOrEmpty()) "-" else skuModel.skuCount + ResourceUtils.getString(R.string.case_unit)
                        skuInfoLl.addView(item)
                    }
                }
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The strip's visibility is the only expanded state. Expanding turns the
                        // box code blue and switches to the up arrow, and collapsing restores the
                        // look that bind resets to.
                        if (skuInfoHSV.visibility == View.VISIBLE) {
                            skuInfoHSV.visibility = View.GONE
                            boxCodeTv.setTextColor((ResourceUtils.getColor(R.color.color_333333)))
                            arrowIv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_arrow_down_small))
                        } else {
                            skuInfoHSV.visibility = View.VISIBLE
                            boxCodeTv.setTextColor((ResourceUtils.getColor(R.color.color_1d76df)))
                            arrowIv.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_arrow_up_blue))
                        }
                        UatuViewTrackingManager.trackViewOnClick(view)
                    }
                }
            })
        }
    }
}
