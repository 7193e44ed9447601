/*
 * Tracks the boxes of one loading or return task through a two-stage scan. checkNewcode classifies
 * a typed or scanned code against the list, scanOneCode marks the chosen item as temporary, and
 * confirmScannedCode or cancel then promotes or clears every temporary mark. The list is a new
 * ArrayList but holds the same item objects passed in, so flag changes show through any other
 * reference to those items. Counts, SKU sums and the grouped payloads are all derived on demand
 * from isLocalScan, while dropCompleteCodes removes confirmed items for good.
 */
package com.evrario.extmse.driver.model

import java.io.Serializable

/**
 * 装车处理集合
 * 组装到车
 * 返单登记
 */
class BoxCodeSet(totalBoxList: ArrayList<BoxCodeTaskItemModel>) {
    class BoxCodeTaskItemModel(
        val order_id: String? = null,
        val customer_order_code: String? = null,
        val sub_order_id: String? = null,
        val box_id: String? = null,
        val customer_box_code: String? = null,
        val scan_code: String? = null,
        val box_status: String? = null,
        val is_parent: String? = null,
        var weight: String? = null,
        val sku_count: Int? = null,
        val content: String? = null,
        val sku_info: List<SkuInfo>? = null,
        val turn_over_box: String? = null //是否是周转箱 1-是
    ) : Serializable {
        var isLocalScan: Boolean = false //当前箱码是否已经 组装到车
        var isTempScannedFlag: Boolean = false //扫描缓存标志位 扫描某码 ->  暂存标志位 -> 点击 确定 扫描 -> isScanned
        var waybillID: String = ""

        /**
         * Hashes only sub_order_id and scan_code (a null field hashes to 0), a subset of the
         * fields equals compares, so equal items always share a hash.
         */
        override fun hashCode(): Int {
            var result = 31 + sub_order_id.hashCode()
            result = 31 * result + scan_code.hashCode()
            return result
        }

        /**
         * Equality ignores box_id, the customer codes and both scan flags, so two boxes with the
         * same order, sub order and scan code count as the same item in collection operations such
         * as removeAll.
         */
        override fun equals(other: Any?): Boolean {
            return run {
                if (other == null) return@run false
                if (other !is BoxCodeTaskItemModel) return@run false
                (this.order_id == other.order_id) && (this.sub_order_id == other.sub_order_id) && (this.scan_code == other.scan_code)
            }
        }

        fun checkIsParent(): Boolean {
            return is_parent == "1"
        }

        fun checkCodeEquals(code:String?):Boolean{
            // A code matches on either the system scan code or the customer's own box code, which
            // is why one code can hit several items in checkNewcode.
            return scan_code == code || customer_box_code == code
        }

        /**
         * Prefers the customer's order code; an empty or null customer_order_code such as "" falls
         * back to order_id.
         */
        val defaultOrderValue: String? get() =
            if (customer_order_code.isNullOrEmpty()) order_id else customer_order_code

        val defaultBoxValue: String? get() =
            if (customer_box_code.isNullOrEmpty()) scan_code else customer_box_code
    }

    //库中所有的箱码信息集合
    private val needScanAndCommitList =
        ArrayList<BoxCodeTaskItemModel>().apply { addAll(totalBoxList) }

    //所有需要扫描的条目数量
    fun getTotalNeedScanAndCommitCount(): Int =
        needScanAndCommitList.size

    //已经组装到车上的 数量
    fun getLocalAlreadyScannedCount(): Int =
        needScanAndCommitList.count { it.isLocalScan }

    /**
     * 获取本地已扫描集合
     */
    fun getScannedItems(): List<BoxCodeTaskItemModel> {
        // Sorting by the negated parent flag puts parents (false) before children (true); the sort
        // is stable, so list order is kept within each group.
        return needScanAndCommitList.filter { it.isLocalScan }
            .sortedBy { !it.checkIsParent() }
    }

    //已经组装到车上,并且运单标记为 支持周转箱返还的 数量
    fun getLocalAlreadyScannedAndSupportRecoveryCount(): Int =
        needScanAndCommitList.count { it.isLocalScan && it.turn_over_box == "1" }

    //限行返单 所有条目的 sku 数量之和
    fun getNeedScannedBoxSkuCount(): Int = needScanAndCommitList.sumBy { (it.sku_count ?: 0) }

    //限行返单 已经扫描了的条目的 sku 数量之和
    fun getScannedBoxSkuCount(): Int = needScanAndCommitList.filter { it.isLocalScan }
        .sumBy { (it.sku_count ?: 0) }

    //限行返单 已经扫描了的订单和子单集合
    fun getScannedCodes(): MutableList<DeliverBox> =
        needScanAndCommitList.filter { it.isLocalScan }.groupBy { it.sub_order_id }
            .map {
                // One entry per sub order, for example scanned boxes A1 and A2 under sub order S
                // give DeliverBox("S", [A1, A2]); a null sub order or scan code becomes "".
                DeliverBox(
                    it.key ?: "",
                    it.value.map { bcd -> bcd.scan_code ?: "" }.toMutableList())
            }
            .toMutableList()

