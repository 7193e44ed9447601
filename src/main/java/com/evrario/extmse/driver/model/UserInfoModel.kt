/*
 * Driver profile read from JSON by Gson, with each snake_case key mapped to a nullable field so a
 * missing key stays null. Two computed flags build on these fields. isCourier checks driverType.
 * needCollectSendTab then adds an isWaybillTask check, so both flags are false whenever the fields
 * they read are null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class UserInfoModel(
    @SerializedName("driver_type")
    val driverType: String?,
    @SerializedName("driver_name")
    val driverName: String?,
    @SerializedName("emp_no")
    val empNo: String?,
    @SerializedName("driver_phone")
    val driverPhone: String?,
    @SerializedName("driver_img")
    val driverImage: String?,
    @SerializedName("pass_uid")
    val passUid: String?,
    @SerializedName("create_time")
    val createTime: String?,
    @SerializedName("operate_instruction_url")
    val guideUrl: String?,
    @SerializedName("load_requirements")
    val loadRequirements: ArrayList<String>?,
    @SerializedName("is_interiorly")
    val isInteriorly: String?,                //  内部车辆
    @SerializedName("supplier_info")
    val supplierInfo: ArrayList<SupplierModel>?,
    /**
     * 快递司机是否有运单
     */
    @SerializedName("is_waybill_task")
    val isWaybillTask: String?,
    /**
     *  无激光检测枪关区List
     */
    @SerializedName("no_laser_bargun_list")
    val noLaserBargunList: List<String>?,
    /**
     *  通知邮箱List
     */
    @SerializedName("contact_email_list")
    val contactEmailList: ArrayList<String>?
) {
    /** "1" when the driver may take orders paid on delivery or in cash (CollectCreateFragment). */
    @SerializedName("can_scatter")
    val can_scatter: String? = null

    /**
     * driverType 为 "2" 时返回 true
     */
    val isCourier: Boolean get() {
        // Kotlin == on String? is null-safe and exact, so a null driverType gives false, and so do
        // "02" or " 2".
        return driverType == "2"
    }

    /**
     *  返回true则可以展示[待揽收]标签，否则隐藏
     */
    val needCollectSendTab: Boolean
        get() = isCourier && isWaybillTask == "1"
}
