/*
 * Shows a route's unload and load orders as two sections of RouteOrderView rows. A section is
 * hidden when its list is null or empty. setData clears both containers before adding rows, so
 * repeated calls with fresh data do not stack duplicate rows.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.IRouteDetail
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.extmse.driver.util.DensityUtils
import kotlinx.android.synthetic.main.view_route_detail_orders.view.*

class RouteDetailOrdersView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IRouteDetail {

    init {
        View.inflate(context, R.layout.view_route_detail_orders, this)
        orientation = VERTICAL
        setPaddingRelative(0, DensityUtils.dp2pxApp(18f), 0, DensityUtils.dp2pxApp(18f))
        setBackgroundColor(resources.getColor(R.color.white))
    }

    override fun setData(data: RouteDetailModel) {
        val unloadList = data.unloadOrderList ?: arrayListOf()
        val loadList = data.loadOrderList ?: arrayListOf()
        // Only an isExternal value of exactly 1 counts as external; a null basicInfo gives false.
        val isExt = data.basicInfo?.isExternal == 1


        unloadOrderLl.removeAllViews()
        loadOrderLl.removeAllViews()

        if (unloadList.isEmpty()) {
            unloadLl.visibility = GONE
        } else {
            unloadLl.visibility = VISIBLE
            unloadList.forEachIndexed { index, model ->
                unloadOrderLl.addView(
                    RouteOrderView(context).apply {
                            // The last argument is false only for the final row. With 3 orders,
                            // indices 0 and 1 pass true and index 2 passes false.
                            bind(isExt, LoadType.unload, model, index != unloadList.size - 1)
                            orientation = VERTICAL
                    }
                )
            }
        }

        if (loadList.isEmpty()) {
            loadLl.visibility = GONE
        } else {
            loadLl.visibility = VISIBLE
            loadList.forEachIndexed { index, model ->
                loadOrderLl.addView(
                    RouteOrderView(context).apply {
                            bind(isExt, LoadType.load, model, index != loadList.size - 1)
                            orientation = VERTICAL
                        }
                )
            }
        }
    }
}
