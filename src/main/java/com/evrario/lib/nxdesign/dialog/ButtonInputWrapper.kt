/*
 * Holds a button label, a status and an optional handler given an InputConfirmDialog and a String.
 */
package com.evrario.lib.nxdesign.dialog

import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog

data class ButtonInputWrapper(
    val name: String,
    val btnStatus: ButtonStatus,
    val btnClickDelegate: ((InputConfirmDialog, String)-> Unit)?
)
