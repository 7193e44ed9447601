/*
 * Wraps a full-screen drop-down popup that offers two menu actions. It requests a task and
 * batch-uploads positions. The constructor inflates the content and configures the window. Item
 * clicks are routed to whichever callbacks are set at click time. A tap on the content's root view
 * closes the popup, and each handled click is reported to the tracking manager.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.lib.nxdesignx.imguploader.view.DropDownPopupWindow
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RightMenuPopup(context: Context) {

    data class ViewModel(
        val onRequstTaskClickCallback: (RightMenuPopup) -> Unit,
        val onBatchUploadPositionClickCallback: (RightMenuPopup) -> Unit
    )

    private val popupWindow: DropDownPopupWindow
    private val menuBgView:LinearLayout
    private val requestTaskTv: TextView
    private val batchUploadPositionTv: TextView
    /**
     * It can be set or replaced after construction; while it is null, item taps only record the
     * tracking event.
     */
    var callbacks: ViewModel? = null

    init {
        popupWindow = DropDownPopupWindow()
        val view = View.inflate(context, R.layout.view_delivery_task_right_menu_popupview,null)
        popupWindow.contentView = view
        // The window covers the whole screen, so taps anywhere outside the menu items land on the
        // root view and close the popup.
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.animationStyle = R.style.PopupWindowAnimation
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // The transparent drawable keeps the full-screen window see-through, with only the
        // inflated menu content visible.
        popupWindow.setBackgroundDrawable(getDrawable2(R.color.transparent))

        menuBgView = view.findViewById(R.id.menuBgView)
        requestTaskTv = view.findViewById(R.id.requestTaskTv)
        batchUploadPositionTv = view.findViewById(R.id.batchUploadPositionTv)

        requestTaskTv.setOnClickListener {
            // The popup passes itself to the callback, and item taps do not dismiss it. The
            // handler has to call dismiss itself if the menu should close.
            callbacks?.onRequstTaskClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        batchUploadPositionTv.setOnClickListener {
            callbacks?.onBatchUploadPositionClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // This is the root of the inflated content, so tapping any area that does not handle its
        // own click closes the menu.
        view.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    fun dismiss(){
        popupWindow.dismiss()
    }

    fun showAsDropDown(anchor : View){
        popupWindow.showAsDropDown(anchor)
    }


}
