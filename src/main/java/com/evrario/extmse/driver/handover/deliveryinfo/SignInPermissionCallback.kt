package com.evrario.extmse.driver.handover.deliveryinfo

import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.handover.receipt.ReceiptFragment
import com.evrario.extmse.driver.model.SignInUrls
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.extmse.driver.R
import common.resources.text

/**
 * Only a granted result opens ReceiptFragment with these sign-in urls. A denied one shows a
 * two-button dialog.
 */
internal class SignInPermissionCallback(
    private val fragment: DeliveryOrderCommitFragment,
    private val signInUrls: SignInUrls
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // A null urls list is passed as empty. parentFragment must be a BaseFragment, or the cast
        // throws.
        if (result) {
            (fragment.parentFragment as BaseFragment).start(
                ReceiptFragment.ReceiptFragmentFactory.newInstance(
                    signInUrls.urls ?: arrayListOf(),
                    signInUrls.type
                )
            )
        } else {
            // Permission denied: offer to open the permission settings
            NXDialog.j(fragment.context as FragmentActivity).apply {
                d(R.string.please_turn_store_permission.text())
                b()
                a(
                    com.evrario.lib.nxdesign.dialog.b(
                        R.string.cancel.text(),
                        com.evrario.lib.nxdesign.dialog.c.a,
                        DismissDialogAction
                    )
                )
                // Cancel only dismisses, while this button dismisses and then calls
                // SFPermission.b.
                a(
                    com.evrario.lib.nxdesign.dialog.b(
                        R.string.go_turn_on.text(),
                        com.evrario.lib.nxdesign.dialog.c.a,
                        PermissionSettingsAction(fragment)
                    )
                )
            }.c().q()
        }
    }
}
