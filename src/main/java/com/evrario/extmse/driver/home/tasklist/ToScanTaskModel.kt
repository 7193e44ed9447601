/*
 * Holds one scan task as Gson reads it from JSON: route line, distance, counts, start and end
 * stations, sub-orders with their boxes, and signatures. Every field is nullable, so a key missing
 * from the JSON leaves null. The nested StationModel and SubOrderModel are the element types of
 * those fields, and the outer equals and hashCode call into theirs through field and list
 * comparison. Value equality covers every stored field at each level. SubOrderModel also works out
 * which order code to use when the customer code is blank.
 */
package com.evrario.extmse.driver.home.tasklist

import com.google.gson.annotations.SerializedName
import com.evrario.extmse.driver.model.BoxModel
import com.evrario.extmse.driver.model.SignatureData

class ToScanTaskModel(
    @SerializedName("line_id")
    val lineId: String? = null,
    @SerializedName("distance")
    val distance: String? = null,
    @SerializedName("sort_count")
    val sortCount: Int? = null,
    @SerializedName("start_station")
    val startStation: StationModel? = null,
    @SerializedName("end_station")
    val endStation: StationModel? = null,
    @SerializedName("suborders")
    val suborders: List<SubOrderModel>? = null,
    @SerializedName("remaining_num")
    val remainingNum: Int? = null,
    @SerializedName("signature_list")
    val signatureList : List<SignatureData>? = null
) {
    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        // The sub-order list is printed under the label subOrderList, not the property name
        // suborders, which matters when searching logs.
        return "ToScanTaskModel(lineId=$lineId, distance=$distance, sortCount=$sortCount, " +
                "startStation=$startStation, endStation=$endStation, subOrderList=$suborders,"+
                " remainingNum=$remainingNum, signatureList=$signatureList)"
    }

    /**
     * Returns a hash code value for the object.
     */
    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value gives 0 for null, so the explicit ?: 0 on
        // signatureList has the same effect as the plain calls. With every field null, each step
        // is 31 * 0 + 0 and the result is 0.
        var result = lineId.hashCode()
        result = 31 * result + distance.hashCode()
        result = 31 * result + sortCount.hashCode()
        result = 31 * result + startStation.hashCode()
        result = 31 * result + endStation.hashCode()
        result = 31 * result + suborders.hashCode()
        result = 31 * result + remainingNum.hashCode()
        result = 31 * result + (signatureList?.hashCode() ?: 0)
        return result
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToScanTaskModel) return false

        if (lineId != other.lineId) return false
        if (distance != other.distance) return false
        if (sortCount != other.sortCount) return false
        if (startStation != other.startStation) return false
        if (endStation != other.endStation) return false
        // List equality checks size and then each element in order through SubOrderModel.equals.
        // The same sub-orders in a different order compare unequal.
        if (suborders != other.suborders) return false
        if (remainingNum != other.remainingNum) return false
        if (signatureList != other.signatureList) return false
        return true
    }

    /**
     * Mutable station record. Because equals and hashCode read these var fields, changing one
     * after the object is stored in a hash set or used as a map key leaves it under its old hash.
     */
    class StationModel {
        @SerializedName("station_id")
        var stationId: String? = null
        @SerializedName("station_name")
        var stationName: String? = null
        @SerializedName("station_address")
        var stationAddress: String? = null
        @SerializedName("is_selected")
        var selected: Boolean? = null

        /**
         * These three fields have no SerializedName, so Gson matches them by their field names.
         * They still count in equals and hashCode, so two stations with the same server fields but
         * a different sectionName compare unequal.
         */
        var sectionName: String? = null
        var pinyin: String? = null
        var firstInSection: Boolean? = null

        /**
         * Returns a string representation of the object.
         */
        override fun toString(): String {
            // The labels here are isSelected and isFirstInSection, not the property names selected
            // and firstInSection.
            return "StationModel(stationId=$stationId, stationName=$stationName, stationAddress=$stationAddress, isSelected=" +
                "$selected, sectionName=$sectionName, pinyin=$pinyin, isFirstInSection=$firstInSection)"
        }

        /**
         * Returns a hash code value for the object.
         */
        override fun hashCode(): Int {
            var result = stationId.hashCode()
            result = 31 * result + stationName.hashCode()
            result = 31 * result + stationAddress.hashCode()
            result = 31 * result + selected.hashCode()
            result = 31 * result + sectionName.hashCode()
            result = 31 * result + pinyin.hashCode()
            result = 31 * result + firstInSection.hashCode()
            return result
        }

        /**
         * Indicates whether some other object is "equal to" this one.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StationModel) return false

            if (stationId != other.stationId) return false
            if (stationName != other.stationName) return false
            if (stationAddress != other.stationAddress) return false
            if (selected != other.selected) return false
            if (sectionName != other.sectionName) return false
            if (pinyin != other.pinyin) return false
            if (firstInSection != other.firstInSection) return false

            return true
        }
    }

    class SubOrderModel {
        @SerializedName("order_id")
        var orderId: String? = null

        @SerializedName("sub_order_id")
        var subOrderId: String? = null

        @SerializedName("customer_order_code")
        var customerOrderCode: String? = null

        @SerializedName("eta")
        var eta: String? = null

        @SerializedName("boxes")
        var boxList: List<BoxModel>? = null

        /**
         * Falls back to orderId when customerOrderCode is null or "". For example, customer code
         * "" with orderId "A1" gives "A1", and customer code "C9" gives "C9". A code of " " is not
         * empty, so it is returned as is. If both fields are null, the result is null.
         */
        val effectiveOrderCode: String?
            get() = when {
                customerOrderCode.isNullOrEmpty() -> orderId
                else -> customerOrderCode
            }

        /**
         * Returns a string representation of the object.
         */
        override fun toString(): String {
            return "SubOrderModel(orderId=$orderId, subOrderId=$subOrderId, customerOrderCode=$customerOrderCode, eta=$eta, boxList=$boxList)"
        }

        /**
         * Returns a hash code value for the object.
         */
        override fun hashCode(): Int {
            // effectiveOrderCode is computed from other fields, so it is left out of the hash and
            // of equals; the five stored fields decide both.
            var result = orderId.hashCode()
            result = 31 * result + subOrderId.hashCode()
            result = 31 * result + customerOrderCode.hashCode()
            result = 31 * result + eta.hashCode()
            result = 31 * result + boxList.hashCode()
            return result
        }

        /**
         * Indicates whether some other object is "equal to" this one.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SubOrderModel) return false

            if (orderId != other.orderId) return false
            if (subOrderId != other.subOrderId) return false
            if (customerOrderCode != other.customerOrderCode) return false
            if (eta != other.eta) return false
            if (boxList != other.boxList) return false

            return true
        }
    }
}