    //外单返单 已经扫描了的订单和子单集合
    fun getScannedExternalCodes(): MutableList<DeliverOrder> =
        needScanAndCommitList.filter { it.isLocalScan }.map {
            // One entry per scanned box, carrying its possibly null weight.
            DeliverOrder(
                it.scan_code ?: "",
                it.weight
            )
        }.toMutableList()


    //返回当前集合中所有 未扫描的 需要组装到车辆上的objs
    fun getUnScannedCodes(): List<BoxCodeTaskItemModel> =
        needScanAndCommitList.filter { !it.isLocalScan }

    //返回未回单的
    fun dropCompleteCodes():List<BoxCodeTaskItemModel> {
        // Removal uses the item equals above, then the live backing list itself is returned, not a
        // copy.
        val completeCodes = needScanAndCommitList.filter { it.isLocalScan }
        needScanAndCommitList.removeAll(completeCodes)
        return needScanAndCommitList
    }

    //临时 数量
    fun getTempScannedCount(): Int =
        needScanAndCommitList.count { it.isTempScannedFlag }


    /**
     * waybillID defaults to "", so items never assigned a waybill only match an empty id.
     */
    fun getScannedBoxItems(waybillId: String) = needScanAndCommitList.filter { it.isLocalScan && it.waybillID == waybillId }

    fun getUnScannedBoxItems(waybillId: String) = needScanAndCommitList.filter { !it.isLocalScan && it.waybillID == waybillId }

    //获取rv展示的所有数据
    fun getAllDisplayItems(): ArrayList<BoxCodeTaskItemModel> =
        needScanAndCommitList

    fun scanOneCode(boxCodeItem: BoxCodeTaskItemModel) {
        boxCodeItem.let { bcItem ->
            needScanAndCommitList.firstOrNull {
                it.box_id == bcItem.box_id &&
                it.scan_code == bcItem.scan_code &&
                it.order_id == bcItem.order_id &&
                it.sub_order_id == bcItem.sub_order_id
            }?.run {
                isTempScannedFlag = true
            }
        }
    }

    //所有的箱码 全部变成确定扫描的状态
    fun scanConfirmAllCode() {
        // Confirms every item, whether or not it was temporarily scanned.
        needScanAndCommitList.forEach { it.isTempScannedFlag = false;it.isLocalScan = true }
    }

    /**
     * 取消扫描 临时状态的重置
     */
    fun cancel() {
        needScanAndCommitList.forEach {
            if (it.isTempScannedFlag) {
                it.isTempScannedFlag = false
            }
        }
    }

    /**
     * 确定扫描了，需要组装到车上的东西
     */
    fun confirmScannedCode() {
        // Collects the temporary items first so the flags are changed after the search, not during
        // it.
        val scannedList =
            needScanAndCommitList.filter { it.isTempScannedFlag }
        scannedList.forEach {
            it.isLocalScan = true
            it.isTempScannedFlag = false
        }
    }

    /**
     * 返回扫描箱码 是否重复的
     */
    fun checkNewcode(code: String?, checkResult: (CheckBoxCodeResult) -> Unit) {

        // Null and "" both report Empty before any lookup.
        if (code.isNullOrEmpty()) {
            checkResult(CheckBoxCodeResult.Empty)
            return
        }

        //获取可能是重复的箱码
        val duplicatedCodes =
            needScanAndCommitList.filter {
                it.checkCodeEquals(code)
            }
        when {
            // No item carries this code under either field.
            duplicatedCodes.isEmpty() -> checkResult(CheckBoxCodeResult.Invalid)
            //非重复的
            duplicatedCodes.size == 1 -> {
                val firstDuplicatedCode = duplicatedCodes[0]
                // An item already confirmed or only pending confirmation both count as a repeat
                // scan.
                if (firstDuplicatedCode.isLocalScan || firstDuplicatedCode.isTempScannedFlag) {
                    checkResult(CheckBoxCodeResult.Dumplicated)
                } else {
                    checkResult(
                        CheckBoxCodeResult.Success(
                            firstDuplicatedCode
                        )
                    )
                }
            }
            duplicatedCodes.size > 1 -> {
                // If at least one match is still unscanned, all matches, including scanned ones,
                // go back so the caller can choose; otherwise every match is taken.
                if (duplicatedCodes.firstOrNull { !it.isLocalScan && !it.isTempScannedFlag } != null) {
                    checkResult(CheckBoxCodeResult.MultiTarget(ArrayList(duplicatedCodes)))
                } else {
                    checkResult(CheckBoxCodeResult.Dumplicated)
                }
            }
        }
    }
}
