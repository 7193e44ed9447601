/*
 * Supplies a list view's items: a count, a typed view built for each position, rebinding of an
 * existing view to a position, and click handling. View type, span size and click have defaults
 * that call ItemSourceDefaults, so implementers need only write itemCount, itemView and update.
 */
package com.evrario.lib.nxdesignx.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表数据保存接口，用来配合列表View逻辑，完成复杂列表展示业务
 */
public interface RecyclerItemSource<ViewType extends View> {
    int itemCount();

    /**
     * Unless overridden, every position reports type 0, so all items share one view type.
     */
    default int itemViewType(int position) {
        return ItemSourceDefaults.defaultItemViewType(this, position);
    }

    ViewType itemView(int position, ViewGroup parent);

    default int itemSpanSize(int position, int spanCount) {
        return ItemSourceDefaults.defaultSpanSize(this, position, spanCount);
    }

    void update(ViewType itemView, int position);

    default void itemClicked(int position) {
        ItemSourceDefaults.defaultItemClicked(this, position);
    }

    final class ItemSourceDefaults {
        public static <ViewType extends View> int defaultItemViewType(RecyclerItemSource<ViewType> source, int position) {
            return 0;
        }

        /**
         * Returns 1 whatever spanCount is, so items never widen.
         */
        public static <ViewType extends View> int defaultSpanSize(RecyclerItemSource<ViewType> source, int position,
                                                                  int spanCount) {
            return 1;
        }

        /**
         * Does nothing, so clicks are ignored unless itemClicked is overridden.
         */
        public static <ViewType extends View> void defaultItemClicked(RecyclerItemSource<ViewType> source, int position) {

        }
    }

}
