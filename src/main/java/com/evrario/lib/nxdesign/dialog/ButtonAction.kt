/*
 * Lists two button actions, Cancel and Confirm, as singleton cases.
 */
package com.evrario.lib.nxdesign.dialog

sealed class ButtonAction {
    object Cancel: ButtonAction()
    object Confirm: ButtonAction()
}
