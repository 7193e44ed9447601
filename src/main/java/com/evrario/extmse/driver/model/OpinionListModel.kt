/*
 * Holds one feedback entry parsed by Gson from snake_case JSON keys: creation time, handling
 * details, type, content, image links and a status description. Every field defaults to null, so a
 * missing key leaves that field null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * createTime is a Long but dealTime is a String, so the two times come in different JSON forms.
 */
data class OpinionListModel(

    /**
     * 创建时间
     */
    @SerializedName("create_time")
    val createTime: Long? = null,
    @SerializedName("deal_time")
    val dealTime: String? = null,
    /**
     * 处理人
     */
    @SerializedName("deal_name")
    val dealName: String? = null,
    @SerializedName("deal_result")
    val dealResult: String? = null,
    @SerializedName("type")
    val type: String? = null,

    /**
     * 问题内容
     */
    @SerializedName("content")
    val content: String? = null,
    /**
     * 图片链接列表
     */
    @SerializedName("img_list")
    val imgList: ArrayList<String>? = null,

    //意见单状态
    @SerializedName("opinion_status_desc")
    val opinionStatusDesc: String? = null,
)
