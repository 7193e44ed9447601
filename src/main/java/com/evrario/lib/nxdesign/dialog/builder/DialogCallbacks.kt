package com.evrario.lib.nxdesign.dialog.builder

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.input.MessageDialog

/**
 * The NXDialog builders of message dialogs (title, message, buttons), built on [MessageDialog].
 */
object DialogCallbacks {
    open class ConfirmDialogBuilder(activity: FragmentActivity) {
        private val builder = MessageDialog.Builder(activity)

        fun setTitle(title: CharSequence) = apply { builder.setTitle(title) }

        fun setMessage(message: CharSequence?) = apply { builder.setMessage(message) }

        fun setContent(content: CharSequence?) = setMessage(content)

        /** Centres the message, as the confirm dialog shows it. */
        fun useConfirmStyle() = apply { builder.enableCenterContent() }

        fun addButton(button: DialogButton<(DialogFragment) -> Unit>) =
            apply { builder.addButton(ButtonMessageWrapper(button.text, button.type.status, button.onClick)) }

        fun build(): MessageDialog = builder.build()
    }

    class ListDialogBuilder(activity: FragmentActivity) : ConfirmDialogBuilder(activity)
}
