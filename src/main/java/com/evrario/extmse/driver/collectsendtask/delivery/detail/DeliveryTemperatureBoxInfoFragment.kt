/*
 * Shows the details of one temperature box with a back button and a status-bar spacer. newInstance
 * stores the Box serialized under "BOX". The box is read from the arguments on first access and is
 * null if the key is missing or holds another type, in which case the text fields stay as laid
 * out.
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
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import kotlinx.android.synthetic.main.fragment_delivery_temperature_box_info.*

class DeliveryTemperatureBoxInfoFragment : BaseFragment() {

    // Lazy, so the arguments are read when onViewCreated first uses box rather than at
    // construction, before newInstance has set them.
    private val boxLazy = lazy {
        arguments?.getSerializable("BOX") as? Box
    }

    private val box: Box? by boxLazy

    companion object {
        fun newInstance(box: Box): DeliveryTemperatureBoxInfoFragment {
            val deliveryTemperatureBoxInfoFragment = DeliveryTemperatureBoxInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable("BOX", box)
            deliveryTemperatureBoxInfoFragment.arguments = bundle
            return deliveryTemperatureBoxInfoFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_delivery_temperature_box_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the spacer to the status bar height so the content starts below it.
        statusBarView.sf().height(requireActivity().wrapActivity().getStatusBarHeight())
        backIv.setOnClickListener {
            onBackClick(it)
        }
        box?.apply {
            regionValueTv.text = boxTemperatureMessage
            boxTypeValueTv.text = boxTypeName
            // Only an explicit true shows the first label; false and null both show the second.
            recycleValueTv.text = if (isRecycleBox == true) "是" else "否"
        }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }
}
