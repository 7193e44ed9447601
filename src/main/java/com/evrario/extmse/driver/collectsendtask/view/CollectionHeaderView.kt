/*
 * Shows the header row of one station group in the collect/send task list. The layout is inflated
 * once at construction. Each assignment to headerModel then rewrites the task count text, the
 * station name and the fold arrow from the new group.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import app.resources.ResourceUtils

class CollectionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflation must happen first: refreshViews looks up its child views by id inside this
        // inflated layout.
        View.inflate(context, R.layout.item_delivery_collection_list_header, this)
    }

    var headerModel: DeliveryCollectionListHandle.StationGroup? = null
        set(value) {
            field = value
            // Every assignment refreshes, so reassigning the same group object also redraws the
            // row after its fields have changed.
            refreshViews()
        }

    private fun refreshViews() {
        findViewById<TextView>(ViewIds.stationTaskNumTv).run {
            // The count is followed directly by the ticket suffix resource, so a count of 5 shows
            // as "5" plus that suffix.
            text =
                StringBuilder().append(headerModel?.taskCount)
                    .append(ResourceUtils.getString(R.string.collect_delivery_list_header_ticket))
                    .toString()
        }
        findViewById<TextView>(ViewIds.stationNameTv).run {
            text = headerModel?.stationName
        }
        findViewById<ImageView>(ViewIds.switchStateIv).run {
            // Only folded == true selects the up arrow; false or a null model falls through to the
            // down arrow.
            if (headerModel?.folded == true) {
                setImageResource(R.drawable.icon_arrow_up_small)
            } else {
                setImageResource(R.drawable.icon_arrow_down_small)
            }
        }
    }
}
