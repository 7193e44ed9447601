package com.solrodor.commonui.widget.recyclerview

/** The item holder is imported under this name too. */
typealias CommonViewHolder = ItemViewHolder
