/*
 * Shows a message built around waybillId above a list of the split waybill items, with a confirm
 * button as the on-screen way out. Everything is built in init: the HTML message, the
 * non-refreshable list, and its WaybillSplitAdapter filled with splitList. show() derives the
 * window height from the number of split items before displaying. Confirming posts two events,
 * dismisses, and records the click.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.model.SplitWaybillItemModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import java.util.ArrayList

class WaybillSplitDialog(context: Context, private val waybillId: String, private val splitList: ArrayList<SplitWaybillItemModel>) : Dialog(context, R.style.Dialog) {

    /**
     * Assigned in initView during init, so it exists before show or any click.
     */
    private lateinit var waybillAdapter: WaybillSplitAdapter

    init {
        this.apply {
            // Requested before initView sets the content view, as Android requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            initView()
        }
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_waybill_split, null)
        this.setContentView(view)
        this.setCanceledOnTouchOutside(false)
        //确定按钮
        findViewById<TextView>(ViewIds.confirmTv).setOnClickListener {
            // Both events are posted before the dialog closes and before the click is tracked,
            // always in this order.
            EventPoster.postEvent(406)
            EventPoster.postEvent(405)
            this.dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        findViewById<PullToRefreshRecyclerView>(ViewIds.recyclerView).apply {
            setAllowRefresh(false)
            setAllowLoad(false)
        }
        waybillAdapter = WaybillSplitAdapter(context)
        // The adapter keeps splitList itself, so rows read exactly the list the caller passed.
        waybillAdapter.setData(splitList)
        findViewById<PullToRefreshRecyclerView>(ViewIds.recyclerView).apply {
            setAdapter(waybillAdapter)
        }
        // The id is wrapped in a font tag, so Html.fromHtml renders it in that color between the
        // two resource strings.
        val message = "${ResourceUtils.getString(R.string.current_task)}  <font color=\"#1D76DF\">$waybillId</font>  ${ResourceUtils.getString(R.string.has_been_cancelled)}"
        findViewById<TextView>(ViewIds.messageTv).text = Html.fromHtml(message)
    }

    override fun dismiss() {
        if(!isShowing) return
        super.dismiss()
    }

    override fun show() {
        if (isShowing) return
        val window = window
        val layoutParams = window!!.attributes
        with(layoutParams) {
            this.gravity = Gravity.CENTER
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            // 根据splitList数目动态计算dialog高度，不超过396
            val dialogHeight: Float = 70 * (splitList.size) + 173F
            this.height = dp2pxApp(dialogHeight.coerceAtMost(396F))
        }
        // The attributes are written back before super.show, so the dialog opens at the computed
        // size.
        window.attributes = layoutParams
        super.show()
    }
}
