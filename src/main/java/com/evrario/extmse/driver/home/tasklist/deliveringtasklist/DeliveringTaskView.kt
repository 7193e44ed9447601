/*
 * Renders one in-progress delivery task card in a task list from an immutable
 * DeliveringTaskViewModel. Assigning the viewModel property binds every child view in one pass:
 * the waybill header and status, a route card chosen by the StationRoute subtype, the action
 * buttons, the external and exception markers, the first order id and a box, volume and weight
 * summary. Click handlers on the card and on its buttons take their callbacks from the bound model
 * and then report the click to UatuViewTrackingManager. The layout is inflated in init, before any
 * binding, because the setter finds every child with findViewById.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import app.extensions.getScreenWidth
import app.extensions.gone
import app.extensions.sf
import app.extensions.updateTextColor
import app.extensions.visible
import app.extensions.width
import app.extensions.wrapContext
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderIdInfo
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.uatu2.tracking.UatuViewTrackingManager

/**
 * Inflates its own layout into itself, so it works whether built in code or from XML. All of its
 * content comes from the viewModel property.
 */
class DeliveringTaskView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating with this as the root attaches the layout's children directly under the card,
        // and every findViewById in the setter relies on that.
        View.inflate(context, R.layout.view_task_list_doing, this)

        // The lambda reads viewModel at click time, so it uses whichever model was bound last.
        // With no model or no onClickCallback, only the tracking call runs.
        setOnClickListener {
            viewModel?.onClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Holds everything the card shows plus its click callbacks, and each callback receives this
     * card view. Amounts are kept as strings and are compared with "0" literally in
     * updateBoxVolumeWeight.
     */
    data class DeliveringTaskViewModel(
        val waybillId: String,
        val waybillStatus: WaybillStatus?,
        val statusColor: Int,
        val curStationFlag: String?,
        val startStationFlag: String?,
        val endStationFlag: String?,
        val sortCount: String,
        val sortNo: String,
        val showDot: Boolean,
        val showSplitTip: Boolean,
        val type: StationRoute,
        val showPrintButton: Boolean,
        val isExternal: Boolean,
        val isException: Boolean,
        val orderIdInfo: MutableList<OrderIdInfo>,
        val boxNum: String,
        val volume: String,
        val weight: String,
        val skuCount: String,
        val onPrintClickCallback: ((DeliveringTaskView) -> Unit)?,
        val showUploadPosButton: Boolean,
        val onUploadPosClickCallback: ((DeliveringTaskView) -> Unit)?,
        val showHandoverButton: Boolean,
        val onHandoverClickCallback: ((DeliveringTaskView) -> Unit)?,
        val onClickCallback: ((DeliveringTaskView) -> Unit)?
        ) {

        /**
         * Lists every field, callbacks included, under the prefix ViewModel rather than the class
         * name. It replaces the data class default, so it must be extended by hand when fields are
         * added.
         */
        override fun toString(): String =
            "ViewModel(waybillId=$waybillId, waybillStatus=$waybillStatus, statusColor=$statusColor, " +
                    "curStationFlag=$curStationFlag, startStationFlag=$startStationFlag, " +
                    "endStationflag=$endStationFlag, sortCount=$sortCount, sortNo=$sortNo, showDot=$showDot, " +
                    "showSplitTip=$showSplitTip, type=$type, showPrintButton=$showPrintButton, " +
                    "isExternal=$isExternal, isException=$isException, orderIdInfo=$orderIdInfo, " +
                    "boxNum=$boxNum, volume=$volume, weight=$weight, skuCount=$skuCount, " +
                    "onPrintClickCallback=$onPrintClickCallback, showUploadPosButton=$showUploadPosButton, " +
                    "onUploadPosClickCallback=$onUploadPosClickCallback, showHandoverButton=$showHandoverButton, " +
                    "onHandoverClickCallback=$onHandoverClickCallback, onClickCallback=$onClickCallback)"

        /**
         * The subtype decides which route card is shown: a range route fills the unstarted card
         * with start and end stations, and a current route fills the delivering card with the
         * station in progress.
         */
        sealed class StationRoute {
            class RangeStationRoute(
                val startStationName: String,
                val expectTimeString: String,
                val endStationName: String
            ): StationRoute()

            class CurrentStationRoute(
                val curStationName: String,
                val expectTimeString: String
            ): StationRoute()
        }
    }

    /**
     * The setter does all the binding. The field is stored before the null check, so assigning
     * null only clears the model and leaves the last shown content on screen.
     */
    var viewModel: DeliveringTaskViewModel? = null
        set(value) {
            field = value
            if (value == null) return
            // The label and the id are joined by a full-width colon.
            findViewById<TextView>(ViewIds.waybillIdTv).run {
                text = context.getString(R.string.waybill_id) + "：${value!!.waybillId}"
            }
            findViewById<TextView>(ViewIds.statusTv).run {
                text =
                    when(value.waybillStatus) {
                        WaybillStatus.unstarted -> context.getString(R.string.undeparted)
                        WaybillStatus.started -> context.getString(R.string.departed)
                        WaybillStatus.partlyFinished -> context.getString(R.string.completed_partly)
                        WaybillStatus.allFinished -> context.getString(R.string.finish)
                        WaybillStatus.deprecated -> context.getString(R.string.discarded)
                        else -> ""
                    }
                sf().updateTextColor(value.statusColor)
            }
            findViewById<View>(ViewIds.unStartDotView).run {
                if (value.showDot) sf().visible()
                else sf().gone()
            }
            findViewById<TextView>(ViewIds.splitTipTv).run {
                if (value.showSplitTip) sf().visible()
                else sf().gone()
            }
            // Each branch hides the other route card, so only one of the two is visible
            // afterwards.
            when(value.type) {
                is DeliveringTaskViewModel.StationRoute.RangeStationRoute -> {
                    findViewById<RunningTaskCardDeliveringView>(ViewIds.deliveringView).sf().gone()
                    findViewById<RunningTaskCardUnstartView>(ViewIds.unstartView).sf().visible()
                    // For sortCount "5" this reads the totally text, then " 5 ", then the stations
                    // text. The start and end flags are passed through as given, including null.
                    val sortInfo =
                        context.getString(R.string.totally) + " ${value.sortCount} ${context.getString(R.string.stations)}"
                    findViewById<RunningTaskCardUnstartView>(ViewIds.unstartView).bindTaskCard(
                        value.type.startStationName,
                        value.type.endStationName,
                        value.startStationFlag,
                        value.endStationFlag,
                        sortInfo,
                        value.type.expectTimeString
                    )
                }
                is DeliveringTaskViewModel.StationRoute.CurrentStationRoute -> {
                    findViewById<RunningTaskCardUnstartView>(ViewIds.unstartView).sf().gone()
                    findViewById<RunningTaskCardDeliveringView>(ViewIds.deliveringView).sf().visible()

                    // Unlike the range text, there is no space before the stations text, and the
                    // current sortNo is appended. For sortCount "5" and sortNo "2", the text holds
                    // 5 and then 2, each followed by the stations text.
                    val sortInfo =
                        context.getString(R.string.totally) + " ${value.sortCount}${context.getString(R.string.stations)}, " +
                                "${context.getString(R.string.current_station_no_is)} ${value.sortNo} ${context.getString(R.string.stations)}"
                    findViewById<RunningTaskCardDeliveringView>(ViewIds.deliveringView).bindStationInfo(
                        value.type.curStationName,
                        value.type.expectTimeString,
                        value.curStationFlag,
                        sortInfo)
                }
            }
            // The listener is attached only when the button is shown. It captures this value, so a
            // later binding that shows the button replaces it with the new model's callback.
            if (value.showPrintButton) {
                findViewById<TextView>(ViewIds.printBoxTv).sf().visible()
                findViewById<TextView>(ViewIds.printBoxTv).setOnClickListener {
                    value.onPrintClickCallback?.invoke(this)
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            } else {
                findViewById<TextView>(ViewIds.printBoxTv).sf().gone()
            }

            if (value.showUploadPosButton) {
                findViewById<TextView>(ViewIds.reportLocationTv).sf().visible()
                findViewById<TextView>(ViewIds.reportLocationTv).setOnClickListener {
                    value.onUploadPosClickCallback?.invoke(this)
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            } else {
                findViewById<TextView>(ViewIds.reportLocationTv).sf().gone()
            }

            if (value.showHandoverButton) {
                findViewById<TextView>(ViewIds.handoverCodeTv).sf().visible()
                findViewById<TextView>(ViewIds.handoverCodeTv).setOnClickListener {
                    value.onHandoverClickCallback?.invoke(this)
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            } else {
                findViewById<TextView>(ViewIds.handoverCodeTv).sf().gone()
            }


            // Order matters here: this block runs after the button blocks, so external tasks hide
            // the print and report buttons even when showPrintButton or showUploadPosButton is
            // true. Internal tasks keep the visibility set above.
            if (value.isExternal) {
                findViewById<TextView>(ViewIds.orderFlagTv).visibility = View.GONE
                findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.printBoxTv).visibility = View.GONE
                findViewById<TextView>(ViewIds.reportLocationTv).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.orderFlagTv).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.GONE
            }
            if (value.isException) {
                findViewById<TextView>(ViewIds.endIconCl).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(ViewIds.endIconCl).visibility = View.GONE
            }

            // Only the first order entry is shown, and an empty list gives null here.
            val orderIdInfo = value.orderIdInfo.firstOrNull()

            findViewById<TextView>(ViewIds.orderIdTv).let {
                // External tasks show sfWaybillNo, or "-" when it is null or empty. Other tasks
                // show showOrderCode, which may set null text.
                if (value.isExternal) {
                    val sfBillNo = orderIdInfo?.sfWaybillNo ?: ""
                    it.text = sfBillNo.ifEmpty { "-" }
                }else{
                    it.text = orderIdInfo?.showOrderCode
                }
            }



            updateBoxVolumeWeight(value)
            val divider = 3
            val padding = 90
            // The screen width, less a fixed 90, is split three ways for the three buttons. A
            // width of 1080 gives (1080 - 90) / 3 = 330 for each. It is applied whether or not the
            // buttons are visible.
            val itemWidth = (context.wrapContext().getScreenWidth() - padding).div(divider).toFloat()
            findViewById<TextView>(ViewIds.printBoxTv).sf().width(itemWidth)
            findViewById<TextView>(ViewIds.reportLocationTv).sf().width(itemWidth)
            findViewById<TextView>(ViewIds.handoverCodeTv).sf().width(itemWidth)
        }


    /**
     * Shows the summary row when any of boxNum, volume or weight is non-empty, unless all three
     * are exactly "0". skuCount alone never makes the row appear. Inside the row, each item is
     * shown only when it is non-empty and not exactly "0", so "0.0" still displays.
     */
    private fun updateBoxVolumeWeight(model: DeliveringTaskViewModel) {
        if (!model.boxNum.isNullOrEmpty() || !model.volume.isNullOrEmpty() || !model.weight.isNullOrEmpty()) {
            findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.VISIBLE

            // For boxNum "2", volume "0" and weight "", both checks let the row through. Only the
            // box count shows, plus skuCount if it is set.
            if (model.boxNum == "0" && model.volume == "0" && model.weight == "0") {
                findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.VISIBLE

                if (model.boxNum.toString().isNotEmpty() && model.boxNum != "0") {
                    findViewById<TextView>(ViewIds.boxCountTv).visibility = View.VISIBLE
                    // The unit text is appended without a space. Volume and weight use fixed m³
                    // and kg suffixes instead of resources.
                    findViewById<TextView>(ViewIds.boxCountTv).text = "${model.boxNum}${context.getString(R.string.box)}"
                } else {
                    findViewById<TextView>(ViewIds.boxCountTv).visibility = View.GONE
                }
                if (model.skuCount.toString().isNotEmpty() && model.skuCount != "0") {
                    findViewById<TextView>(ViewIds.skuCountTv).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.skuCountTv).text = "${model.skuCount}${context.getString(R.string.sku_pieces)}"
                } else {
                    findViewById<TextView>(ViewIds.skuCountTv).visibility = View.GONE
                }
                if (model.volume.toString().isNotEmpty() && model.volume != "0") {
                    findViewById<TextView>(ViewIds.volumeTv).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.volumeTv).text = "${model.volume}m³"
                } else {
                    findViewById<TextView>(ViewIds.volumeTv).visibility = View.GONE
                }
                if (model.weight.toString().isNotEmpty() && model.weight != "0") {
                    findViewById<TextView>(ViewIds.weightTv).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.weightTv).text = "${model.weight}kg"
                } else {
                    findViewById<TextView>(ViewIds.weightTv).visibility = View.GONE
                }
            }
        } else {
            // Reached when boxNum, volume and weight are all empty. The item views keep whatever
            // visibility an earlier binding gave them.
            findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.GONE
        }
    }

}
