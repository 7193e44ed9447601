/*
 * Shows the popup below an anchor, and above API level M first sizes it to the screen space
 * beneath the anchor.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.PopupWindow

// PopupWindow在android7.0以上机型的特殊处理
open class DropDownPopupWindow : PopupWindow() {
    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val location = Rect()
            anchor.getGlobalVisibleRect(location)
            // For example, a 1920 px tall screen with the anchor's visible bottom at 400 gives a
            // height of 1520.
            height = anchor.getResources().displayMetrics.heightPixels - location.bottom
        }
        super.showAsDropDown(anchor)
    }
}
