package com.evrario.lib.nxdesign.dialog

import androidx.fragment.app.DialogFragment

/**
 * A builder of a message-style dialog fragment.
 */
abstract class DialogBuilder {
    abstract fun build(): DialogFragment
}
