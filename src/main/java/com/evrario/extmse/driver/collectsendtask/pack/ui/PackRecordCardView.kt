/*
 * Renders one pack record as a card: a completion-time line plus one PackRecordTaskView row per
 * sub-task, stacked in a LinearLayout. The owning list calls update each time it binds a position,
 * and because a card can be rebound to another record, update rebuilds its rows from scratch.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.pack.task.PackRecordInfoModel
import com.evrario.extmse.driver.util.formatMillis

class PackRecordCardView @JvmOverloads constructor(context: Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_pack_record_card, this)
    }

    @SuppressLint("SetTextI18n")
    fun update(model: PackRecordInfoModel) {
        // completeTime is in seconds
        val map = (model.completeTime ?: "0").toLong()*1000
        findViewById<TextView>(ViewIds.packRecordTimeTv).text = "完成时间：${formatMillis(time = map)}"

        val taskLl = findViewById<LinearLayout>(ViewIds.taskLl)
        // Clearing first keeps rows from an earlier record off a rebound card.
        taskLl?.removeAllViews()

        model.subList?.let {
            it.forEachIndexed { index, packRecordTaskModel ->
                findViewById<LinearLayout>(ViewIds.taskLl).addView(PackRecordTaskView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    updateMe(packRecordTaskModel, index == it.size - 1)
                })
            }
        }
    }
}
