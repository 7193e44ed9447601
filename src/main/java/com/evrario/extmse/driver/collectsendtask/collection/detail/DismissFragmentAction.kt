/*
 * Dismisses the given dialog fragment with state loss allowed, so the call still works after the
 * state has been saved.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import androidx.fragment.app.DialogFragment

object DismissFragmentAction : (DialogFragment) -> Unit {
    override fun invoke(it: DialogFragment) {
        it.dismissAllowingStateLoss()
    }
}
