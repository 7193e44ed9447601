package com.evrario.extmse.driver.print.model

import com.google.gson.annotations.SerializedName
import com.evrario.lib.support.websdk.network.IModel

/**
 * PrintTemplateDatasModel
 * 模板数据实体
 * @param areas 区域，默认 "master"
 * @param customTemplateCode 自定义模板编码 ""
 * @param individualDataBean 模板提交数据类,数据内容差异。
 * @param templateCode 模板code ""
 * @param templateVersion 模板版本号 ""
 **/

data class PrintTemplateDatasModel<T>(
    @SerializedName("areas") val areas: String? = "master",
    @SerializedName("customTemplateCode") val customTemplateCode: String? = "",
    @SerializedName("individualDataBean") val individualDataBean: T? = null,
    @SerializedName("templateCode") val templateCode: String? = "",
    @SerializedName("templateVersion") val templateVersion: String? = ""
) : IModel
