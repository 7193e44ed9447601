/*
 * Holds one print order's shipping, recipient, sender, charge and extra fields as a Kotlin data
 * class, which Gson fills from JSON by the key in each @SerializedName and can write back under
 * the same keys. Every property is nullable and defaults to null, so a key missing from the JSON
 * leaves its property null rather than failing. Because every constructor parameter has a default,
 * Kotlin also generates a no-argument constructor. Numeric-looking values such as weight, fee
 * weight, amount, volume, insured value and print times stay as strings, so any arithmetic or
 * formatting must parse them and handle null or malformed text. Only mailNo and addServiceFlag are
 * lists of strings; mailNo is noted as holding all the waybill numbers.
 */
package com.evrario.extmse.driver.print.order

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys come from the annotations, not the property names, and they mix naming styles:
 * "cust_id" is snake_case, "destCityCode" is camelCase, and "mailno" and "QRCode" follow neither.
 * A property can therefore be renamed without changing the JSON it reads or writes, but editing an
 * annotation string changes the wire key. Equality, hashCode, copy and toString all cover every
 * field listed here.
 */
data class PrintOrderModel(
    @SerializedName("cust_id")
    val custId: String? = null, // 客户标识

    // 员工和配送信息
    @SerializedName("emp_no")
    val empNo: String? = null,
    @SerializedName("temperature")
    val temperature: String? = null,
    @SerializedName("volume")
    val volume: String? = null, // 体积
    @SerializedName("order_create_time")
    val orderCreateTime: String? = null,
    @SerializedName("express_type")
    val expressType: String? = null,
    @SerializedName("delivery_type")
    val deliveryType: String? = null, // 运输方式
    @SerializedName("line_id")
    val lineId: String? = null,
    @SerializedName("order_id")
    val orderId: String? = null, // 订单号
    @SerializedName("source_system")
    val sourceSystem: String? = null, // 来源系统
    @SerializedName("print_time")
    val printTime: String? = null,
    @SerializedName("mailno")
    val mailNo: ArrayList<String>? = null, // 包含所有的单号
    @SerializedName("returnTrackingNo")
    val returnTrackingNo: String? = null, // 回单单号
    @SerializedName("proCode")
    val proCode: String? = null,
    @SerializedName("destRouteLabel")
    val destRouteLabel: String? = null, // 路由标签
    @SerializedName("destCityCode")
    val destCityCode: String? = null,
    @SerializedName("destTeamCode")
    val destTeamCode: String? = null,

    // 收件人信息
    @SerializedName("addressee_name")
    val addresseeName: String? = null, // 姓名
    @SerializedName("addressee_phone")
    val addresseePhone: String? = null, // 手机号
    @SerializedName("addressee_address")
    val addresseeAddress: String? = null, // 地址
    @SerializedName("addressee_company")
    val addresseeCompany: String? = null, // 公司名称
    @SerializedName("pay_method")
    val payMethod: String? = null,
    @SerializedName("codingMapping")
    val codingMapping: String? = null,
    @SerializedName("QRCode")
    val QRCode: String? = null, // 二维码内容
    @SerializedName("abFlag")
    val abFlag: String? = null,
    @SerializedName("codingMappingOut")
    val codingMappingOut: String? = null,

    // 寄件人信息
    @SerializedName("sender_name")
    val senderName: String? = null, // 寄件人姓名
    @SerializedName("sender_phone")
    val senderPhone: String? = null, // 寄件人联系方式
    @SerializedName("sender_address")
    val senderAddress: String? = null, // 寄件人地址
    @SerializedName("sender_company")
    val senderCompany: String? = null,

    // 金额相关
    @SerializedName("depositum")
    val depositum: String? = null,
    @SerializedName("weight")
    val weight: String? = null, // 重量
    @SerializedName("fee_weight")
    val feeWeight: String? = null, // 计费重量
    @SerializedName("amount")
    val amount: String? = null, // 金额
    @SerializedName("customer_pay_method")
    val customerPayMethod: String? = null, // 付款方式

    // 扩展字段
    @SerializedName("remark")
    val remark: String? = null, // 备注
    @SerializedName("agreement_customer")
    val agreementCustomer: String? = null,
    @SerializedName("extra_info")
    val extraInfo: String? = null, // 额外信息
    @SerializedName("printIcon")
    val printIcon: String? = null, // 打印标识
    @SerializedName("cod_value")
    val codValue: String? = null, // 代收货款金额
    @SerializedName("insure_value")
    val insureValue: String? = null, // 保价金额
    @SerializedName("add_service_flag")
    val addServiceFlag: ArrayList<String>? = null, // 增值服务
    @SerializedName("print_times")
    val printTimes: String? = null
)
