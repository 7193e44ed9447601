package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.CurrentTaskContentView

/** The current-task list's only row: the task's content view. */
class ContentViewHolder(private val view: CurrentTaskContentView) : RecyclerView.ViewHolder(view) {
    fun contentView() = view
}
