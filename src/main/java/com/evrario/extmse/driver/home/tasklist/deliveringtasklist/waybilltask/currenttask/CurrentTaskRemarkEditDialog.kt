/*
 * Shows a bottom-anchored dialog for editing a waybill remark, with a character counter and a
 * confirm button that is enabled only when the text differs from the starting remark. On confirm,
 * the new text goes straight to the callback when there is no waybill number. Otherwise it is
 * first sent through ModifyWaybillRemarkTask on MultiThreadManager. A successful result invokes
 * the callback and closes the dialog, while a failure shows a toast and keeps the dialog open.
 * Every dismissal goes through the overridden dismiss, which hides the soft keyboard first.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.ModifyWaybillRemarkTask
import com.evrario.lib.multithreading.MultiThreadManager

import common.view.ext.focusAndShowKeyboard

class CurrentTaskRemarkEditDialog(
    context: Context,
    private val waybillNo: String?,
    private val originalRemark: String?,
    private val onConfirmCallback: ((newRemark: String) -> Unit)?
) : Dialog(context, R.style.Dialog) {
    /**
     * The text watcher is attached before setText, so filling in the original remark triggers
     * afterTextChanged and sets the initial confirm state. For original "abc", the text equals the
     * original, so confirm starts disabled.
     */
    init {
        setContentView(R.layout.dialog_current_task_remark_edit)
        window!!.apply {
            val attributes = this.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.BOTTOM
            this.attributes = attributes
            setWindowAnimations(R.style.BottomInOutAnimation)
        }
        // Tapping outside does not close the dialog, so the back icon and a confirmed edit are the
        // routes to dismiss.
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView>(ViewIds.confirmTv).setOnClickListener {
            onConfirmClick(context, it)
        }

        findViewById<EditText>(ViewIds.remarkEditText).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val newString = s.toString()
                // This only updates the counter label, for example "42/100"; nothing in this
                // watcher blocks input past 100 characters.
                findViewById<TextView>(ViewIds.inputCountTv).text = "${newString.length}/100"

                // 新备注为空 如果原备注为空 则不可点击 如果原备注不为空 则可以点击
                if (newString.isEmpty()) {
                    // This early return is needed for a null original. Without it, "" != null
                    // would reach the later check and enable confirm. If the original is "abc" and
                    // the user clears it, the code falls through, "" != "abc" holds, and confirm
                    // is enabled so the remark can be erased.
                    if (originalRemark.isNullOrEmpty()) {
                        findViewById<TextView>(ViewIds.confirmTv).isEnabled = false
                        findViewById<TextView>(ViewIds.confirmTv).setTextColor(getColor2(R.color.color_bbbbbb))
                        return
                    }
                }

                // 新备注与原备注不同 可点击确认
                if (newString != originalRemark) {
                    findViewById<TextView>(ViewIds.confirmTv).isEnabled = true
                    findViewById<TextView>(ViewIds.confirmTv).setTextColor(getColor2(R.color.app_blue))
                } else {
                    // 新备注与原备注相同 不可点击
                    findViewById<TextView>(ViewIds.confirmTv).isEnabled = false
                    findViewById<TextView>(ViewIds.confirmTv).setTextColor(getColor2(R.color.color_bbbbbb))
                }
            }
        })

        // A null original remark leaves the field empty, which the watcher treats as unchanged.
        findViewById<EditText>(ViewIds.remarkEditText).setText(originalRemark)
        // 获取焦点并展示键盘
        findViewById<EditText>(ViewIds.remarkEditText).focusAndShowKeyboard()
    }

    private fun onBackClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(context: Context, view: View) {
        val newRemark = findViewById<EditText>(ViewIds.remarkEditText).text.toString()

        // 没有运单号时只回调新备注, 不请求接口
        if (waybillNo.isNullOrEmpty()) {
            onConfirmCallback?.invoke(newRemark)
            dismiss()
            return
        }
        // The request runs asynchronously, and the dialog stays visible until the result arrives.
        MultiThreadManager.with(context).execute(ModifyWaybillRemarkTask.Parameters(waybillNo, newRemark),
            ModifyWaybillRemarkTask::class.java) { taskResult ->
            when (val result = taskResult.toExtStatus()) {
                is ApiResult.Success<*> -> {
                    onConfirmCallback?.invoke(newRemark)
                    dismiss()
                }
                is ApiResult.Failure<*> -> {
                    // On failure the dialog stays open with the edited text, so the user can
                    // confirm again.
                    ToastFacade.showToast(result.errMsg)
                }
            }
        }
    }

    private fun hideSoftInput() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(window?.decorView?.windowToken, 0)
    }

    /**
     * The keyboard is hidden before the isShowing check, so it is closed even when the dialog is
     * already hidden. super.dismiss runs only while the dialog is showing.
     */
    override fun dismiss() {
        hideSoftInput()
        if (!isShowing) {
            return
        }
        super.dismiss()
    }
}
