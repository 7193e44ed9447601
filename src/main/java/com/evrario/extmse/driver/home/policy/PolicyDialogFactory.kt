/*
 * Exposes a static shortcut that returns a builder for the privacy policy dialog.
 */
package com.evrario.extmse.driver.home.policy

import androidx.fragment.app.FragmentActivity

class PolicyDialogFactory {

    companion object {
        fun newBuilder(activity: FragmentActivity) = PrivacyPolicyDialog.Builder(activity)
    }
}
