/*
 * Defines the fixed list of section views that the route detail screen shows, built from a context
 * in display order: basic info, orders, then material recovery. The size and order of this list
 * set the adapter's row count and positions.
 */
package com.evrario.extmse.driver.home.routedetail

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.evrario.extmse.driver.home.routedetail.view.RouteDetailBasicInfoView
import com.evrario.extmse.driver.home.routedetail.view.finish.MaterialRecoveryView
import com.evrario.extmse.driver.home.routedetail.view.finish.RouteDetailOrdersView

sealed class SectionTypes(val views: ArrayList<View>) {
    class DefaultSections(context: Context) : SectionTypes(
            arrayListOf(
                    RouteDetailBasicInfoView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        orientation = LinearLayout.VERTICAL
                        setBackgroundColor(Color.parseColor("#ffffff"))
                    },
                    RouteDetailOrdersView(context),
                    MaterialRecoveryView(context)
            )
    )
}
