/*
 * Dialog-button action that dismisses the dialog and then opens the app's settings page through
 * SFPermission. It casts the fragment's context to FragmentActivity for that call.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.androidx.permission.SFPermission

internal class PermissionSettingsAction(
    private val fragment: DeliveryOrderCommitFragment
) : Function1<DialogFragment, Unit> {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
        SFPermission.openAppSettings(fragment.context as FragmentActivity)
    }
}
