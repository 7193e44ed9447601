/*
 * Pairs a drawer's name with its orders and whether their SKU info should show.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.model.OrderInfoModel

data class DrawerOrderList(
    val drawerName: String,
    val orderList: ArrayList<OrderInfoModel>,
    val isShowSkuInfo: Boolean
)
