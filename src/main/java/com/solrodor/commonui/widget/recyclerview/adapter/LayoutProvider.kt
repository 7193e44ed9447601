package com.solrodor.commonui.widget.recyclerview.adapter

/** Gives the item layout for a view type. */
interface LayoutProvider {
    fun getLayoutId(viewType: Int): Int
}
