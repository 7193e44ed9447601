/*
 * Wraps a CurrentTaskView as a RecyclerView holder and exposes it as view so binding code can
 * reach it.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import androidx.recyclerview.widget.RecyclerView

import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.CurrentTaskView

class CurrentTaskViewHolder(val view: CurrentTaskView) : RecyclerView.ViewHolder(view)
