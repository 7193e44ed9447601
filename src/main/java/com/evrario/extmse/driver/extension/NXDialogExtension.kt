/*
 * Provides extensions for a two-button confirmation dialog. wrap puts an NXDialog in a ViewWrapper
 * so that messageConfirm can be called on it. messageConfirm builds a MessageDialog with an
 * optional title and message, a cancel button that dismisses it, and a confirm button that runs
 * the caller's callback.
 */
package com.evrario.extmse.driver.extension

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.lib.common.wrapper.ViewWrapper
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesign.dialog.message.MessageDialog
import resource.text.tr

fun NXDialog.wrap() = ViewWrapper(this)

fun ViewWrapper<out NXDialog>.messageConfirm(
    activity: FragmentActivity,
    title: String? = null,
    msg: String? = null,
    cancelText: String? = null,
    okText: String? = null,
    okClickCallback: (DialogFragment) -> Unit
): MessageDialog = NXDialog.createMessageBuilder(activity).apply {
    // A null or empty title or message is not set at all.
    if (!title.isNullOrEmpty()) {
        setTitle(title)
    }
    if (!msg.isNullOrEmpty()) {
        setMessage(msg)
        applyMessageStyle()
    }
    addButton(
        DialogButton(
            text = cancelText ?: tr(info = R.string.cancel),
            type = DialogButtonType.Normal
        ) {
            // dismissAllowingStateLoss lets cancel close the dialog even after the activity state
            // has been saved.
            it.dismissAllowingStateLoss()
        }
    )
    // When okText is null, the confirm button falls back to the localized default, and the
    // callback receives the dialog fragment.
    addButton(
        DialogButton(
            okText ?: tr(info = R.string.confirm_sure),
            DialogButtonType.Highlight,
            okClickCallback
        )
    )
}.build()
