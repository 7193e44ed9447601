/*
 * Comparator used by getScannedItems that places boxes whose checkIsParent is true ahead of all
 * the others.
 */
package com.evrario.extmse.driver.model;

import kotlin.Metadata;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders parent boxes before the other boxes.
 */
@Metadata
public final class BoxCodeSet$getScannedItems$$inlined$sortedBy$1 implements Comparator<BoxCodeSet.BoxCodeTaskItemModel> {
    @Override
    public final int compare(BoxCodeSet.BoxCodeTaskItemModel first, BoxCodeSet.BoxCodeTaskItemModel second) {
        // false sorts before true, so negating the parent check puts parents first; two parents or
        // two non-parents compare as 0.
        return ComparisonsKt.compareValues(!first.checkIsParent(), !second.checkIsParent());
    }
}
