/*
 * Shows the details of one Box passed in when the fragment is created. newInstance stores the box
 * in the arguments bundle, and a lazy property reads it back the first time it is used.
 * onViewCreated sizes the status-bar spacer, wires the back button and fills three text fields
 * from the box. If the argument is missing or is not a Box, the fields keep whatever the layout
 * defines.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail

import app.extensions.getStatusBarHeight
import app.extensions.height
import app.extensions.sf
import app.extensions.wrapActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class BoxInfoFragment : BaseFragment() {
    companion object {
        /**
         * Stores the box in arguments rather than a field because the system keeps the arguments
         * bundle when it recreates the fragment; the "BOX" key must match the one read in boxLazy.
         */
        fun newInstance(box: Box): BoxInfoFragment {
            val fragment = BoxInfoFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("BOX", box)
            }
            return fragment
        }
    }

    /**
     * Runs once, on first access after the arguments are attached; the safe cast gives null when
     * there are no arguments or the value under the key is not a Box.
     */
    private val boxLazy = lazy {
        arguments?.getSerializable("BOX") as? Box
    }

    private val box: Box? by boxLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_delivery_temperature_box_info, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the spacer view's height to the activity's status bar height so the content below
        // starts under the status bar.
        requireView().findViewById<View>(ViewIds.statusBarView).sf().height(requireActivity().wrapActivity().getStatusBarHeight())
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            requireActivity().onBackPressed()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        box?.let { box ->
            requireView().findViewById<TextView>(ViewIds.regionValueTv).text = box.boxTemperatureMessage
            requireView().findViewById<TextView>(ViewIds.boxTypeValueTv).text = box.boxTypeName
            // The recycle flag is shown as one of two fixed labels, chosen by isRecycleBox.
            requireView().findViewById<TextView>(ViewIds.recycleValueTv).text = if (box.isRecycleBox) "是" else "否"
        }
    }

}
