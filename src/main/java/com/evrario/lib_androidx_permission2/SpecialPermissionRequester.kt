package com.evrario.lib_androidx_permission2

import androidx.fragment.app.FragmentActivity

/**
 * Asks for one special switch (notification, GPS, float window): declining runs onCancel, going to
 * its settings page runs onGo (the caller then waits for the app to come back to the front).
 */
object SpecialPermissionRequester {
    fun request(activity: FragmentActivity, type: SFPermissionType, onCancel: () -> Unit, onGo: () -> Unit) =
        PermissionDialogHelper.showPermissionDeniedDialog(activity, type, onCancel, onGo)
}
