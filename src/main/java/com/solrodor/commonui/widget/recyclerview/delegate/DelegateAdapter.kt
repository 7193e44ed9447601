/*
 * Keeps its own copy of the item list and turns each item into a row. The first delegate added
 * picks the view type for an item, then either builds the row view or names a layout to inflate.
 * onBindViewHolder hands the item and its index to onBindItem.
 */
package com.solrodor.commonui.widget.recyclerview.delegate

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder

/**
 * List adapter whose rows come from its item delegate: the delegate names the view type and the
 * layout (or builds the view); subclasses bind each row in onBindItem.
 */
open class DelegateAdapter<T>(protected val mContext: Context) : RecyclerView.Adapter<ItemViewHolder>() {

    private val delegates = ArrayList<ItemDelegate>()
    private val items = ArrayList<T>()

    fun addItemDelegate(delegate: ItemDelegate) {
        delegates.add(delegate)
    }

    fun setData(data: List<T>?) {
        items.clear()
        // A null list just empties the adapter. Items are copied, so later changes to the caller's
        // list show only after the next setData.
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount() = items.size

    /**
     * Only the first delegate is asked, so addItemDelegate must run before the list is shown,
     * because first() throws on an empty list.
     */
    override fun getItemViewType(position: Int) = delegates.first().getViewType(items[position] as Any)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val delegate = delegates.first()
        // A null view from onCreateView means the row is inflated from the delegate's layout for
        // that view type.
        val view = delegate.onCreateView(viewType, parent) ?: return ItemViewHolder.inflate(mContext, delegate.getItemLayout(viewType), parent)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        onBindItem(holder, items[position], position, holder.adapterPosition)
    }

    open fun onBindItem(viewHolder: ItemViewHolder, data: T, dataPosition: Int, viewPosition: Int) {
    }
}
