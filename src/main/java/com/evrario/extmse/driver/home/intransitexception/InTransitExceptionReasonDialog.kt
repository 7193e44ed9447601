/*
 * Shows a centered, full-width modal listing abnormal reasons, one tappable row per entry, and
 * hands the chosen reason and its position back to the caller. All setup happens in the
 * constructor: the content view is inflated, the window is sized, one row is built per reason, and
 * the close icon is wired. Tapping a row does not dismiss the dialog; the callback receives the
 * dialog so it can choose to.
 */
package com.evrario.extmse.driver.home.intransitexception

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.AbnormalReasonModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.dialog_exception_reason_select.*
import kotlinx.android.synthetic.main.in_transit_exception_reason_item.view.*

class InTransitExceptionReasonDialog(
    context: Context,
    private val reasonList: List<AbnormalReasonModel>,
    private val onItemSelectListener: (dialog: Dialog, position: Int, reason: AbnormalReasonModel) -> Unit
) : Dialog(
    context,
    R.style.Dialog
) {

    init {
        setContentView(
            View.inflate(context, R.layout.dialog_exception_reason_select, null).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        )
        // The attributes are read, changed and assigned back so the window picks up the center
        // gravity and full width.
        window!!.apply {
            val windowLayoutParams = attributes.apply {
                gravity = Gravity.CENTER
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            attributes = windowLayoutParams
        }
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false)
        // Makes sure the container holds only the rows built below.
        reasonContainerLl.removeAllViews()
        for (reason in reasonList) {
            View.inflate(context, R.layout.in_transit_exception_reason_item, null).apply {
                titleTv.text = reason.reasonName
                subTitleTv.apply {
                    text = reason.reasonDesc
                    // Rows whose description is null or empty hide the subtitle and show the title
                    // alone.
                    visibility = if (reason.reasonDesc.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                setOnClickListener {
                    // indexOf returns the first equal entry, so if the list holds two equal
                    // reasons, both rows report the first one's position.
                    onItemSelectListener(
                        this@InTransitExceptionReasonDialog,
                        reasonList.indexOf(reason),
                        reason
                    )
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }.also {
                reasonContainerLl.addView(it)
            }
        }
        closeIv.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


}
