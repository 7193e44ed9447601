/*
 * Hands out a new LoadResultDialog.Builder bound to the given activity on each call.
 */
package com.evrario.extmse.driver.home.truckload.loadresult

import androidx.fragment.app.FragmentActivity

class LoadResultDialogFactory {
    companion object {
        fun newBuilder(activity: FragmentActivity): LoadResultDialog.Builder {
            return LoadResultDialog.Builder(activity)
        }
    }
}
