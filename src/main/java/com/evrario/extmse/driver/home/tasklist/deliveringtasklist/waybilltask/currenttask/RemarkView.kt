/*
 * A remark panel shows a waybill remark and shows its empty-state text only when the remark is
 * null or empty. Taps on the edit text are passed to onRemarkEditClick and then tracked. Child
 * views are fetched through findCachedView, which stores findViewById results by id in a map
 * created on first use.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RemarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    /**
     * If this is left null, taps on the edit text are only tracked.
     */
    var onRemarkEditClick: (() -> Unit)? = null

    private var viewCache: HashMap<Int, View?>? = null

    init {
        inflate(context, R.layout.view_remark, this)
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (findCachedView(ViewIds.editTv) as TextView).setOnClickListener {
            onRemarkEditClick?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    fun findCachedView(id: Int): View? {
        var view: View?
        val viewCache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        view = viewCache[id]
        // A null lookup result is stored but still counts as a miss, so an id that is not found is
        // searched again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache[id] = view
        }
        return view
    }

    fun setRemark(remark: String?) {
        (findCachedView(ViewIds.waybillRemarkTv) as TextView).text = remark
        (findCachedView(ViewIds.waybillRemarkEmptyTv) as TextView).visibility = if (remark.isNullOrEmpty())
            View.VISIBLE
        else View.GONE
    }
}
