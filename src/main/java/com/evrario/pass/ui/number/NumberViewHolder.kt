/*
 * Shows one number string in a single TextView and reflects selection through the view's selected
 * state.
 */
package com.evrario.pass.ui.number

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class NumberViewHolder(private val numberView: TextView) : RecyclerView.ViewHolder(numberView) {
    fun bind(number: String, selected: Boolean) {
        numberView.text = number
        numberView.isSelected = selected
    }
}
