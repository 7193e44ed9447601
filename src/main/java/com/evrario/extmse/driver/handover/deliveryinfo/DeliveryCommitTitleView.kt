/*
 * Renders a title bar that shows either one fixed heading or two switchable tabs, depending on how
 * many delivery options were bound. bindDeliveryOptions stores one load type per option and sets
 * the tab texts. selectTab then restyles the tabs from that same list, so before a bind it returns
 * early and does nothing. Tab and close clicks only notify the listener properties and the click
 * tracker; the highlight moves only when selectTab is called.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.DeliveryOption
import com.evrario.extmse.driver.model.LoadType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class DeliveryCommitTitleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attributeSet, defStyleAttr){

    init {
        View.inflate(context, R.layout.delivery_commit_title_view, this)
        // Tab clicks pass fixed indexes, 0 for left and 1 for right, matching the slots in
        // loadTypes that bindDeliveryOptions reads.
        findViewById<TextView>(ViewIds.leftTitleTv).setOnClickListener {
            onTabClickListener?.invoke(0)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<TextView>(ViewIds.rightTitleTv).setOnClickListener {
            onTabClickListener?.invoke(1)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            onBackClickListener?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * These are declared after init, but the click lambdas read them only when clicked, so they
     * see values assigned later.
     */
    var onTabClickListener: ((index: Int) -> Unit)? = null
    var onBackClickListener: (() -> Unit)? = null

    /**
     * Holds one entry per bound option, in list order; a size of exactly 2 is what switches the
     * bar to tab mode.
     */
    private var loadTypes = arrayListOf<LoadType>()

    // Highlights the selected tab and clears the indicator of the other one
    fun selectTab(index: Int) {
        // With an empty list, size - 1 is -1, so even index 0 returns here.
        if (index > loadTypes.size - 1) {
            return
        }
        if (loadTypes.size != 2) {
            findViewById<ViewGroup>(ViewIds.switchTitleCl).visibility =  View.INVISIBLE
            findViewById<TextView>(ViewIds.singleTitleTv).visibility = View.VISIBLE
        } else {
            findViewById<ViewGroup>(ViewIds.switchTitleCl).visibility =  View.VISIBLE
            findViewById<TextView>(ViewIds.singleTitleTv).visibility = View.INVISIBLE
            if (index == 0) {
                findViewById<TextView>(ViewIds.leftTitleTv).setTextColor(Color.parseColor("#1D76DF"))
                findViewById<TextView>(ViewIds.leftTitleTv).setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context!!, R.drawable.shape_blue_rectangle))
                findViewById<TextView>(ViewIds.rightTitleTv).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(ViewIds.rightTitleTv).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }else {
                findViewById<TextView>(ViewIds.rightTitleTv).setTextColor(Color.parseColor("#1D76DF"))
                findViewById<TextView>(ViewIds.rightTitleTv).setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context!!, R.drawable.shape_blue_rectangle))
                findViewById<TextView>(ViewIds.leftTitleTv).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(ViewIds.leftTitleTv).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }

    fun bindDeliveryOptions(deliveryList: ArrayList<DeliveryOption>) {
        loadTypes.clear()
        deliveryList.forEach {
            // An option with no load type counts as unload, so it still takes a slot and gets the
            // unloading title.
            loadTypes.add(it.optionLoadType ?: LoadType.unload)
        }
        // One or three options show the single delivery heading; exactly two show tabs.
        if (loadTypes.size != 2) {
            findViewById<ViewGroup>(ViewIds.switchTitleCl).visibility =  View.INVISIBLE
            findViewById<TextView>(ViewIds.singleTitleTv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.singleTitleTv).text = ResourceUtils.getString(R.string.delivery_information)
        } else {
            findViewById<ViewGroup>(ViewIds.switchTitleCl).visibility =  View.VISIBLE
            findViewById<TextView>(ViewIds.singleTitleTv).visibility = View.INVISIBLE
            // Each tab's text follows its own slot: for [load, null] the left tab reads loading
            // and the right tab reads unloading.
            findViewById<TextView>(ViewIds.leftTitleTv).text = if ( loadTypes[0] == LoadType.unload) ResourceUtils.getString(R.string.unloading_information) else ResourceUtils.getString(
                R.string.loading_information)
            findViewById<TextView>(ViewIds.rightTitleTv).text = if ( loadTypes[1] == LoadType.unload) ResourceUtils.getString(R.string.unloading_information) else ResourceUtils.getString(
                R.string.loading_information)
        }
    }
}
