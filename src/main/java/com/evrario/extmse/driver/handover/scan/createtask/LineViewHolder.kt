/*
 * A RecyclerView holder that keeps its item view typed as ScanLineView for binding.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import androidx.recyclerview.widget.RecyclerView

class LineViewHolder(val scanLineView: ScanLineView): RecyclerView.ViewHolder(scanLineView)
