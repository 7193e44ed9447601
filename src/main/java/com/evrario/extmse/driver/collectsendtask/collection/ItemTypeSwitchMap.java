/*
 * Builds two identical lookup tables that turn a DeliveryCollectionListHandle.ItemType constant
 * into a case number. A caller indexes a table with the constant's ordinal() and reads 1 for
 * HEADER, 2 for ITEM, and 0 for any constant not listed. The static block fills both tables once,
 * when the class is initialized, so any read of a field sees the finished table.
 */
package com.evrario.extmse.driver.collectsendtask.collection;

import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle;

/* Ordinal lookup tables for switches over DeliveryCollectionListHandle.ItemType. */
public final class ItemTypeSwitchMap {
    /**
     * Sized by values().length, so every ordinal is a valid index. Entries not set below keep
     * Java's default 0, so a constant later added to ItemType reads 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType = new int[DeliveryCollectionListHandle.ItemType.values().length];
    /**
     * Has no initializer, so as a static final it must be assigned exactly once in the static
     * block.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType$;

    static {
        // Keys come from ordinal() at class initialization, so reordering the ItemType constants
        // still maps HEADER to 1 and ITEM to 2.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType[DeliveryCollectionListHandle.ItemType.HEADER.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType[DeliveryCollectionListHandle.ItemType.ITEM.ordinal()] = 2;
        // A separate array from the first table, filled with the same two entries.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType$ = new int[DeliveryCollectionListHandle.ItemType.values().length];
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType$[DeliveryCollectionListHandle.ItemType.HEADER.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$common$DeliveryCollectionListHandle$ItemType$[DeliveryCollectionListHandle.ItemType.ITEM.ordinal()] = 2;
    }
}
