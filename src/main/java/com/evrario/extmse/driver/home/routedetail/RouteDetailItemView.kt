/*
 * Wraps one route detail section between a header pattern strip and a footer pattern strip,
 * stacked vertically, and passes route data on to that section. Assigning view does the wrapping,
 * so it must be set before setData and only to a view that implements IRouteDetail.
 */
package com.evrario.extmse.driver.home.routedetail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evrario.extmse.driver.home.routedetail.view.FootPatternView
import com.evrario.extmse.driver.model.IRouteDetail
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.extmse.driver.util.dp2pxApp

class RouteDetailItemView(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), IRouteDetail {

    init {
        orientation = VERTICAL
    }

    var view: View? = null
        set(value) {
            // Checked before the value is stored, so the cast in setData cannot fail once view is
            // set. A view that does not conform throws, and nothing is added. Setting it again
            // appends another three children.
            if (value !is IRouteDetail) {
                throw Exception("View must implement IRouteDetail")
            }
            field = value

            // 添加头部的图案View
            HeaderPatternView(context).also { headerView ->
                val height = dp2pxApp(2f)
                headerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height)
                addView(headerView)
            }

            // 添加具体内容的View
            addView(value)

            // 添加底部的图案View
            FootPatternView(context).also { footerView ->
                val height = dp2pxApp(2f)
                footerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height)
                addView(footerView)
            }
        }

    /**
     * Calling this before view is assigned fails on the cast.
     */
    override fun setData(data: RouteDetailModel) {
        (view as IRouteDetail).setData(data)
    }
}
