/*
 * Wraps a StationItemView row, exposing it typed so the adapter can bind it.
 */
package com.evrario.extmse.driver.home.intransitexception.choosestation

import androidx.recyclerview.widget.RecyclerView

class StationViewHolder(viewholder: StationItemView) : RecyclerView.ViewHolder(viewholder) {
    val stationItem = viewholder
}
