package com.solrodor.commonui.widget.recyclerview.adapter

import android.content.Context
import android.view.ViewGroup
import com.solrodor.commonui.widget.recyclerview.ItemViewHolder
import com.solrodor.commonui.widget.recyclerview.delegate.DelegateAdapter
import com.solrodor.commonui.widget.recyclerview.delegate.ItemDelegate

/**
 * DelegateAdapter with header and footer layouts around the items, and an empty layout shown
 * between them while there are no items. Item rows are bound through onBindItem -> bindItem ->
 * convert, whichever of them a subclass overrides.
 */
open class BaseRecyclerAdapter<T>(context: Context) : DelegateAdapter<T>(context) {
    private val headerLayouts = ArrayList<Int>()
    private val footerLayouts = ArrayList<Int>()
    var emptyLayout: Int = 0

    fun setHeaderLayouts(layouts: List<Int>) { headerLayouts.clear(); headerLayouts.addAll(layouts); notifyDataSetChanged() }

    fun setFooterLayouts(layouts: List<Int>) { footerLayouts.clear(); footerLayouts.addAll(layouts); notifyDataSetChanged() }

    fun setLayoutProvider(provider: LayoutProvider) = addItemDelegate(object : ItemDelegate {
        override fun getItemLayout(viewType: Int) = provider.getLayoutId(viewType)
    })

    private val dataCount get() = super.getItemCount()
    private val showsEmpty get() = dataCount == 0 && emptyLayout != 0
    private val middleCount get() = if (showsEmpty) 1 else dataCount

    override fun getItemCount() = headerLayouts.size + middleCount + footerLayouts.size

    override fun getItemViewType(position: Int): Int {
        val middle = position - headerLayouts.size
        return when {
            middle < 0 -> HEADER - position
            middle >= middleCount -> FOOTER - (middle - middleCount)
            showsEmpty -> EMPTY
            else -> super.getItemViewType(middle)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when {
        viewType == EMPTY -> ItemViewHolder.inflate(mContext, emptyLayout, parent)
        viewType in (FOOTER - footerLayouts.size + 1)..FOOTER -> ItemViewHolder.inflate(mContext, footerLayouts[FOOTER - viewType], parent)
        viewType in (HEADER - headerLayouts.size + 1)..HEADER -> ItemViewHolder.inflate(mContext, headerLayouts[HEADER - viewType], parent)
        else -> super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val dataPosition = position - headerLayouts.size
        if (!showsEmpty && dataPosition in 0 until dataCount) onBindItem(holder, getItem(dataPosition), dataPosition, position)
    }

    override fun onBindItem(viewHolder: ItemViewHolder, data: T, dataPosition: Int, viewPosition: Int) =
        bindItem(viewHolder, data, getItemViewType(viewPosition), viewPosition)

    /** [position] is the row's place in the list, headers included (BatchTaskFragment skips its header row by it); convert gets the item's index. */
    open fun bindItem(holder: ItemViewHolder, data: T, itemType: Int, position: Int) = convert(holder, data, position - headerLayouts.size, itemType)

    open fun convert(viewHolder: ItemViewHolder, data: T, position: Int, viewType: Int) {}

    private companion object {
        const val HEADER = -1000
        const val FOOTER = -2000
        const val EMPTY = -3000
    }
}

/** Other names the adapter is imported under. */
typealias CommonAdapter<T> = BaseRecyclerAdapter<T>
typealias BaseItemAdapter<T> = BaseRecyclerAdapter<T>
