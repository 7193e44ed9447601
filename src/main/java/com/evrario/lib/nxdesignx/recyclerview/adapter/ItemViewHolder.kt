/*
 * Holds a row view for the adapters, built either around an existing view or by inflating a layout
 * id with attachToRoot false, so the parent only supplies layout params and RecyclerView does the
 * attaching.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(context: Context, layoutId: Int, parent: ViewGroup?): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
        }

        fun create(view: View): ItemViewHolder {
            return ItemViewHolder(view)
        }
    }
}
