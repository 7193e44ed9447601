package com.evrario.lib_androidx_permission2.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of one item view, typed so the binder reaches the view's own methods. */
class CommonViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
