/*
 * Wraps a RelateOrderItemView as a RecyclerView row and returns it typed, so an adapter can set
 * its viewModel.
 */
package com.evrario.extmse.driver.home.intransitexception

import androidx.recyclerview.widget.RecyclerView

class RelateOrderViewHolder(private val view: RelateOrderItemView): RecyclerView.ViewHolder(view) {
    fun getItemView(): RelateOrderItemView {
        return view
    }
}
