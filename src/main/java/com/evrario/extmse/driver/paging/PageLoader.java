/*
 * Contract for a paged source of items: loadPage reports through a three-argument callback, and
 * the implementer also exposes the current page, items and page size.
 */
package com.evrario.extmse.driver.paging;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public interface PageLoader<M> {

    /* Default implementations for the interface. */
    public static final class Defaults {
        /**
         * Ignores its loader and always returns 1.
         */
        public static <M> int defaultPageSize(PageLoader<M> pageLoader) {
            return 1;
        }
    }

    int getCurrentPage();

    List<M> getItems();

    int getPageSize();

    void loadPage(int page, Function3<? super Boolean, ? super List<? extends M>, ? super Integer, Unit> onResult);

    void refreshAt(int position);

    void removeAt(int position);
}
