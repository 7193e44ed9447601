/*
 * Supplies the task card layout for every view type of the batch task list.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchoperates

import com.solrodor.commonui.widget.recyclerview.adapter.LayoutProvider
import com.evrario.extmse.driver.R

class CardLayoutProvider : LayoutProvider {
    override fun getLayoutId(viewType: Int) = R.layout.item_batch_task_card
}
