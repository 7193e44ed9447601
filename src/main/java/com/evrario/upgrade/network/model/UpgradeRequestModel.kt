package com.evrario.upgrade.network.model

import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam

/**
 * 升级请求对象
 */
data class UpgradeRequestModel(
    // 产品类型
    @PassParam(paramType = EnumParamType.FORM)
    val project_type: String,
    // 设备类型
    @PassParam(paramType = EnumParamType.FORM)
    val platform_type: String,
    // 用户id
    @PassParam(paramType = EnumParamType.FORM)
    val user_id: String,
    // 当前app版本版本
    @PassParam(paramType = EnumParamType.FORM)
    val current_version: String
) : BaseRequestModel()
