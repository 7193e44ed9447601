/*
 * Wraps a RecyclerView item view and caches findViewById results by id in a sparse array. The
 * factory either wraps an existing view or inflates a layout against the parent without attaching
 * it.
 */
package com.solrodor.commonui.widget.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A null view throws at construction, because the superclass needs a non-null view, so wrap(null)
 * also throws.
 */
class ItemViewHolder(private val rootView: View?) : RecyclerView.ViewHolder(rootView!!) {

    private val viewCache: SparseArrayCompat<View> = SparseArrayCompat()

    fun <T : View> findView(id: Int): T? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = rootView?.findViewById(id)
            // A null result is stored, but it reads back as a miss, so that id is looked up again
            // on the next call.
            viewCache.put(id, view)
        }
        return view as T?
    }

    companion object Factory {
        fun wrap(view: View?) = ItemViewHolder(view)

        fun inflate(context: Context, layoutId: Int, parent: ViewGroup?): ItemViewHolder {
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ItemViewHolder(view)
        }
    }
}
