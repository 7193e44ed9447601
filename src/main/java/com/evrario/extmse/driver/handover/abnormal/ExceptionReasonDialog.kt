/*
 * Pops up a centred, full-width dialog listing abnormal reasons, one tappable row per entry, and
 * hands the chosen reason and its index back through onItemSelectListener. Rows are built once in
 * init from reasonList, so later changes to that list are not shown. Picking a row does not
 * dismiss the dialog; the listener receives the dialog so it can decide.
 */
package com.evrario.extmse.driver.handover.abnormal

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp

class ExceptionReasonDialog(
    context: Context,
    private val reasonList: List<AbnormalReasonModel>,
    private val onItemSelectListener: (dialog: Dialog, index: Int, model: AbnormalReasonModel) -> Unit
) :
    Dialog(context, R.style.Dialog) {

    init {
        val view = View.inflate(context, R.layout.dialog_exception_reason_select, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setContentView(view)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        // Touching outside does not cancel the dialog; the close icon's listener dismisses it.
        setCanceledOnTouchOutside(false)
        // Clears any children the inflated layout already put in the container before the reason
        // rows are added.
        findViewById<LinearLayout>(ViewIds.reasonContainerLl).removeAllViews()
        for (reason in reasonList) {
            val tv = TextView(context).apply {
                setBackgroundResource(R.drawable.shape_exception_reason_item)
                textSize = 16f
                gravity = Gravity.CENTER
                setTextColor(context.resources.getColor(R.color.color_333333))
                text = reason.reasonName
                // Each row is 70dp tall, with 15dp side margins and a 10dp top gap, all converted
                // to pixels by dp2pxApp.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp2pxApp(70f)
                ).apply {
                    setMargins(
                        dp2pxApp(15f),
                        dp2pxApp(10f),
                        dp2pxApp(15f),
                        0
                    )
                }
                setOnClickListener {
                    // indexOf returns the first element equal to reason, so rows with equal
                    // duplicate reasons all report the earlier index.
                    onItemSelectListener(this@ExceptionReasonDialog, reasonList.indexOf(reason), reason)
                }
            }
            findViewById<LinearLayout>(ViewIds.reasonContainerLl).addView(tv)
        }
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            this.dismiss()
        }
    }
}
