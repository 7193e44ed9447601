package com.evrario.uatu2.network.model

/**
 * 采集端的响应：status 为 0 表示成功
 */
class MotherResultModel<T>(val status: Int? = null, val message: String? = null, val data: T? = null)
