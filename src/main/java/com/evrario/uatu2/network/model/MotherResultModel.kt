package com.evrario.uatu2.network.model

/**
 * 采集端的响应：status 为 0 表示成功，响应中没有 status 时为 -1
 */
class MotherResultModel<T>(val status: Int = -1, val message: String? = null, val data: T? = null)
