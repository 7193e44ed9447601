/*
 * Declares the payment-type codes "1" to "7" as strings, plus one private service code. Being
 * compile-time constants, the values are inlined into callers, so changing one means recompiling
 * every user.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import kotlin.Metadata;

@Metadata
public final class CollectTaskDetailModelKt {
    public static final String RECEIVER_PAY_CODE = "2";
    public static final String SENDER_TO_THIRD_PAY = "3";
    public static final String SENDER_PAY_NOW = "4";                                 //寄付 （即时收费）
    public static final String RECEIVER_TO_THIRD_PAY = "7";
    public static final String SENDER_MONTHLY_PAY = "1";                             //寄月结
    public static final String RECEIVER_MONTHLY_PAY = "5";                           //到付月结
    private static final String CODE_COD_SERVICE = "VA0019"; //增值服务code 代收货款
    public static final String RECEIVER_PAY_NOW_CODE = "6";                          //到付即时收费
}
