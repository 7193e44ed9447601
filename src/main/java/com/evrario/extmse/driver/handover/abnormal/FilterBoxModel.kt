/*
 * An immutable record of one box: its sub-order id, order id, box code and whether it is already
 * scanned. The generated equality compares all four fields, including the private box code.
 */
package com.evrario.extmse.driver.handover.abnormal

internal data class FilterBoxModel(
        val subOrderId: String,                                         //子任务ID
        val orderId: String,                                            //任务ID
        private val boxCode: String,                                    //箱码
        val scanned: Boolean,                                           //是否已上车
)
