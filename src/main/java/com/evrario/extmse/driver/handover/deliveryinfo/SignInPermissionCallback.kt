/*
 * Handles the outcome of the permission request made before opening POD tickets. If the permission
 * is granted, it pushes a PodTicketFragment onto the parent fragment with the sign-in URLs and
 * type, using an empty list when the URLs are null. If it is denied, it shows a centered picker
 * dialog with two buttons: one that only dismisses, and one that dismisses and opens the app's
 * settings.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.handover.receipt.PodTicketFragment
import com.evrario.extmse.driver.model.SignInUrls
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.extmse.driver.R


internal class SignInPermissionCallback(
    private val fragment: DeliveryOrderCommitFragment,
    private val signInUrls: SignInUrls
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            (fragment.parentFragment as BaseFragment).start(
                PodTicketFragment.newInstance(
                    signInUrls.urls ?: arrayListOf(),
                    signInUrls.type
                )
            )
        } else {
            // Permission denied: offer to open the permission settings
            DialogHelper.createPicker(fragment.context as FragmentActivity).apply {
                setMessage(fragment.getString(R.string.please_turn_store_permission))
                enableCenterContent()
                // The shared DismissDialogAction object serves as the cancel action, because it
                // needs no reference to the fragment.
                addButton(ButtonMessageWrapper(fragment.getString(R.string.app_business_cancel), ButtonStatus.Default, DismissDialogAction))
                // Cancel only dismisses, while this button dismisses and then opens the app's
                // permission settings.
                addButton(ButtonMessageWrapper(fragment.getString(R.string.go_turn_on), ButtonStatus.Default, PermissionSettingsAction(fragment)))
            }.build().showDialog()
        }
    }
}
