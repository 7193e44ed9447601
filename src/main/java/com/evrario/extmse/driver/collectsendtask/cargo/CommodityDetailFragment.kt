/*
 * Shows the cargo lines of one Commodities value: totals and a title as list headers, then one row
 * per cargo_info entry. The data is set by newInstance before the view exists, and initView reads
 * it once when wiring the list. Both the row count and the per-row lookup go through cargoCount,
 * so a null commodities or a null cargo_info shows only the headers.
 */
package com.evrario.extmse.driver.collectsendtask.cargo

import com.evrario.extmse.driver.util.dp2pxApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.model.deliveryandcollect.Commodities
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CommodityDetailFragment : BaseFragment() {
    /**
     * This is read only when the view is created. Changing it later does not update the headers or
     * list without a new notify.
     */
    var commodities: Commodities? = null
    private var summaryHeader: CargoSummaryView? = null
    /**
     * Resolves to 0 when either commodities or cargo_info is null, which gives an empty list
     * instead of a crash.
     */
    private val cargoCount get() = commodities?.cargo_info?.size ?: 0

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener { view ->
            pop()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        with(requireView().findViewById<NXRecyclerView>(ViewIds.cargoInfoRv)) {
            canRefresh = (false)
            // The summary is added before the title so it sits first, and its totals are bound
            // once, here.
            summaryHeader = CargoSummaryView(context)
            headers.add(summaryHeader!!)
            headers.add(CargoTitleView(context))
            summaryHeader?.bindTotals(commodities?.totalNum, commodities?.totalWeight, commodities?.totalVolume)
            setDelegate(object : RecyclerItemSource<CargoInfoView> {
                override fun itemCount(): Int {
                    return cargoCount
                }

                override fun itemView(index: Int, parent: ViewGroup): CargoInfoView {
                    return CargoInfoView(parent.context).apply {
                        // Every row has a fixed 80dp height, converted to pixels.
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(80f))
                    }
                }

                override fun update(itemView: CargoInfoView, index: Int) {
                    // This guards against an index outside the current cargo_info size.
                    if (index >= 0 && cargoCount > index) {
                        val cargo = commodities?.cargo_info?.get(index)
                        // Only the final row gets true. For example, with 3 cargos, index 2 is
                        // flagged and indexes 0 and 1 are not.
                        itemView.bindCargo(cargo, index == cargoCount - 1)
                    }
                }
            })
        }
        with(requireView().findViewById<NXRecyclerView>(ViewIds.cargoInfoRv)) {
            notifyDataSetChanged()
        }
    }

    /**
     * Calling this pops the fragment, then returns true as handled.
     */
    override fun getOnBackPressSupport() = true.also { pop() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_preview_cargoinfo_layout, container, false)
    }

    override fun onDestroyView() { super.onDestroyView() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {
        fun newInstance(commodities: Commodities?): CommodityDetailFragment {
            val fragment = CommodityDetailFragment()
            fragment.commodities = commodities
            return fragment
        }
    }
}
