package com.evrario.extmse.driver.paging

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.extensions.TextViewHolder
import com.evrario.extmse.driver.R
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import app.resources.ResourceUtils

fun TextViewHolder<DialogHelper>.messageConfirm(
    activity: FragmentActivity,
    title: String? = null,
    message: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    okClickCallback: (DialogFragment) -> Unit
): MessageDialog {
    return with(DialogHelper.createPicker(activity)) {
        title?.takeIf { it.isNotEmpty() }?.apply { setTitle(this) }
        message?.takeIf { it.isNotEmpty() }?.apply {
            setMessage(this)
            enableCenterContent()
        }
        addButton(ButtonMessageWrapper(cancelText ?: ResourceUtils.getString(resId = R.string.cancel), btnStatus = ButtonStatus.Grey, btnClickDelegate = { it.dismissAllowingStateLoss() }))
        addButton(ButtonMessageWrapper(confirmText ?: ResourceUtils.getString(resId = R.string.confirm_sure), btnStatus = ButtonStatus.Default, btnClickDelegate = okClickCallback))
        build()
    }
}

fun DialogHelper.extreme(): TextViewHolder<DialogHelper> = TextViewHolder(this)
