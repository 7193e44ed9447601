/*
 * Shows one stop of a route as a card that is built from a layout and filled by bind from a
 * RouteModel. The stop whose sort equals currentSort counts as the next stop. For that stop, the
 * order number is swapped for an icon, and the name, address and time get highlight colors and
 * fake bold. Finished stops hide the expected time and show a delivered marker. The last route
 * hides the connector line and the distance. A delivery status tag is filled only when
 * showDeliverStatus is true.
 */
package com.evrario.extmse.driver.home.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortStatus
import app.resources.ResourceUtils
import java.text.DecimalFormat

class RouteCardView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        // Inflating with this as the root attaches the layout's children to the card, which lets
        // bind find them by id. bind looks them up again on each call instead of caching them.
        inflate(context, R.layout.view_route_card, this)
    }


    /**
     * Most properties are set for both outcomes of each condition, so a card that is bound again
     * drops the previous stop's colors, icons and visibility.
     */
    fun bind(data: RouteModel, currentSort: String, showDeliverStatus: Boolean) {
        val tvOrderNum = findViewById<TextView>(ViewIds.tvOrderNum)
        val tvStationName = findViewById<TextView>(ViewIds.stationName)
        val ivLoad = findViewById<ImageView>(ViewIds.ivLoad)
        val ivUnload = findViewById<ImageView>(ViewIds.ivUnload)
        val ivArrive = findViewById<ImageView>(ViewIds.ivArrive)
        val tvExpectTime = findViewById<TextView>(ViewIds.tvExpectTime)
        val tvStationAddress = findViewById<TextView>(ViewIds.stationAddressTv)

        // A stop with a null sort shows "1".
        tvOrderNum.text = data.sort ?: "1"
        tvStationName.text = data.name
        ivLoad.visibility = if (data.isLoad) View.VISIBLE else View.GONE
        ivUnload.visibility = if (data.isUnload) View.VISIBLE else View.GONE
        // The load, unload and arrive icons are independent, so a stop can show more than one of
        // them.
        ivArrive.visibility = if (data.isNoOperation) View.VISIBLE else View.GONE
        // eta is a string of seconds; ×1000 gives milliseconds (90 → 90000). If eta is null or not
        // numeric, the text is cleared.
        tvExpectTime.text = data.eta?.toLongOrNull()?.let {
            TimeUtil.formatExpectDate(it * 1000)
        }

        tvStationAddress.text = data.stationAddress

        // A stop with a null sort never equals currentSort, so it is not highlighted even though
        // it displays "1".
        val isNext = currentSort == data.sort

        if (isNext) {
            // The number text is cleared so only the icon shows. setCompoundDrawables draws
            // nothing without bounds, so the bounds are set to the intrinsic size first.
            tvOrderNum.text = null
            val drawable = resources.getDrawable(R.drawable.icon_overview_point_turck)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            tvOrderNum.setCompoundDrawables(drawable, null, null, null)
        } else {
            // The icon is removed here so a card that showed the next stop before does not keep
            // it.
            tvOrderNum.setCompoundDrawables(null, null, null, null)
        }

        tvStationName.setTextColor(
            if (isNext) Color.parseColor("#1D76DF") else Color.parseColor(
                "#222222"
            )
        )
        // Passing isNext, not only true, turns fake bold back off for stops that are not next.
        tvStationName.paint.setFakeBoldText(isNext)

        tvStationAddress.setTextColor(
            if (isNext) Color.parseColor("#1D76DF") else Color.parseColor("#9DA6AF")
        )
        tvStationAddress.paint.setFakeBoldText(isNext)

        tvExpectTime.setTextColor(
            resources.getColor(if (isNext) R.color.app_blue else R.color.color_333333)
        )

        // Finished stops hide the time, and the delivered icon below takes its place.
        tvExpectTime.visibility = when {
            data.status == SortStatus.Finish -> View.GONE
            else -> View.VISIBLE
        }

        findViewById<ImageView>(ViewIds.ivStatusDelivered).visibility = when {
            data.status == SortStatus.Finish -> View.VISIBLE
            else -> View.GONE
        }

        findViewById<View>(ViewIds.normalLine).visibility =
            if (data.isLastRoute) View.GONE else View.VISIBLE

        findViewById<TextView>(ViewIds.nextStationDistanceTv).visibility =
            if (data.isLastRoute) View.GONE else View.VISIBLE

        // The distance is treated as metres: 1234 gives "1.23km", 2000 gives "2km", and null gives
        // "0km".
        findViewById<TextView>(ViewIds.nextStationDistanceTv).text =
            "${
                DecimalFormat("#.##").format((data.nextStationDistance ?: 0).toFloat() / 1000)
            }km"


        if (showDeliverStatus) {
            findViewById<TextView>(ViewIds.routeListDeliverStatus).also {
                it.visibility = View.VISIBLE
                when (data.status) {
                    // Arrived and Started stops share the not-transferred text, color and
                    // background. Other statuses fall to the empty branch and keep whatever the
                    // tag showed before.
                    SortStatus.Arrived, SortStatus.Started -> {
                        it.text = ResourceUtils.getString(R.string.not_transferred)
                        it.setTextColor(resources.getColor(R.color.color_e12f2f))
                        it.setBackgroundResource(R.drawable.shape_route_list_deliver_status_tip_non)
                    }
                    SortStatus.DeliveryPartly -> {
                        it.text = ResourceUtils.getString(R.string.transferred_partly)
                        it.setTextColor(resources.getColor(R.color.color_ff9a3f))
                        it.setBackgroundResource(R.drawable.shape_route_list_deliver_status_tip_part)
                    }
                    SortStatus.Finish -> {
                        it.text = ResourceUtils.getString(R.string.transfer_completed)
                        it.setTextColor(resources.getColor(R.color.color_9da6af))
                        it.setBackgroundResource(R.drawable.shape_route_list_deliver_status_tip_done)
                    }
                    else -> {
                    }
                }
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the tag's space in the layout.
            findViewById<TextView>(ViewIds.routeListDeliverStatus).visibility = View.INVISIBLE
        }
    }

}
