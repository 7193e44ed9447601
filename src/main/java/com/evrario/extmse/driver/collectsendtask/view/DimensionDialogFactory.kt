/*
 * Wraps creation of an LwhDialogFragment.Builder in a companion function, handing the activity,
 * the three current dimension strings and the result callback straight to the builder's
 * constructor.
 */
package com.evrario.extmse.driver.collectsendtask.view

import androidx.fragment.app.FragmentActivity

class DimensionDialogFactory {

    companion object {

        fun createDialog(
            activity: FragmentActivity,
            currentLength: String,
            currentWidth: String,
            currentHeight: String,
            onResultFun: (length: String, width: String, height: String) -> Unit
        ): LwhDialogFragment.Builder {
            return LwhDialogFragment.Builder(
                activity, currentLength, currentWidth, currentHeight, onResultFun
            )
        }
    }
}
