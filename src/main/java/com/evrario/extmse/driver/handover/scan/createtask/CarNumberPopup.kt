/*
 * A full-screen popup that lets the user pick one plate number from a scrolling wheel and hands
 * the chosen PlateNumberModel to onSelected when confirm is tapped. The init block builds
 * everything: layout, backdrop, buttons, and a wheel backed by an inner adapter that stores each
 * row's model in its TextView tag. When the wheel changes or stops scrolling, highlightItems
 * restyles the rows by comparing those tags' vehicleId. Only a finished scroll updates
 * selectedModel, which is the value confirm reports, and close dismisses without calling
 * onSelected.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.solrodor.libwheelview.WheelView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.PlateNumberModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CarNumberPopup(
    private val context: Context,
    private val carNumbers: ArrayList<PlateNumberModel>,
    currentIndex: Int,
    val onSelected: (PlateNumberModel) -> Unit
) : PopupWindow(context) {
    private val selectedTextSize = 20
    private val unselectedTextSize = 16
    /**
     * An out-of-range currentIndex falls back to the first plate, but an empty list makes
     * carNumbers[0] throw here. Confirming before any scroll reports this initial value.
     */
    private var selectedModel = carNumbers.getOrElse(currentIndex) { carNumbers[0] }
    private val wheelAdapter: CarNumberWheelAdapter
    private val wheelView: WheelView
    private val confirmButton: TextView
    private val closeButton: TextView

    init {
        val view = View.inflate(context, R.layout.popupwindow_chose_car_num, null)
        wheelView = view.findViewById(R.id.carNumberWheelView)
        confirmButton = view.findViewById(R.id.confirmTv)
        closeButton = view.findViewById(R.id.closeTv)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        // Turning clipping off lets the window extend past the screen bounds, so the MATCH_PARENT
        // backdrop can cover the whole display.
        isClippingEnabled = false
        animationStyle = R.style.PopupWindowAnimation
        // Semi-transparent black backdrop
        val colorDrawable = ColorDrawable(0xB0000000.toInt())
        setBackgroundDrawable(colorDrawable)

        // onSelected runs before dismiss. It gets selectedModel, which follows the last finished
        // scroll and not a wheel change still in progress.
        confirmButton.setOnClickListener {
            onSelected.invoke(selectedModel)
            this.dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        closeButton.setOnClickListener {
            this.dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Rows get their PlateNumberModel tag in getItemText, and highlightItems casts that tag,
        // so only views this adapter built can be styled.
        wheelAdapter = CarNumberWheelAdapter(context, carNumbers, currentIndex, selectedTextSize, unselectedTextSize)
        with(wheelView) {
            visibleItems = 5
            viewAdapter = wheelAdapter
            currentItem = currentIndex
            addChangingListener(object : com.solrodor.libwheelview.OnWheelChangedListener {
                override fun onChanged(
                    wheel: com.solrodor.libwheelview.WheelView,
                    oldValue: Int,
                    selectedIndex: Int
                ) {
                    // This only restyles while the wheel moves. selectedModel stays unchanged
                    // until onScrollingFinished.
                    highlightItems(carNumbers[wheel.currentItem].vehicleId ?: "", wheelAdapter)
                }
            })
            addScrollingListener(object : com.solrodor.libwheelview.OnWheelScrollListener {
                override fun onScrollingStarted(wheel: com.solrodor.libwheelview.WheelView) {
                }

                override fun onScrollingFinished(wheel: com.solrodor.libwheelview.WheelView) {
                    // This is the only place the selection changes after construction.
                    selectedModel = carNumbers[wheel.currentItem]
                    highlightItems(carNumbers[wheel.currentItem].vehicleId ?: "", wheelAdapter)
                }
            })
        }
    }

    /**
     * Walks the adapter's current item views and matches on vehicleId, not on position. A match
     * gets 20dip bold text in color_333333, and every other row gets 16dip regular text in
     * color_999999, so rows sharing a vehicleId are all highlighted together. Both casts throw if
     * a view is not a TextView or its tag is not a PlateNumberModel.
     */
    private fun highlightItems(vehicleId: String, adapter: CarNumberWheelAdapter) {
        val items = adapter.getItemViews()
        for (i in 0 until items.size) {
            val textView = items[i] as TextView
            (textView.tag as PlateNumberModel).run {
                if (this.vehicleId == vehicleId) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize.toFloat())
                    textView.paint.isFakeBoldText = true
                    textView.setTextColor(context.resources.getColor(R.color.color_333333))
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize.toFloat())
                    textView.paint.isFakeBoldText = false
                    textView.setTextColor(context.resources.getColor(R.color.color_999999))
                }
            }
        }
    }

    private inner class CarNumberWheelAdapter(context: Context, val list: ArrayList<PlateNumberModel>, currentIndex: Int,
                                              selectedTextSize: Int, unSelectedTextSize: Int)
        : com.solrodor.libwheelview.adapter.AbstractWheelTextAdapter(context, R.layout.item_date_picker, 0, currentIndex, selectedTextSize, unSelectedTextSize) {
        init {
            setItemTextResource(R.id.tempValue)
        }

        override fun getItemsCount(): Int {
            return list.size
        }

        override fun getItemText(index: Int, currentView: TextView): CharSequence {
            // The tag is what lets highlightItems map a view back to its plate. A null plateNumber
            // is shown as empty text.
            currentView.tag = list[index]
            return list[index].plateNumber ?: ""
        }
    }
}
