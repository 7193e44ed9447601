/*
 * Groups four ordinal-indexed lookup tables for three enums.
 * DeliveryPrepareFragment.CustomShowType has two identical tables (RECIPIENT 1, SEND 2).
 * WayBillNoType maps Mother 1, Son 2 and Return 3. ProductInfo.ProductCodeEnum maps JingWenDingDa
 * 1, JingWenDingHang 2, JingWenZhengChe 3 and AnXinDi 4. A caller indexes a table with a
 * constant's ordinal() and gets the case number, or 0 for an unlisted constant. The static block
 * creates and fills all four arrays once, when the class is initialized.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail;

import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo;
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType;

/* Ordinal lookup tables for switches in the delivery prepare screen. */
public final class DeliveryPrepareSwitchMap {
    /**
     * Only this table is created in its declaration. The other three are blank finals that the
     * static block must assign exactly once each.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType = new int[DeliveryPrepareFragment.CustomShowType.values().length];
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType;
    /**
     * Any ProductCodeEnum constant other than the four set in the static block reads 0 from this
     * table.
     */
    public static final int[] $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum;
    public static final int[] $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType$;

    static {
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType[DeliveryPrepareFragment.CustomShowType.RECIPIENT.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType[DeliveryPrepareFragment.CustomShowType.SEND.ordinal()] = 2;
        // Sized from WayBillNoType.values().length, so the indexes for Mother, Son and Return are
        // always in range.
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType = new int[WayBillNoType.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Mother.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Son.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$WayBillNoType[WayBillNoType.Return.ordinal()] = 3;
        // Each entry is written at the constant's current ordinal. For example, reading the table
        // at AnXinDi.ordinal() gives 4 whatever position AnXinDi holds in the enum.
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum = new int[ProductInfo.ProductCodeEnum.values().length];
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum[ProductInfo.ProductCodeEnum.JingWenDingDa.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum[ProductInfo.ProductCodeEnum.JingWenDingHang.ordinal()] = 2;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum[ProductInfo.ProductCodeEnum.JingWenZhengChe.ordinal()] = 3;
        $SwitchMap$com$sfic$extmse$driver$model$deliveryandcollect$ProductInfo$ProductCodeEnum[ProductInfo.ProductCodeEnum.AnXinDi.ordinal()] = 4;
        // A second CustomShowType table, kept as its own array, with the same two entries as the
        // first.
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType$ = new int[DeliveryPrepareFragment.CustomShowType.values().length];
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType$[DeliveryPrepareFragment.CustomShowType.RECIPIENT.ordinal()] = 1;
        $SwitchMap$com$sfic$extmse$driver$collectsendtask$delivery$detail$DeliveryPrepareFragment$CustomShowType$[DeliveryPrepareFragment.CustomShowType.SEND.ordinal()] = 2;
    }
}
