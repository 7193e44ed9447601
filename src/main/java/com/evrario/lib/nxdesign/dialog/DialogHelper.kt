/*
 * Keeps app-wide dialog settings in a singleton and offers shortcuts that return dialog builders.
 * init must run first: it stores the Application plus the theme and accent colors, and the color
 * getters and getVibrator throw until the application is set and the theme color is nonzero.
 * dpToPx uses the stored application's screen density. showConfirm and showAlert fill a
 * MessageDialog builder with a message and buttons, then show it at once.
 */
package com.evrario.lib.nxdesign.dialog

import android.app.Application
import android.content.Context
import android.os.Vibrator
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import com.evrario.lib.nxdesign.dialog.input.InputDialog
import com.evrario.lib.nxdesign.dialog.input.MessageDialog

object DialogHelper {

    private var appContext: Application? = null
    private var themeColor: Int = 0
    private var accentColor: Int = 0

    private fun checkInitialized() {
        // A theme color of 0 passed to init still counts as not initialized; accentColor is not
        // checked.
        if (appContext == null || themeColor == 0) {
            throw Exception("Theme color is not inited!!!")
        }
    }

    fun getThemeColor(): Int {
        checkInitialized()
        return themeColor
    }

    fun getAccentColor(): Int {
        checkInitialized()
        return accentColor
    }

    /**
     * Adds 0.5 before truncating to round to nearest, e.g. 2dp at density 2.75 gives 5.5 + 0.5 =
     * 6.0, so 6. Needs only the application, not the theme color.
     */
    fun dpToPx(dp: Float): Int {
        appContext?.let {
            val densty = it.resources?.displayMetrics?.density ?: 0f
            return (dp * densty + 0.5f).toInt()
        }
        throw java.lang.IllegalAccessException()
    }

    fun createDialog(fragmentActivity: FragmentActivity, title: CharSequence? = null): InputConfirmDialog.AbstractBuilder {
        // Only null selects the no-title builder; an empty title still gets TitleBuilder.
        return if (title == null) {
            InputConfirmDialog.NoTitleBuilder(fragmentActivity)
        } else {
            InputConfirmDialog.TitleBuilder(fragmentActivity, title)
        }
    }

    fun createProgress(fragmentActivity: FragmentActivity): InputDialog.Builder {
        return InputDialog.Builder(fragmentActivity)
    }

    fun createBuilder(activity: FragmentActivity): MessageDialog.Builder {
        return MessageDialog.Builder(activity)
    }

    fun createPicker(fragmentActivity: FragmentActivity): MessageDialog.HostedBuilder {
        return MessageDialog.HostedBuilder(fragmentActivity)
    }

    fun createLoading(activity: FragmentActivity): InputConfirmDialog.FragmentBuilder {
        return InputConfirmDialog.FragmentBuilder(activity)
    }

    /**
     * Calling again overwrites all three values.
     */
    fun init(applicationContext: Application, themeColor: Int, accentColor: Int) {
        appContext = applicationContext
        this.themeColor = themeColor
        this.accentColor = accentColor
    }

    fun showConfirm(activity: FragmentActivity, content: String, okBtnText: String = "确定", cancelBtnText: String = "取消", callback: ((DialogFragment, ButtonAction) -> Unit)?) {
        val builder = createBuilder(activity)
        builder.enableCenterContent()
        builder.setMessage(content)
        // Cancel is added before OK; each button reports its own ButtonAction to one shared
        // callback, and a null callback makes both do nothing extra.
        builder.addButton(ButtonMessageWrapper(cancelBtnText, ButtonStatus.Grey, { dialog ->
            callback?.invoke(dialog, ButtonAction.Cancel)
        }))
        builder.addButton(ButtonMessageWrapper(okBtnText, ButtonStatus.Default, { dialog ->
            callback?.invoke(dialog, ButtonAction.Confirm)
        }))
        builder.build().showDialog()
    }

    fun showAlert(activity: FragmentActivity, content: String, buttonTitle: String, callback: ((DialogFragment) -> Unit)?) {
        val builder = createBuilder(activity)
        builder.setMessage(content)
        builder.addButton(ButtonMessageWrapper(buttonTitle, ButtonStatus.Default, callback))
        builder.build().showDialog()
    }

    fun getVibrator(): Vibrator {
        checkInitialized()
        // The !! holds because checkInitialized has just thrown if appContext was null.
        return appContext!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
}
