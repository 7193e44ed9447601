/*
 * Shows a bottom-sheet dialog for editing the total weight and volume of a collection, sharing
 * CollectDetailViewModel with the parent fragment. onViewCreated fills both fields from the view
 * model and wires them to updateConfirmButton, so confirm is enabled only while both values parse
 * above zero. Confirm sends both raw strings back through updateTotalCargo and closes. The close
 * icon closes without writing anything back.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import com.evrario.extmse.driver.util.dp2pxApp
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectDetailViewModel
import com.evrario.extmse.driver.paging.limitDecimalLength
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class TotalHeightAndVolumeDialogFragment : DialogFragment() {
    companion object {
        /**
         * A getter, so each access builds a new, separate dialog instance.
         */
        val create
            get() = TotalHeightAndVolumeDialogFragment()
    }

    /**
     * Scoped to the parent fragment so this dialog reads and writes the same view model instance
     * as the detail screen. requireParentFragment throws unless the dialog is shown as a child
     * fragment.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(requireParentFragment())
                .get(CollectDetailViewModel::class.java)
    }

    private val viewModel: CollectDetailViewModel by viewModelLazy

    // Confirm is only enabled when both weight and volume are positive numbers
    private fun updateConfirmButton() {
        // Text that does not parse, such as "" or "1.2.3", becomes 0.0 and disables the button.
        // For example, weight "0.5" with volume "0" stays disabled.
        requireView().findViewById<TextView>(ViewIds.confirmTv).isEnabled =
                requireView().findViewById<EditText>(ViewIds.weightEt).text.toString().toDoubleOrNull()
                        ?: 0.0 > 0.0 && requireView().findViewById<EditText>(ViewIds.volumeEt).text.toString().toDoubleOrNull()
                        ?: 0.0 > 0.0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_total_height_and_volume, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        // Runs on every resume, so the full-width, 246dp bottom-anchored size is reapplied after
        // the window exists.
        dialog?.window?.let { window ->
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = dp2pxApp(246F)
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
        dialog?.apply {
            this.setCancelable(true)
            this.setCanceledOnTouchOutside(true)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(ViewIds.volumeEt).setText(viewModel.getTotalVolume())
        requireView().findViewById<EditText>(ViewIds.weightEt).setText(viewModel.getTotalWeight())

        // Puts the cursor at the end of each prefilled value.
        requireView().findViewById<EditText>(ViewIds.volumeEt).setSelection(viewModel.getTotalVolume().length)
        requireView().findViewById<EditText>(ViewIds.weightEt).setSelection(viewModel.getTotalWeight().length)
        // Sets the initial button state before any edit.
        updateConfirmButton()
        // The callback recomputes the button state as the value in the field changes.
        requireView().findViewById<EditText>(ViewIds.volumeEt).limitDecimalLength {
            updateConfirmButton()
        }
        requireView().findViewById<EditText>(ViewIds.weightEt).limitDecimalLength {
            updateConfirmButton()
        }
        requireView().findViewById<TextView>(ViewIds.confirmTv).setOnClickListener {
            // Passes the unvalidated text, weight first, then volume.
            viewModel.updateTotalCargo(requireView().findViewById<EditText>(ViewIds.weightEt).text.toString(), requireView().findViewById<EditText>(ViewIds.volumeEt).text.toString())
            // dismissAllowingStateLoss does not throw if the click arrives after the state is
            // saved.
            this@TotalHeightAndVolumeDialogFragment.dismissAllowingStateLoss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            this@TotalHeightAndVolumeDialogFragment.dismissAllowingStateLoss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
