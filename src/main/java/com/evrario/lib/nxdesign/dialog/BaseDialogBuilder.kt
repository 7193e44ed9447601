package com.evrario.lib.nxdesign.dialog

import androidx.fragment.app.DialogFragment

/**
 * A builder of an input-style dialog fragment.
 */
abstract class BaseDialogBuilder {
    abstract fun build(): DialogFragment
}
