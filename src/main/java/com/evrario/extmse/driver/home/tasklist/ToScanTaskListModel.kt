package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these by the JSON keys below. Any key missing from the response leaves its field
 * null, so callers must null-check all three.
 */
class ToScanTaskListModel(
    @SerializedName("statistic_count")
    val statistic: TaskStatisticModel? = null,
    @SerializedName("wait_scan_task_statistic_count")
    val waitScanStatisticCount: TaskCounts? = null,
    @SerializedName("list")
    val list: List<ToScanTaskModel>? = null
) {
    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        return "ToScanTaskListModel(statistic=$statistic, waitScanStatisticCount=$waitScanStatisticCount, list=$list)"
    }

    /**
     * Returns a hash code value for the object.
     */
    override fun hashCode(): Int {
        // Kotlin's hashCode() on a nullable receiver returns 0 for null, so absent fields hash
        // without throwing.
        var result = statistic.hashCode()
        result = 31 * result + waitScanStatisticCount.hashCode()
        result = 31 * result + list.hashCode()
        return result
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToScanTaskListModel) return false

        if (statistic != other.statistic) return false
        if (waitScanStatisticCount != other.waitScanStatisticCount) return false
        if (list != other.list) return false

        return true
    }
}
