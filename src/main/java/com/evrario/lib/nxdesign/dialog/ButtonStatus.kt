/*
 * Button styles as singletons, each giving a color and an enabled flag; all three report enabled.
 */
package com.evrario.lib.nxdesign.dialog

import com.evrario.lib.nxdesign.R

/**
 * 按钮的状态。
 */
sealed class ButtonStatus {

    abstract val color: Int
    abstract val isEnabled: Boolean

    object Default : ButtonStatus() {
        /**
         * This is read on every access, so the theme color is fetched anew each time; Black and
         * Grey return fixed resource ids.
         */
        override val color: Int
            get() = DialogHelper.getThemeColor()
        override val isEnabled: Boolean
            get() = true
    }

    object Black : ButtonStatus() {
        override val color: Int
            get() = R.color.lib_dialog_black
        override val isEnabled: Boolean
            get() = true
    }

    object Grey: ButtonStatus() {
        override val color: Int
            get() = R.color.lib_dialog_grey4
        override val isEnabled: Boolean
            get() = true
    }

}
