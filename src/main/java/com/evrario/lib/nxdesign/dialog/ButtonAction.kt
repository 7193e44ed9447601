package com.evrario.lib.nxdesign.dialog

/**
 * Sealed, so a when over it needs no else branch.
 */
internal sealed class ButtonAction {
    object Cancel: ButtonAction()
    object Confirm: ButtonAction()
}
