package com.evrario.lib.nxdesign.dialog.builder

import android.text.InputFilter
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog

/**
 * The NXDialog builders of tip dialogs with an input field, built on [InputConfirmDialog]; a
 * button callback gets the dialog and the text typed in.
 */
object InputDialog {
    abstract class BaseTipDialog(activity: FragmentActivity, title: CharSequence?) {
        private val builder = InputConfirmDialog.FragmentBuilder(activity).apply { title?.let { setTitle(it.toString()) } }

        fun setTitle(title: String) = apply { builder.setTitle(title) }

        fun setHint(hint: String) = apply { builder.setHint(hint) }

        fun setInputType(inputType: Int) = apply { builder.setInputType(inputType) }

        fun setInputFilters(filters: Array<InputFilter>) = apply { builder.setInputFilters(filters) }

        fun addButton(button: DialogButton<(InputConfirmDialog, String) -> Unit>) =
            apply { builder.addButton(ButtonInputWrapper(button.text, button.type.status, button.onClick)) }

        fun build(): InputConfirmDialog = builder.build()

        fun create() = build()
    }

    class SimpleTipDialog(activity: FragmentActivity) : BaseTipDialog(activity, null)

    class EmptyTipDialog(activity: FragmentActivity) : BaseTipDialog(activity, null)

    class TextTipDialog(activity: FragmentActivity, title: CharSequence) : BaseTipDialog(activity, title)
}
