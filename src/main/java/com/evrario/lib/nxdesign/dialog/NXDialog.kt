/*
 * A process-wide singleton stores the Application, theme color and theme style given to init, and
 * hands out tip, confirm, popup and list builders for a FragmentActivity. The theme getters and
 * getVibrator throw until init has set an application and a nonzero theme color, while dpToPx
 * needs only the application. confirm and showAlert both fill a ConfirmDialogBuilder, attach
 * buttons whose clicks report through a callback, then build and show the dialog at once.
 */
package com.evrario.lib.nxdesign.dialog

import android.app.Application
import android.content.Context
import android.os.Vibrator
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.builder.DialogCallbacks.ConfirmDialogBuilder
import com.evrario.lib.nxdesign.dialog.builder.DialogCallbacks.ListDialogBuilder
import com.evrario.lib.nxdesign.dialog.builder.InputDialog.BaseTipDialog
import com.evrario.lib.nxdesign.dialog.builder.InputDialog.EmptyTipDialog
import com.evrario.lib.nxdesign.dialog.builder.InputDialog.SimpleTipDialog
import com.evrario.lib.nxdesign.dialog.builder.InputDialog.TextTipDialog
import com.evrario.lib.nxdesign.dialog.builder.popup.PopupBuilder

typealias ConfirmResultCallback = (DialogFragment, ConfirmResult) -> Unit

object NXDialog {
    private var application: Application? = null
    private var themeColor: Int = 0
    private var themeStyle: Int = 0

    /**
     * A theme color of 0 counts as not initialized, so calling init with color 0 leaves these
     * getters throwing.
     */
    private fun checkInitialized() {
        if (application == null || themeColor == 0) {
            throw Exception("Theme color is not inited!!!")
        }
    }

    fun confirm(activity: FragmentActivity,
                content: String,
                okBtnText: String = "确定",
                cancelBtnText: String = "取消",
                delegate: ConfirmResultCallback?){
        val builder = createConfirmBuilder(activity)
        builder.useConfirmStyle()
        builder.setContent(content)
        // The cancel button is added before the confirm one; each click passes the clicked
        // DialogFragment and its ConfirmResult, and a null delegate means no result is reported.
        builder.addButton(DialogButton(cancelBtnText, DialogButtonType.Cancel) {
            delegate?.invoke(it, ConfirmResult.CANCEL)
        })
        builder.addButton(DialogButton(okBtnText, DialogButtonType.Confirm) {
            delegate?.invoke(it, ConfirmResult.CONFIRM)
        })
        builder.build().show()
    }

    fun createTipBuilder(activity: FragmentActivity): SimpleTipDialog {
        return SimpleTipDialog(activity)
    }

    fun createConfirmBuilder(activity: FragmentActivity): ConfirmDialogBuilder{
        return ConfirmDialogBuilder(activity)
    }

    fun dpToPx(dp: Float): Int {
        val application = this.application ?: throw IllegalAccessException()
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28. Missing resources or metrics make the density 0, so the result is 0.
        return (dp * (application.resources?.displayMetrics?.density ?: 0f) + 0.5f).toInt()
    }

    fun createPopupBuilder(fragmentActivity: FragmentActivity): PopupBuilder {
        return PopupBuilder(fragmentActivity)
    }

    fun createTextTip(fragmentActivity: FragmentActivity, text: CharSequence? = null): BaseTipDialog {
        // Only null picks the empty tip; any non-null text, even an empty one, picks the text tip.
        return if (text == null) {
            EmptyTipDialog(fragmentActivity)
        } else {
            TextTipDialog(fragmentActivity, text)
        }
    }

    fun createListBuilder(fragmentActivity: FragmentActivity): ListDialogBuilder {
        return ListDialogBuilder(fragmentActivity)
    }

    fun getThemeColor(): Int {
        checkInitialized()
        return themeColor
    }

    fun getThemeStyle(): Int {
        checkInitialized()
        return themeStyle
    }

    fun getVibrator(): Vibrator {
        checkInitialized()
        // The !! cannot fail here because checkInitialized has already rejected a null
        // application.
        return application!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Values are not checked here and each call overwrites earlier settings; a bad color only
     * surfaces later, in the getters.
     */
    fun init(applicationContext: Application, themeColor: Int, themeStyle: Int) {
        this.application = applicationContext
        this.themeColor = themeColor
        this.themeStyle = themeStyle
    }

    fun showAlert(activity: FragmentActivity, content: String, buttonTitle: String, callback: ((DialogFragment) -> Unit)?) {
        val builder = createConfirmBuilder(activity)
        // Unlike confirm, this skips useConfirmStyle and adds a single confirm button whose
        // callback may be null.
        builder.setContent(content)
        builder.addButton(DialogButton(buttonTitle, DialogButtonType.Confirm, callback))
        builder.build().show()
    }
}
