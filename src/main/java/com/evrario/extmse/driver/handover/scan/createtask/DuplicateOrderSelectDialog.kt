/*
 * Shows a modal, untitled, centered dialog that lists orders as radio buttons and reports which
 * one the user picks. Each entry in orderList gives a label and a flag; flagged entries are shown
 * disabled so they cannot be chosen. Confirm passes the picked option's position in orderList to
 * onConfirmClickCallback and closes the dialog, while cancel calls onCancelClickCallback and
 * closes it. While the dialog is shown, the host activity's background is dimmed, and dismiss
 * restores it.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.app.Activity
import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.paging.showToast

import kotlinx.android.synthetic.main.dialog_duplicate_order_select.*

import app.resources.ResourceUtils
import app.extensions.getScreenWidth
import app.extensions.setBackgroundAlpha
import app.extensions.height
import app.extensions.marginTop
import app.extensions.updateTextColor
import app.extensions.sf
import app.extensions.wrapActivity
import app.toast.ToastFacade

class DuplicateOrderSelectDialog(private val activity: Activity, orderList: MutableList<Pair<String, Boolean>>, onConfirmClickCallback: (Int) -> Unit, onCancelClickCallback: () -> Unit) : Dialog(activity, R.style.Dialog) {


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.dialog_duplicate_order_select, null))
        setCanceledOnTouchOutside(false)
        window!!.let {
            val lp = it.attributes
            // The dialog is 0.76 of the screen width, converted through ResourceUtils.toPx.
            lp.width = ResourceUtils.toPx(activity.wrapActivity().getScreenWidth() * 0.76F)
            lp.gravity = Gravity.CENTER
            it.attributes = lp
        }

        // The group is cleared before adding, so child i always matches orderList[i], which the
        // confirm loop relies on.
        rg.removeAllViews()
        orderList.forEachIndexed { index, pair ->
            val radioButton = RadioButton(activity)
            radioButton.sf().updateTextColor(R.color.color_333333)
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            radioButton.text = pair.first
            // Entries whose Boolean is true are disabled and get the already-selected icon, so the
            // user can never confirm them.
            radioButton.isEnabled = !pair.second
            radioButton.setButtonDrawable(if(pair.second) R.drawable.icon_checkbox_alreadyselected else R.drawable.selector_check_theme)
            radioButton.setPaddingRelative(ResourceUtils.toPx(10F), 0, 0, 0)
            radioButton.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            // Only the first option lacks the 8.5 top gap, and the scroll height below depends on
            // that.
            radioButton.sf().marginTop(if(index == 0) 0F else 8.5F)
            // Nothing starts checked, so pressing confirm straight away shows the hint toast.
            radioButton.isChecked = false
            rg.addView(radioButton)
        }
        // Each option takes 32.5 (row plus gap) minus the first option's missing 8.5 gap, so 2
        // options give 65 - 8.5 = 56.5. Above 3 options the height is fixed at 89 and the rest
        // scrolls.
        scrollView.sf().height(if(orderList.size > 3) 89F else orderList.size * 32.5F - 8.5F)

        cancelTv.setOnClickListener {
            onCancelClickCallback()
            dismiss()
        }
        confirmTv.setOnClickListener {
            // Reports the index of the first checked option; shows a hint when nothing is checked
            run breaking@ {
                for (i in 0 until rg.childCount) {
                    val checkedTv = rg.getChildAt(i) as? RadioButton
                    if (checkedTv?.isChecked == true) {
                        onConfirmClickCallback(i)
                        dismiss()
                        // Leaving the run block here skips the hint toast.
                        return@breaking
                    }
                }
                ToastFacade.showToast(ResourceUtils.getString(R.string.please_select_order))
            }
        }
    }

    override fun show() {
        // Dims the activity behind the dialog; dismiss resets the alpha to 1, and both buttons go
        // through it.
        activity.wrapActivity().setBackgroundAlpha(0.5F)
        super.show()
    }

    override fun dismiss() {
        activity.wrapActivity().setBackgroundAlpha(1F)
        super.dismiss()
    }
}
