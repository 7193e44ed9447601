package com.solrodor.commonui.widget.recyclerview.delegate

import android.view.View
import android.view.ViewGroup

/**
 * Item delegate
 *
 */
interface ItemDelegate {

    /**
     * Get view type.
     *
     * @param data Item data
     * @return Item view type
     */
    fun getViewType(data: Any): Int = 0

    /**
     * Get item layout id
     *
     * @param viewType Item view type
     * @return Item layout id
     */
    fun getItemLayout(viewType: Int): Int

    /**
     * Defaults to null, so a delegate that only supplies a layout id need not override this.
     */
    fun onCreateView(viewType: Int, parent: ViewGroup): View? = null
}
