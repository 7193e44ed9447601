/*
 * A bottom-anchored dialog for editing a remark. Confirm either hands the text straight to
 * onConfirm, or sends it to the server through ModifyWaybillRemarkTask and calls onConfirm only
 * when the request succeeds. A text watcher updates a character counter and enables confirm only
 * when the text differs from originalRemark. The original text is set after the watcher is
 * registered, so the counter and button start out in the right state.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.toast.ToastFacade
import common.view.ext.focusAndShowKeyboard
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.ModifyWaybillRemarkTask
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RemarkEditDialog(
        context: Context,
        private val waybillNo: String?,
        private val originalRemark: String?,
        private val onConfirm: ((String) -> Unit)?
        ) : Dialog(context, R.style.Dialog){
    init {
        setContentView(R.layout.dialog_current_task_remark_edit)

        //设置宽度填充满屏幕
        val window = window!!
        // The window is stretched to full width and pinned to the bottom, with a slide animation,
        // after the content view is set.
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams
        window.setWindowAnimations(R.style.BottomInOutAnimation)

        // Tapping outside does not close the dialog; only the back icon or a completed confirm
        // does.
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        findViewById<TextView>(ViewIds.confirmTv).setOnClickListener { v ->
            val remark = findViewById<EditText>(ViewIds.remarkEditText).text.toString()
            // With a null or empty waybill number, the edit stays local and no request is made.
            if (waybillNo.isNullOrEmpty()) {
                onConfirm?.invoke(remark)
                dismiss()
            } else {
                // The dialog stays open while the request runs; ModifyRemarkCallback closes it on
                // success.
                MultiThreadManager.with(context)
                        .execute(
                            ModifyWaybillRemarkTask.Parameters(waybillNo, remark),
                            ModifyWaybillRemarkTask::class.java,
                            ModifyRemarkCallback(remark)
                        )
            }
            UatuViewTrackingManager.trackViewOnClick(v)
        }
        findViewById<EditText>(ViewIds.remarkEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // The counter shows the current length out of 100, for example "abc" gives
                // "3/100".
                findViewById<TextView>(ViewIds.inputCountTv).text = "${text.length}/100"
                val confirmTv = findViewById<TextView>(ViewIds.confirmTv)
                // Examples: original null with empty text leaves confirm disabled; original "abc"
                // with text "abc" leaves it disabled; original "abc" with empty text enables it,
                // so a remark can be cleared.
                if ((text.isEmpty() && originalRemark.isNullOrEmpty()) || text == originalRemark) {
                    confirmTv.isEnabled = false
                    confirmTv.setTextColor(getColor2(R.color.color_bbbbbb))
                } else {
                    confirmTv.isEnabled = true
                    confirmTv.setTextColor(getColor2(R.color.app_blue))
                }
            }

        })
        // Setting the text fires afterTextChanged, which sets the initial counter and button
        // state; with original "abc", the counter reads "3/100" and confirm starts disabled.
        findViewById<EditText>(ViewIds.remarkEditText).setText(originalRemark)
        findViewById<EditText>(ViewIds.remarkEditText).focusAndShowKeyboard()
    }

    /**
     * Holds the remark captured at click time, so onConfirm receives what was submitted even if
     * the field changes later.
     */
    inner class ModifyRemarkCallback(private val remark: String): (ModifyWaybillRemarkTask) -> Unit {
        override fun invoke(task: ModifyWaybillRemarkTask) {
            // A result that is neither Success nor Failure does nothing and leaves the dialog
            // open.
            val extStatus = task.toExtStatus()
            if (extStatus is ApiResult.Success) {
                onConfirm?.invoke(remark)
                dismiss()
            } else if (extStatus is ApiResult.Failure) {
                // On failure the dialog stays open with the text kept, so the user can retry.
                ToastFacade.showWarning(extStatus.errMsg)
            }
        }
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window?.decorView?.windowToken, 0)
    }

    /**
     * The keyboard is hidden before the isShowing check, so it is hidden even when the dialog is
     * already closed; super.dismiss runs only while the dialog is showing.
     */
    override fun dismiss() {
        hideKeyboard()
        if (!isShowing){
            return
        }
        super.dismiss()
    }

}
