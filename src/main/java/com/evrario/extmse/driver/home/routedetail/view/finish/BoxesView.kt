/*
 * Renders a titled list of box rows. showBoxes sets the title and rebuilds the box container with
 * one full-width OperatedBoxView per BoxModel, each bound with the same isIntercept flag. When
 * there are no boxes, the container is hidden. Child views are looked up through findCachedView,
 * which memoizes findViewById results per id.
 */
package com.evrario.extmse.driver.home.routedetail.view.finish

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BoxModel

class BoxesView(context: Context, attrs: AttributeSet?=null, defStyle: Int=0) :
    LinearLayout(context, attrs, defStyle) {
    init {
        inflate(context, R.layout.view_route_detail_operate_boxes, this)
    }
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The cache is created on first use. A null lookup result is stored but not treated as a hit,
     * so an id missing from the layout is searched again on every call.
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
    fun showBoxes(isIntercept: Boolean, title: String, boxList: ArrayList<BoxModel>?){
        (findCachedView(ViewIds.titleTv) as TextView).text = title
        (findCachedView(ViewIds.boxCodeLl) as LinearLayout).removeAllViews()
        if (boxList.isNullOrEmpty()) {
            (findCachedView(ViewIds.boxCodeLl) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedView(ViewIds.boxCodeLl) as LinearLayout).visibility = View.VISIBLE
            boxList.forEach {
                val box = OperatedBoxView(context)
                box.bind(it, isIntercept)
                (findCachedView(ViewIds.boxCodeLl) as LinearLayout) .addView(
                    box,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    )
                )
            }
        }
    }
}
