package com.evrario.lib.support.websdk.bridge

import org.json.JSONObject

/**
 * @property initData init 方法返回的一些基础数据
 * @property pageData callback 方法返回的页面返回数据
 */
data class BridgeBaseData(
    val initData: JSONObject = JSONObject(),
    val pageData: String = "")
