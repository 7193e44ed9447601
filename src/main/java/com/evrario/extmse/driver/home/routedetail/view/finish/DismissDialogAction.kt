/*
 * Dialog button delegate that dismisses its dialog while allowing state loss.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import androidx.fragment.app.DialogFragment

internal object DismissDialogAction : Function1<DialogFragment, Unit> {
    override fun invoke(dlg: DialogFragment) {
        dlg.dismissAllowingStateLoss()
    }
}
