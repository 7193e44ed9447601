/*
 * Shows the material recovery section of a route detail: the arrived, required and actually
 * received material counts, each followed by the boxes string. setData hides the whole view when
 * the model has no materialRecovery. Otherwise it fills three TextViews found through
 * findCachedView, which memoizes findViewById results per id.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.IRouteDetail
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.extmse.driver.util.DensityUtils
import app.resources.ResourceUtils

class MaterialRecoveryView(context: Context, attrs: AttributeSet?=null, defStyle: Int=0) :
    LinearLayout(context, attrs, defStyle), IRouteDetail {
    init {
        inflate(context, R.layout.view_route_detail_material_recovery, this)
        orientation = VERTICAL
        setPaddingRelative(0, DensityUtils.dp2pxApp(18f), 0, DensityUtils.dp2pxApp(18f))
        setBackgroundColor(resources.getColor(R.color.white))
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The cache is created on first use. Null lookups are retried on later calls rather than
     * remembered.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun setData(data: RouteDetailModel) {
        if (data.materialRecovery == null) {
            visibility = View.GONE
            return
        }
        // Set back to VISIBLE explicitly, because an earlier setData call with no recovery data
        // may have hidden this reused view.
        visibility = View.VISIBLE
        // Each count falls back to "0" when null or empty. For example, a materialRecoveryArrive
        // of "5" shows as "5" plus the boxes string, and a missing one shows as "0" plus it.
        with(data) {
            //到货物料数量
            (findCachedView(ViewIds.arrivalMaterialNumTv) as TextView)
                .text =
                if (materialRecovery?.materialRecoveryArrive.isNullOrEmpty()) "0" + ResourceUtils.getString(
                    R.string.boxes
                )
                else materialRecovery?.materialRecoveryArrive + ResourceUtils.getString(R.string.boxes)
            //需求物料数量
            (findCachedView(ViewIds.needMaterialNumTv) as TextView)
                .text =
                if (materialRecovery?.materialRecoveryNeed.isNullOrEmpty()) "0" + ResourceUtils.getString(
                    R.string.boxes
                )
                else (materialRecovery?.materialRecoveryNeed?:"0") + ResourceUtils.getString(R.string.boxes)
            //实收物料数量
            (findCachedView(ViewIds.realMaterialNumTv) as TextView)
                .text =
                if (materialRecovery?.materialRecoveryDone.isNullOrEmpty()) "0" + ResourceUtils.getString(
                    R.string.boxes
                )
                else (materialRecovery?.materialRecoveryDone?:"0") + ResourceUtils.getString(R.string.boxes)
        }
    }
}
