/*
 * Builds a drop-down menu with up to four entries (print box label, report location, in-transit
 * exception and handover code) and sends taps to callbacks from the bound ViewModel. The popup and
 * its click listeners are created once in the constructor. Each listener reads viewModel at tap
 * time, so taps before bindViewModel, or after binding null, do nothing. bindViewModel alone
 * decides which entries and divider lines show and how the menu is sized; until it runs, the
 * layout's own defaults apply. showMenu and dismissMenu only show or hide the popup.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.lib.nxdesignx.imguploader.view.DropDownPopupWindow

class RightMenuPopup(context: Context) {

    /**
     * The flags are var, but bindViewModel reads them only when it is called, so a flag changed
     * later needs another bind. Each callback gets this popup as its receiver, so it can call
     * dismissMenu itself; tapping an entry does not close the menu on its own.
     */
    data class ViewModel(
        var showReportLocation: Boolean,
        var showHandoverCode: Boolean,
        var isExternal: Boolean,
        val onPrintBoxLabelClickCallback: RightMenuPopup.() -> Unit,
        val onReportLocationClickCallback: RightMenuPopup.() -> Unit,
        val onInTransitExceptionClickCallback: RightMenuPopup.() -> Unit,
        val onHandoverCodeClickCallback: RightMenuPopup.() -> Unit
    )

    /**
     * This initializer runs before the viewModel initializer below. That works because the
     * listeners read viewModel only when tapped.
     */
    private val popup: DropDownPopupWindow = DropDownPopupWindow().apply {
        val popView = View.inflate(context, R.layout.view_home_current_task_right_menu_popupview, null)
        contentView = popView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT // 窗口设置为全屏，否则给下方的触摸事件兜不住
        animationStyle = R.style.PopupWindowAnimation
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(getDrawable2(R.color.transparent))
        val printBoxLabelView = popView.findViewById<TextView>(R.id.printBoxLabelTv)
        val reportLocationView = popView.findViewById<TextView>(R.id.reportLocationTv)
        val inTransitExceptionView = popView.findViewById<TextView>(R.id.inTransitExceptionTv)
        val handoverCodeView = popView.findViewById<TextView>(R.id.handoverCodeTv)
        printBoxLabelView.setOnClickListener {
            viewModel?.onPrintBoxLabelClickCallback?.invoke(this@RightMenuPopup)
        }
        reportLocationView.setOnClickListener {
            viewModel?.onReportLocationClickCallback?.invoke(this@RightMenuPopup)
        }
        inTransitExceptionView.setOnClickListener {
            viewModel?.onInTransitExceptionClickCallback?.invoke(this@RightMenuPopup)
        }
        handoverCodeView.setOnClickListener {
            viewModel?.onHandoverCodeClickCallback?.invoke(this@RightMenuPopup)
        }
        /**
         * Taps on the full-screen content outside the entries land on the root view and close the
         * menu. Entries have their own listeners, so tapping them does not close it.
         */
        popView.setOnClickListener {
            dismissMenu()
        }
    }

    /**
     * Only bindViewModel changes this, through the private setter.
     */
    var viewModel: ViewModel? = null
        private set

    fun dismissMenu() {
        popup.dismiss()
    }

    fun showMenu(anchor: View) {
        popup.showAsDropDown(anchor)
    }

    fun bindViewModel(viewModel: ViewModel?) {
        this.viewModel = viewModel
        // A null model clears the callbacks but leaves visibility and sizes as they were.
        if (viewModel == null) return
        val menuBg = popup.contentView.findViewById<LinearLayout>(R.id.menuBgView)
        val printBoxLabelView = popup.contentView.findViewById<TextView>(R.id.printBoxLabelTv)
        val reportLine = popup.contentView.findViewById<View>(R.id.reportLine)
        val reportLocationView = popup.contentView.findViewById<TextView>(R.id.reportLocationTv)
        val inTransitExceptionLine = popup.contentView.findViewById<View>(R.id.inTransitExceptionLine)
        val inTransitExceptionView = popup.contentView.findViewById<TextView>(R.id.inTransitExceptionTv)
        val handoverCodeLine = popup.contentView.findViewById<View>(R.id.handoverCodeLineView)
        val handoverCodeView = popup.contentView.findViewById<TextView>(R.id.handoverCodeTv)
        // The isExternal branch below sets these two views again in both of its cases, so their
        // final state comes from there.
        if (viewModel.showReportLocation) {
            reportLocationView.visibility = View.VISIBLE
            reportLine.visibility = View.VISIBLE
        } else {
            reportLocationView.visibility = View.GONE
            reportLine.visibility = View.GONE
        }
        // External mode hides every entry and line except the handover code entry, whose
        // visibility is decided below by showHandoverCode. So an external menu with
        // showHandoverCode false shows no entry at all.
        if (viewModel.isExternal) {
            reportLocationView.visibility = View.GONE
            printBoxLabelView.visibility = View.GONE
            inTransitExceptionView.visibility = View.GONE
            reportLine.visibility = View.GONE
            inTransitExceptionLine.visibility = View.GONE
            handoverCodeLine.visibility = View.GONE
        } else {
            reportLocationView.visibility = View.VISIBLE
            printBoxLabelView.visibility = View.VISIBLE
            inTransitExceptionView.visibility = View.VISIBLE
            reportLine.visibility = View.VISIBLE
            inTransitExceptionLine.visibility = View.VISIBLE
            handoverCodeLine.visibility = View.VISIBLE
            if (viewModel.showReportLocation) {
                reportLocationView.visibility = View.VISIBLE
                reportLine.visibility = View.VISIBLE
            } else {
                reportLocationView.visibility = View.GONE
                reportLine.visibility = View.GONE
            }
        }
        // There are two layouts. With the handover entry, entries are 52dp tall, fill a 143dp menu
        // and are start-aligned with 26dp of start padding, and lines span full width minus 25dp
        // start and 20dp end margins. Without it, entries wrap their content in a 104dp menu, are
        // centered with no padding, and lines are 64dp wide.
        var layoutParams: ViewGroup.LayoutParams
        var paddingFirstStartDp = 0
        var gravity = Gravity.CENTER
        var gravityParams: LinearLayout.LayoutParams
        val lineLayoutParams: LinearLayout.LayoutParams
        if (viewModel.showHandoverCode) {
            handoverCodeView.visibility = View.VISIBLE
            // The handover line is shown only for non-external menus, like the other lines hidden
            // above.
            if (viewModel.isExternal) {
                handoverCodeLine.visibility = View.GONE
            } else {
                handoverCodeLine.visibility = View.VISIBLE
            }
            gravityParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(52f))
            paddingFirstStartDp = dp2pxApp(26f)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            lineLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1).apply {
                marginStart = dp2pxApp(25f)
                marginEnd = dp2pxApp(20f)
            }
            // apply changes menuBg's existing LayoutParams object in place. It is reassigned at
            // the end so that the change takes effect.
            layoutParams = menuBg.layoutParams.apply {
                width = dp2pxApp(143f)
            }
        } else {
            handoverCodeView.visibility = View.GONE
            handoverCodeLine.visibility = View.GONE
            gravityParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2pxApp(52f))
            lineLayoutParams = LinearLayout.LayoutParams(dp2pxApp(64f), 1)
            layoutParams = menuBg.layoutParams.apply {
                width = dp2pxApp(104f)
            }
        }
        // External menus get a fixed 70dp height, and others wrap their visible entries.
        if (viewModel.isExternal) {
            layoutParams = layoutParams.apply {
                height = dp2pxApp(70f)
            }
        } else {
            layoutParams = layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // These set each view's gravity within menuBg: entries centered and lines centered
        // horizontally. This is separate from the text gravity set on each entry below.
        gravityParams.gravity = Gravity.CENTER
        lineLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        menuBg.layoutParams = layoutParams
        // All four entries share one LayoutParams object and all three lines share another, so the
        // settings above apply to each alike. Hidden views get them too.
        for (view in listOf(printBoxLabelView, reportLocationView, inTransitExceptionView, handoverCodeView)) {
            view.setPaddingRelative(paddingFirstStartDp, 0, 0, 0)
            view.gravity = gravity
            view.layoutParams = gravityParams
        }
        for (view in listOf(reportLine, inTransitExceptionLine, handoverCodeLine)) {
            view.layoutParams = lineLayoutParams
        }
    }
}
