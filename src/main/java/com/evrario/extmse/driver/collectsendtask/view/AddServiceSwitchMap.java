/*
 * Builds three int arrays that turn enum constants into small case numbers starting at 1. Each
 * array is sized to one enum's values() count and is indexed by a constant's ordinal(). A switch
 * can read the array at a value's ordinal and branch on the number it finds. All three arrays are
 * filled once, in the static block, when the class first loads. A constant that is not listed
 * keeps the default 0, which matches none of the case numbers.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import com.evrario.extmse.driver.model.deliveryandcollect.AddServiceType;
import com.evrario.extmse.driver.model.deliveryandcollect.ExpressType;
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo;

// Ordinal lookup tables for switches over AddServiceType, ExpressType and ProductCodeEnum.
public final class AddServiceSwitchMap {
    /**
     * AddServiceType table: the constants listed below map to 1 through 6 in the order they are
     * assigned. Its length follows the enum, so a constant added to the enum gets a slot that
     * holds 0.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType = new int[AddServiceType.values().length];
    /**
     * Declared without a value and created inside the static block. That array must exist before
     * the writes to its slots run.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum;

    static {
        // Indexing by ordinal() keeps the case numbers fixed even if the enum's constants are
        // reordered. For example, if Insurance had ordinal 3, slot 3 would hold 1.
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType[AddServiceType.Insurance.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType[AddServiceType.Collection.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType[AddServiceType.Delivery.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType[AddServiceType.ReturnOrder.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType[AddServiceType.HelpPay.ordinal()] = 5;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$AddServiceType[AddServiceType.InternationalPay.ordinal()] = 6;
        // This array is created between the two groups of writes. It only has to exist before its
        // own slots are set below.
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType = new int[ExpressType.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.Receipt.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.KeepWarmOnTime.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.KeepWarmOnPath.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.KeepWarmOnCar.ordinal()] = 4;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.MedicineExpress.ordinal()] = 5;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.MedicineZeroGuarantee.ordinal()] = 6;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ExpressType[ExpressType.KeepWarmExpress.ordinal()] = 7;
        // Only two ProductCodeEnum constants get case numbers. Every other constant in that enum
        // reads 0.
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum = new int[ProductInfo.ProductCodeEnum.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum[ProductInfo.ProductCodeEnum.AnXinDi.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum[ProductInfo.ProductCodeEnum.JingWenTeKuai.ordinal()] = 2;
    }
}
