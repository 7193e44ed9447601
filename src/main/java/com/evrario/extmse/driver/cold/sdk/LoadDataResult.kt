/*
 * Holds one page of loaded readings as string pairs, with vendor, device and paging counts.
 */
package com.evrario.extmse.driver.cold.sdk

import android.util.Pair

data class LoadDataResult(
        val data: List<Pair<String, String>>,
        val vendorCode: String, // 厂商编码
        val deviceCode: String, // 设备编号
        private val perPage: Int, // 每页个数
        val pageCount: Int, // 页码数
        private val total: Int // 总数量
)
