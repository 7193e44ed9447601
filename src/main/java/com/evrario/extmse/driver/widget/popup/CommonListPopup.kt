/*
 * Builds a full-screen drop-down popup that lists text rows, one per DataModel. Assigning
 * viewModel rebuilds every row. A row click dismisses the popup, passes the row's id to the
 * model's listener and records the click for tracking. A tap that lands on the popup's root view
 * rather than on a row only dismisses it. The content is inflated once at construction; showAt
 * then displays it and dismiss closes it.
 */
package com.evrario.extmse.driver.widget.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.extmse.driver.util.dp2px
import com.evrario.lib.nxdesignx.imguploader.view.DropDownPopupWindow
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CommonListPopup(private val context: Context) {
    private val popupWindow = DropDownPopupWindow()
    private var menuLayout: LinearLayout? = null

    data class ViewModel(
        var dataSource: ArrayList<DataModel>?,
        var onItemClickListener: ((itemId: Int?) -> Unit)?
    )

    data class DataModel(
        var content: String?,
        var id: Int?
    )

    /**
     * Holds the row's item and the popup instead of a listener, so a click reads whatever
     * viewModel the popup holds at click time. The popup is dismissed before that listener runs.
     */
    private class ItemClickListener(
        private val item: DataModel,
        private val popup: CommonListPopup
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            popup.dismiss()
            popup.viewModel?.onItemClickListener?.invoke(item.id)
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // Every assignment, null included, clears all rows and re-inflates them from the new
            // data.
            renderItems()
        }

    init {
        val popupView =
            View.inflate(context, R.layout.view_common_list_popupwindow, null)
        popupWindow.contentView = popupView
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup covers the whole screen, so taps outside the rows reach the root view's click
        // handler set below.
        popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.animationStyle = R.style.PopupWindowAnimation
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true

        // A transparent background leaves only the inflated layout visible.
        popupWindow.setBackgroundDrawable(getDrawable2(R.color.transparent))

        // Rows go into this layout. If the id is not found, the null-checked calls in renderItems
        // leave the popup without rows.
        menuLayout = popupView.findViewById(R.id.menuBgView)

        popupView.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun renderItems() {
        menuLayout?.removeAllViews()
        viewModel?.dataSource?.forEachIndexed { index, item ->
            val contentView =
                View.inflate(context, R.layout.view_common_list_popupwindow_item, null)
            // Each row is fixed at 50 dp tall, converted to pixels for the current density.
            contentView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                context.dp2px(50f)
            )
            // Before the row is added, its rootView is the inflated row itself, so the listener
            // covers the whole row.
            contentView.rootView.setOnClickListener(ItemClickListener(item, this))
            contentView.findViewById<TextView>(R.id.contentTv).text = item.content

            // The divider is hidden only under the last row. With 3 items, index 2 gives 2 + 1 ==
            // 3 and is GONE, while indices 0 and 1 stay VISIBLE.
            contentView.findViewById<View>(R.id.lineView).visibility =
                if (viewModel?.dataSource?.let { (index + 1) == it.size } == true) View.GONE else View.VISIBLE
            menuLayout?.addView(contentView)
        }
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    fun showAt(anchor: View) {
        popupWindow.showAsDropDown(anchor)
    }
}
