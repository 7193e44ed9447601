/*
 * Returns the first missing-data prompt for a list of boxes under a product code, or an empty
 * string when nothing is missing. hasIncompleteCargo, defined here, is also what the cargo card
 * uses for its packaged label.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard

import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo

/**
 * For JingWenZhuanDi and JingWenTeKuai, every box is checked in order: box code, then box details,
 * thermometer and cargo, and the first failure decides the message. A null box fails at the box
 * code. Other products look only at the first box. An empty list returns "" except for
 * JingWenDingDa, where the null first box yields "请绑定温度计".
 */
fun List<Box?>.checkBoxes(productCode: ProductInfo.ProductCodeEnum?): String {
    when (productCode) {
        ProductInfo.ProductCodeEnum.JingWenZhuanDi, ProductInfo.ProductCodeEnum.JingWenTeKuai -> {
            for (box in this) {
                if (box?.customerBoxCode.isNullOrEmpty()) {
                    return "请绑定温控箱"
                }
                if (box?.boxTemperatureCode.isNullOrEmpty() || box?.boxTypeName.isNullOrEmpty() || box?.isReturnBox.isNullOrEmpty()) {
                    return "请补全温控箱信息"
                }
                if (box?.equipCode.isNullOrEmpty()) {
                    return "请绑定温度计"
                }

                if (box?.cargoInfo?.hasIncompleteCargo() == true) {
                    return "请输入托寄物信息"
                }
            }
        }
        ProductInfo.ProductCodeEnum.JingWenDingDa -> {
            val box = firstOrNull()
            if (box?.equipCode.isNullOrEmpty()) {
                return "请绑定温度计"
            }
            if (box?.cargoInfo?.hasIncompleteCargo() == true) {
                return "请输入托寄物信息"
            }
        }
        ProductInfo.ProductCodeEnum.JingWenDingHang -> {
            // Here cargo is checked before the thermometer, and a thermometer is required only
            // when isTemperatureControl is set. An empty list passes.
            firstOrNull()?.run {
                if (this.cargoInfo?.hasIncompleteCargo() == true) {
                    return "请输入托寄物信息"
                }
                if (this.isTemperatureControl && this.equipCode.isNullOrEmpty()) {
                    return "请绑定温度计"
                }
            }
        }
        ProductInfo.ProductCodeEnum.JingWenZhengChe, ProductInfo.ProductCodeEnum.AnXinDi -> {
            firstOrNull()?.run {
                if (this.cargoInfo?.hasIncompleteCargo() == true) {
                    return "请输入托寄物信息"
                }
            }
        }
        else -> {}
    }
    return ""
}

/**
 * True when any entry is not completed. An empty list gives false.
 */
fun List<Cargo>.hasIncompleteCargo(): Boolean {
    return this.any {
        !it.isCompleted
    }
}
