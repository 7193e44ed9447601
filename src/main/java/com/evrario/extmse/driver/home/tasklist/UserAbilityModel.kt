/*
 * Holds the user's feature flags, which Gson reads as strings, and turns four of them into
 * booleans by checking for the exact value "1". All seven strings are private and take part in
 * toString, equals and hashCode. Any other value, including null, "0" or "true", reads as false.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName

class UserAbilityModel(
    // 是否多司机
    @SerializedName("is_multi_driver")
    private val isMultiDriver: String? = null,
    // 是否显示tab能力
    @SerializedName("is_scan_handover_tab")
    private val isScanHandoverTab: String? = null,
    @SerializedName("is_received")
    private val isReceived: String? = null,
    @SerializedName("is_dispatch")
    private val isDispatch: String? = null,
    @SerializedName("no_task_load_seal")
    private val noTaskLoadClose: String? = null,
    // 取消邮件
    @SerializedName("cancel_mail")
    private val cancelMail: String? = null,
    // 搜索任务
    @SerializedName("search_task")
    private val searchTask: String? = null
) {

    fun isNoTaskLoadClose(): Boolean {
        // Reads the no_task_load_seal key, whose JSON name differs from the property name. Only
        // the exact string "1" returns true; "true", " 1" or null all return false.
        return noTaskLoadClose == "1"
    }

    // 是否有搜索任务权限
    fun isSearchTask(): Boolean {
        return searchTask == "1"
    }

    // 是否多司机
    fun isMultiDriver(): Boolean {
        // Inside this body, isMultiDriver without parentheses is the private property, so the
        // property and this function can share a name. Callers reach the function with
        // isMultiDriver().
        return isMultiDriver == "1"
    }

    // 是否显示tab能力
    fun isScanHandoverTab(): Boolean {
        return isScanHandoverTab == "1"
    }

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        return "UserAbilityModel(isMultiDriver=$isMultiDriver, isScanHandoverTab=$isScanHandoverTab, " +
            "isReceived=$isReceived, isDispatch=$isDispatch, noTaskLoadClose=$noTaskLoadClose, " +
            "cancelMail=$cancelMail, searchTask=$searchTask)"
    }

    /**
     * Returns a hash code value for the object.
     */
    override fun hashCode(): Int {
        // A null string hashes to 0 through Kotlin's nullable hashCode, so a model built with no
        // arguments hashes to 0.
        var result = isMultiDriver.hashCode()
        result = 31 * result + isScanHandoverTab.hashCode()
        result = 31 * result + isReceived.hashCode()
        result = 31 * result + isDispatch.hashCode()
        result = 31 * result + noTaskLoadClose.hashCode()
        result = 31 * result + cancelMail.hashCode()
        result = 31 * result + searchTask.hashCode()
        return result
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserAbilityModel) return false

        // Equality compares the raw strings, not the boolean results. A flag of "0" on one model
        // and null on the other both read as false, yet the two models compare unequal.
        if (isMultiDriver != other.isMultiDriver) return false
        if (isScanHandoverTab != other.isScanHandoverTab) return false
        if (isReceived != other.isReceived) return false
        if (isDispatch != other.isDispatch) return false
        if (noTaskLoadClose != other.noTaskLoadClose) return false
        if (cancelMail != other.cancelMail) return false
        if (searchTask != other.searchTask) return false

        return true
    }
}
