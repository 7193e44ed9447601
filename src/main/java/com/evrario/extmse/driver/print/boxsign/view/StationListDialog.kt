/*
 * Shows a full-screen, untitled dialog listing stations in a vertical RecyclerView, with one row
 * highlighted as the current station. Callers use showStations, which stores the current name,
 * hands the list to the inner StationAdapter and then shows the dialog, so rows compare against
 * that stored name while binding. A row tap passes that row's StationListItem, kept as the row
 * container's tag, to onItemClickListener; the dialog does not dismiss itself on a row tap. The
 * close button dismisses the dialog and records a tracking click.
 */
package com.evrario.extmse.driver.print.boxsign.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.delegate.DelegateAdapter
import com.solrodor.commonui.widget.recyclerview.delegate.ItemDelegate
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.LineSortItemModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class StationListDialog(context: Activity, onItemClickListener: (StationListItem) -> Unit) :
    Dialog(context, R.style.Dialog) {

    /**
     * Invoked from StationAdapter.onItemClick with the tapped row's item.
     */
    val onItemClickListener: ((StationListItem) -> Unit)? = onItemClickListener

    /**
     * StationAdapter is an inner class, so its rows read this dialog's currentStationName and
     * onItemClickListener while binding and clicking.
     */
    private val adapter = StationAdapter(context)

    /**
     * Name matched against each row; for the all-stations row it must equal AllStationItem's Java
     * class name (see onBindItem).
     */
    private var currentStationName: String? = ""

    init {
        // Must run before setContentView in initViews, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews()
    }

    private fun initViews() {
        setContentView(View.inflate(context, R.layout.view_station_list_dialog, null))
        // Taps outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false)
        // The safe call means a layout without this id leaves the list with no adapter instead of
        // crashing.
        val stationListView = findViewById<RecyclerView>(ViewIds.stationListRv)
        stationListView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@StationListDialog.adapter
        }
        findViewById<ImageView>(ViewIds.btnClose).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * The current name is stored before setData so that rows bound by the new list compare
     * against it.
     */
    fun showStations(currentStationName: String?, lineSortList: ArrayList<StationListItem>) {
        this.currentStationName = currentStationName
        adapter.setData(lineSortList)
        show()
    }

    /**
     * When the dialog is already visible, this returns early, so a repeated showStations call only
     * swaps the data. Otherwise the window is stretched to fill the screen, centered, just before
     * the dialog appears.
     */
    override fun show() {
        if (isShowing) return
        val attributes = window!!.attributes
        attributes.gravity = Gravity.CENTER
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = attributes
        super.show()
    }

    /**
     * The guard lets the close button and callers call dismiss repeatedly without effect.
     */
    override fun dismiss() {
        if (!isShowing) return
        super.dismiss()
    }

    inner class StationAdapter(context: Context) : DelegateAdapter<StationListItem>(context) {

        init {
            addItemDelegate(StationItemDelegate())
        }

        override fun onBindItem(viewHolder: ItemViewHolder, data: StationListItem, dataPosition: Int, viewPosition: Int) {
            super.onBindItem(viewHolder, data, dataPosition, viewPosition)
            // Each findView is forced non-null, so view_item_station_choose must contain all five
            // ids or binding throws a NullPointerException.
            val stationNameTv = viewHolder.findView<TextView>(R.id.stationNameTv)!!
            val stationAddTv = viewHolder.findView<TextView>(R.id.stationAddressTv)!!
            val positionTv = viewHolder.findView<TextView>(R.id.positionTv)!!
            val allStationTv = viewHolder.findView<TextView>(R.id.allStationTv)!!
            val stationContainerCl = viewHolder.findView<ConstraintLayout>(R.id.stationContainerCl)!!
            //设置item间距
            val layoutParams = stationContainerCl.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(0, 0, 0, dp2pxApp(10f))
            // The item is read from the tag at click time, so a recycled row always reports the
            // data it was last bound to.
            stationContainerCl.setOnClickListener(ViewClickListener { onItemClick(it) })
            stationContainerCl.tag = data
            // Visibilities are first reset to the station-row layout, because a recycled view may
            // last have shown the all-stations row.
            positionTv.visibility = View.VISIBLE
            stationNameTv.visibility = View.VISIBLE
            stationAddTv.visibility = View.VISIBLE
            allStationTv.visibility = View.INVISIBLE
            //站点名称选中
            val selected: Boolean
            //设置文本
            when (data) {
                StationListItem.AllStationItem -> {
                    allStationTv.visibility = View.VISIBLE
                    positionTv.visibility = View.INVISIBLE
                    stationNameTv.visibility = View.INVISIBLE
                    stationAddTv.visibility = View.INVISIBLE
                    // For example, the name must be
                    // "com.evrario.extmse.driver.print.boxsign.view.StationListDialog$StationListItem$AllStationItem"
                    // for this row to be highlighted.
                    selected = currentStationName == StationListItem.AllStationItem::class.java.name
                }
                is StationListItem.StationItem -> {
                    // The number shown is the adapter's viewPosition, not an index counted over
                    // station rows only.
                    positionTv.text = viewPosition.toString()
                    stationNameTv.text = data.model.stationName
                    stationAddTv.text = data.model.stationAddress
                    selected = data.model.stationName == currentStationName
                }
                else -> {
                    selected = false
                }
            }
            //设置选中状态
            stationContainerCl.isSelected = selected
            // Both branches set all four text colors, so a recycled row never keeps white text
            // from an earlier selected binding.
            if (selected) {
                positionTv.setTextColor(getColor2(R.color.white))
                stationNameTv.setTextColor(getColor2(R.color.white))
                stationAddTv.setTextColor(getColor2(R.color.white))
                allStationTv.setTextColor(getColor2(R.color.white))
            } else {
                positionTv.setTextColor(getColor2(R.color.color_999999))
                stationNameTv.setTextColor(getColor2(R.color.color_222222))
                allStationTv.setTextColor(getColor2(R.color.color_222222))
                stationAddTv.setTextColor(getColor2(R.color.color_9da6af))
            }
        }

        /**
         * The safe cast ignores any view whose tag is not a StationListItem.
         */
        private fun onItemClick(view: View) {
            (view.tag as? StationListItem)?.let {
                onItemClickListener?.invoke(it)
            }
        }

    }

    /**
     * This is the only delegate registered, so every row inflates view_item_station_choose.
     */
    class StationItemDelegate : ItemDelegate {

        override fun getItemLayout(viewType: Int) = R.layout.view_item_station_choose

    }

    /**
     * A row is either the single all-stations entry or one station backed by a LineSortItemModel.
     */
    sealed class StationListItem {
        object AllStationItem : StationListItem()

        class StationItem(val model: LineSortItemModel) : StationListItem()
    }

}
