/*
 * A list header that inflates its layout into itself and shows three cargo totals. bindTotals sets
 * the piece, weight and volume texts as given, with no formatting.
 */
package com.evrario.extmse.driver.collectsendtask.cargo

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

class CargoSummaryView constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {
    init {
        inflate(context, R.layout.view_preview_cargo_all_info, this)
    }

    fun bindTotals(totalNum: String?, totalWeight: String?, totalVolume: String?) {
        findViewById<TextView>(ViewIds.piecesTv).text = totalNum
        findViewById<TextView>(ViewIds.weightTv).text = totalWeight
        findViewById<TextView>(ViewIds.volumeTv).text = totalVolume
    }
}
