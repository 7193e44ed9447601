/*
 * Holds a button label, a status and an optional DialogFragment click handler, which is null by
 * default.
 */
package com.evrario.lib.nxdesign.dialog

import androidx.fragment.app.DialogFragment

data class ButtonMessageWrapper(
    val name: String,
    val btnStatus: ButtonStatus,
    val btnClickDelegate: ((DialogFragment) -> Unit)? = null
)
