/*
 * Returns a new PickerViewDialogFragment builder bound to the given activity, with the picker
 * model type T chosen by the caller.
 */
package app.ui.presenter

import androidx.fragment.app.FragmentActivity
import app.picker.dialog.PickerModel
import app.picker.dialog.PickerViewDialogFragment

object PresenterFactory {
    fun <T : PickerModel> createPresenter(
        fragmentActivity: FragmentActivity
    ): PickerViewDialogFragment.Builder<T> =
        PickerViewDialogFragment.Builder(fragmentActivity)
}
