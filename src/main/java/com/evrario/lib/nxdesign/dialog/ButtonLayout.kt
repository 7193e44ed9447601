/*
 * Button layouts that report a count; the only case, Standard, reports 6.
 */
package com.evrario.lib.nxdesign.dialog

sealed class ButtonLayout {
    abstract val count: Int

    object Standard : ButtonLayout() {
        override val count: Int
            get() = 6
    }
}
