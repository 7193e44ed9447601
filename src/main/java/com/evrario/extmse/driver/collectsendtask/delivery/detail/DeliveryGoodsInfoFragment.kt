/*
 * Displays the cargo entries of one Box, one GoodsItemView row per entry. newInstance puts the Box
 * into arguments under "BOX", and boxLazy reads it back on first access. onViewCreated sizes a
 * status bar spacer, routes the back icon to the activity's back handling, and fills goodsLl.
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
import android.widget.LinearLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.view.GoodsItemView
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_delivery_goods_info.*

class DeliveryGoodsInfoFragment : BaseFragment() {

    companion object {
        fun newInstance(box: Box): DeliveryGoodsInfoFragment {
            return DeliveryGoodsInfoFragment()
                    .apply {
                        arguments = Bundle().apply {
                            // The key must match the one read in boxLazy, and Box has to be
                            // Serializable to compile here.
                            putSerializable("BOX", box)
                        }
                    }
        }
    }

    private val boxLazy: Box? by lazy {
        // as? yields null for a missing or differently typed value; getBox then leaves goodsLl
        // with no rows.
        arguments?.getSerializable("BOX") as?Box
    }

    private fun getBox() = boxLazy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_delivery_goods_info, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spacer takes the status bar's height so the content starts below it.
        statusBarView.sf().height(
                requireActivity().wrapActivity().getStatusBarHeight()
        )
        backIv.setOnClickListener {
            requireActivity().onBackPressed()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Removes any existing children before adding one row per cargo entry.
        goodsLl.removeAllViews()
        getBox()?.cargoInfo?.forEach {
            goodsLl.addView(
                    GoodsItemView(requireContext()).apply {
                        // The title is name and number joined by a space; the detail line for num
                        // 3, volume 0.5 and weight 12 reads "3件/0.5m³/12kg".
                        uiModel = GoodsItemView.UIModel(
                                "${it.name} ${it.no}",
                                "${it.num}件/${it.volume}m³/${it.weight}kg"
                        )
                    },
                    LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            )
        }
    }
}
