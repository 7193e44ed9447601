/*
 * Holds the product settings of an order as read by Gson from JSON: the current choices for pay
 * method, temperature and value-added services are stored as codes, next to option lists of
 * code/message pairs. The helper methods and properties turn those codes into display text by
 * finding matching options. temperatureRequire feeds createTemperaturePickerList, which marks the
 * current choice.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.model.TemperaturePickerModel

data class ProductInfo(
    @SerializedName("cur_pay_method")
    val curPayMethod: String?,
    @SerializedName("pay_method_list")
    val payMethodList: ArrayList<PayMethodType>?,
    @SerializedName("product_type")
    val productType: String?,
    @SerializedName("cur_temperature")
    val curTemperature: String?,
    @SerializedName("temperature_list")
    val temperatureList: ArrayList<TemperatureType>?,
    @SerializedName("cur_value_added_service")
    val curValueAddedService: ArrayList<String>?,
    @SerializedName("value_added_service_list")
    val valueAddedServiceList: ArrayList<ValueAddedServiceType>?,
    @SerializedName("must_bind_thermometer")
    val mustBindThermometer: String?,
    @SerializedName("temperature_gauge")
    val temperatureGauge: ArrayList<String>,
    @SerializedName("must_bind_temperature_box")
    val mustBindTemperatureBox: String?,
    @SerializedName("temperature_box")
    val temperatureBox: ArrayList<String>,
    @SerializedName("not_edit_end_address")
    val notEditEndAddress: String?,
    @SerializedName("product_code")
    val productCode: ProductCodeEnum? = null
) {
    /**
     * A row is selected when its message equals temperatureRequire, so selection is matched by
     * display text, not code. For example, if curTemperature is "2" and the option with code "2"
     * has message "cold", every row whose message is "cold" is selected. A null list gives an
     * empty result.
     */
    fun createTemperaturePickerList(): ArrayList<TemperaturePickerModel> {
        val temperaturePickerList = arrayListOf<TemperaturePickerModel>()
        temperatureList?.forEach {
            val isSelected = (temperatureRequire == it.message)
            val model = if (isSelected) {
                TemperaturePickerModel(it.code ?: "", it.message ?: "", true)
            } else {
                TemperaturePickerModel(it.code ?: "", it.message ?: "")
            }
            temperaturePickerList.add(model)
        }
        return temperaturePickerList
    }

    /**
     * Keeps the order of curValueAddedService and takes the first option for each code. Codes with
     * no matching option are dropped.
     */
    fun currentValueServices(): ArrayList<ValueAddedServiceType> {
        val dataList = arrayListOf<ValueAddedServiceType>()
        curValueAddedService?.forEach { code ->
            valueAddedServiceList?.firstOrNull { it.code == code }?.let { dataList.add(it) }
        }
        return dataList
    }

    /**
     * Unlike currentValueServices, this adds the message of every option with a matching code, and
     * a null message adds an empty entry.
     */
    fun getCurrentValueAddedServices(): String {
        val strList = mutableListOf<String>()
        curValueAddedService?.forEach { code ->
            valueAddedServiceList?.forEach {
                if (it.code == code) {
                    strList.add(it.message ?: "")
                }
            }
        }
        // Messages are joined with a full-width comma, and at most 99 of them are written.
        return strList.joinToString("，", "", "", 99, "") { it }
    }

    /**
     * Only the exact string "0" allows editing. A null or any other value forbids it.
     */
    val isCanEditAddress get() = notEditEndAddress == "0"

    /**
     * Returns "" when the list is null, no code matches or the message is null.
     */
    val payMethod: String get() {
        val payMethodType = payMethodList?.firstOrNull { it.code == curPayMethod }
        return payMethodType?.message ?: ""
    }

    val temperatureRequire: String get() {
        val temperatureType = temperatureList?.firstOrNull { it.code == curTemperature } ?: return ""
        return temperatureType.message ?: ""
    }

    /**
     * Gson picks a constant by its SerializedName code, and rawValue repeats that code.
     */
    enum class ProductCodeEnum(val rawValue: String) {
        @SerializedName("SE0024")
        JingWenZhuanDi("SE0024"),

        @SerializedName("SE0125")
        JingWenDingDa("SE0125"),

        @SerializedName("SE0126")
        JingWenDingHang("SE0126"),
        @SerializedName("SE0076")
        JingWenZhengChe("SE0076"),

        @SerializedName("SE0154")
        AnXinDi("SE0154"),
        @SerializedName("SE0156")
        JingWenTeKuai("SE0156")
    }
}
