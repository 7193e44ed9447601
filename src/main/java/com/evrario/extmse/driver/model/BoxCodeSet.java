/*
 * Holds the box items that must be scanned and committed, and moves each one through two scan
 * states: a tentative flag set by scanOneCode, and a confirmed isLocalScan flag set by
 * confirmScannedCode or scanConfirmAllCode. checkNewcode matches an entered code against every
 * item and reports one CheckBoxCodeResult through a callback without changing any flag, so the
 * caller must pass the chosen item to scanOneCode afterwards. cancel clears only the tentative
 * marks, and confirmed items stay confirmed. The getters filter the same shared list by the
 * confirmed flag to count items, sum sku counts or build DeliverBox and DeliverOrder payloads, and
 * dropCompleteCodes removes the confirmed items.
 */
package com.evrario.extmse.driver.model;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.comparisons.ComparisonsKt;
import java.util.Comparator;

/**
 * 规则：
 * 1. 不能重复添加
 * 2、箱子列表里的顺序保持一致
 */
@Metadata
public final class BoxCodeSet {
    /**
     * Holds the caller's own model objects rather than copies, so flag changes made here are
     * visible wherever those objects are also held. List order follows the constructor input.
     */
    private final ArrayList<BoxCodeTaskItemModel> needScanAndCommitList;

    public BoxCodeSet(ArrayList<BoxCodeTaskItemModel> totalBoxList) {
        Intrinsics.checkParameterIsNotNull(totalBoxList, "totalBoxList");
        this.needScanAndCommitList = new ArrayList<>();
        this.needScanAndCommitList.clear();
        // Copies the element references in input order, so later adds or removes on totalBoxList
        // do not reach this set, but the items themselves are shared.
        this.needScanAndCommitList.addAll(totalBoxList);
    }

    /**
     * Resets only the tentative flag, which undoes every scanOneCode since the last confirm and
     * leaves isLocalScan untouched.
     */
    public final void cancel() {
        for (BoxCodeTaskItemModel model : this.needScanAndCommitList) {
            if (model.isTempScannedFlag()) model.setTempScannedFlag(false);
        }
    }

    /**
     * Calls checkResult once for every input. A null or empty code gives Empty, no match gives
     * Invalid, one match gives Success or Dumplicated, and several matches give MultiTarget or
     * Dumplicated. Matching goes through checkCodeEquals, so a code can hit an item by scan_code
     * or by customer_box_code, and one code can hit several items.
     */
    public final void checkNewcode(String code, Function1<? super CheckBoxCodeResult, Unit> checkResult) {
        Intrinsics.checkParameterIsNotNull(checkResult, "checkResult");
        int emptyFlag = (code == null || code.length() == 0) ? 1 : 0;
        CheckBoxCodeResult.Empty empty = CheckBoxCodeResult.Empty.INSTANCE;
        if (emptyFlag != 0) {
            checkResult.invoke(empty);
            return;
        }
        // Already-scanned items are collected too, so a repeated scan is reported as Dumplicated
        // instead of Invalid.
        ArrayList targetList = new ArrayList();
        Iterator<BoxCodeTaskItemModel> it = this.needScanAndCommitList.iterator();
        while (true) {
            if (it.hasNext()) {
                BoxCodeTaskItemModel next = it.next();
                if ((next.checkCodeEquals(code))) targetList.add(next);
            } else {
                if (targetList.isEmpty()) {
                    checkResult.invoke(CheckBoxCodeResult.Invalid.INSTANCE);
                    return;
                } else if (targetList.size() == 1) {
                    BoxCodeTaskItemModel boxCodeTaskItemModel = (BoxCodeTaskItemModel) targetList.get(0);
                    // Both confirmed and tentative items count as taken. For example, scanning the
                    // same code twice before confirmScannedCode gives Success and then
                    // Dumplicated, provided scanOneCode ran in between.
                    if (!boxCodeTaskItemModel.isLocalScan() && !boxCodeTaskItemModel.isTempScannedFlag()) {
                        checkResult.invoke(new CheckBoxCodeResult.Success(boxCodeTaskItemModel));
                        return;
                    } else {
                        checkResult.invoke(CheckBoxCodeResult.Dumplicated.INSTANCE);
                        return;
                    }
                } else if (targetList.size() > 1) {
                    Iterable iterable = targetList;
                    Collection available = new ArrayList();
                    Iterator candidates = iterable.iterator();
                    while (true) {
                        if (candidates.hasNext()) {
                            Object candidate = candidates.next();
                            if ((!((BoxCodeTaskItemModel) candidate).isLocalScan()) && (!((BoxCodeTaskItemModel) candidate).isTempScannedFlag())) {
                                available.add(candidate);
                            }
                        } else {
                            Iterator availableIterator = ((List) available).iterator();
                            // The MultiTarget carries the full targetList, including taken items;
                            // available is used only to decide whether any untaken match exists.
                            checkResult.invoke(availableIterator.hasNext() ? new CheckBoxCodeResult.MultiTarget(targetList) : CheckBoxCodeResult.Dumplicated.INSTANCE);
                            return;
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Collects the tentative items first, then sets each one confirmed and clears its tentative
     * flag. Afterwards getTempScannedCount returns 0 and getLocalAlreadyScannedCount has grown by
     * the same number.
     */
    public final void confirmScannedCode() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (((BoxCodeTaskItemModel) next).isTempScannedFlag()) {
                    arrayList.add(next);
                }
            } else {
                Iterator scannedIterator = ((List) arrayList).iterator();
                while (scannedIterator.hasNext()) {
                    BoxCodeTaskItemModel scanned = (BoxCodeTaskItemModel) scannedIterator.next();
                    scanned.setLocalScan(true);
                    scanned.setTempScannedFlag(false);
                }
                return;
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy, so later calls on this set change what the
     * caller holds. removeAll uses equals, which compares only order_id, sub_order_id and
     * scan_code, so an unconfirmed item equal to a confirmed one on those fields is removed as
     * well.
     */
    public final List<BoxCodeTaskItemModel> dropCompleteCodes() {
        ArrayList<BoxCodeTaskItemModel> arrayList = this.needScanAndCommitList;
        Collection completed = new ArrayList();
        for (BoxCodeTaskItemModel item : arrayList) {
            if (((BoxCodeTaskItemModel) item).isLocalScan()) {
                completed.add(item);
            }
        }
        this.needScanAndCommitList.removeAll((List) completed);
        return this.needScanAndCommitList;
    }

    /**
     * Returns the internal list itself, so changes made to it change this set.
     */
    public final ArrayList<BoxCodeTaskItemModel> getAllDisplayItems() {
        return this.needScanAndCommitList;
    }

    /**
     * Counts confirmed items whose turn_over_box is exactly the string "1"; a null value never
     * counts. Example: five items, three confirmed, two of those with "1", gives 2.
     */
    public final int getLocalAlreadyScannedAndSupportRecoveryCount() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (true) {
            int size;
            if (it.hasNext()) {
                Object next = it.next();
                size = (((BoxCodeTaskItemModel) next).isLocalScan()) && Intrinsics.areEqual((Object) ((BoxCodeTaskItemModel) next).getTurn_over_box(), (Object) "1") ? 1 : 0;
                if (size != 0) {
                    arrayList.add(next);
                }
            } else {
                Iterator scannedIterator = ((List) arrayList).iterator();
                int count = 0;
                while (scannedIterator.hasNext()) {
                    scannedIterator.next();
                    int nextCount = count + 1;
                    count = nextCount;
                }
                return count;
            }
        }
    }

    /**
     * Counts only confirmed items; tentatively scanned ones are not included until
     * confirmScannedCode runs.
     */
    public final int getLocalAlreadyScannedCount() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (((BoxCodeTaskItemModel) next).isLocalScan()) {
                    arrayList.add(next);
                }
            } else {
                Iterator scannedIterator = ((List) arrayList).iterator();
                int count = 0;
                while (scannedIterator.hasNext()) {
                    scannedIterator.next();
                    int nextCount = count + 1;
                    count = nextCount;
                }
                return count;
            }
        }
    }

    /**
     * Sums over every item, whatever its scan state, and treats a null sku_count as 0.
     */
    public final int getNeedScannedBoxSkuCount() {
        int total = 0;
        for (BoxCodeTaskItemModel next : this.needScanAndCommitList) {
            total += next.getSku_count() != null ? next.getSku_count().intValue() : 0;
        }
        return total;
    }

    /**
     * Keeps confirmed items whose waybillID equals the argument. The constructor sets waybillID to
     * an empty string, so an item never given a waybill matches only an empty argument.
     */
    public final List<BoxCodeTaskItemModel> getScannedBoxItems(String waybillId) {
        Intrinsics.checkParameterIsNotNull(waybillId, "waybillId");
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if ((((BoxCodeTaskItemModel) next).isLocalScan()) && Intrinsics.areEqual((Object) ((BoxCodeTaskItemModel) next).getWaybillID(), (Object) waybillId)) {
                arrayList.add(next);
            }
        }
        return (List) arrayList;
    }

    /**
     * Sums sku_count over confirmed items only, with null counted as 0. Example: confirmed counts
     * 3, null and 2 give 5.
     */
    public final int getScannedBoxSkuCount() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if (((BoxCodeTaskItemModel) next).isLocalScan()) {
                arrayList.add(next);
            }
        }
        int total = 0;
        for (BoxCodeTaskItemModel scanned : (List<BoxCodeTaskItemModel>) arrayList) {
            total += scanned.getSku_count() != null ? scanned.getSku_count().intValue() : 0;
        }
        return total;
    }

    /**
     * Groups confirmed items by sub_order_id in order of first appearance, and keeps each group's
     * scan codes in list order. Example: A(sub1, c1), B(sub2, c2), C(sub1, c3) gives
     * DeliverBox(sub1, [c1, c3]) and then DeliverBox(sub2, [c2]).
     */
    public final List<DeliverBox> getScannedCodes() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if (((BoxCodeTaskItemModel) next).isLocalScan()) {
                arrayList.add(next);
            }
        }
        Collection deliverBoxes = new ArrayList();
        // LinkedHashMap keeps insertion order for the output and accepts a null key, so items with
        // a null sub_order_id form one group of their own.
        Map linkedHashMap = new LinkedHashMap();
        Iterator it = ((List) arrayList).iterator();
        while (it.hasNext()) {
            BoxCodeTaskItemModel boxCodeTaskItemModel = (BoxCodeTaskItemModel) it.next();
            String sub_order_id = boxCodeTaskItemModel.getSub_order_id();
            Object group = linkedHashMap.get(sub_order_id);
            if (group == null) {
                group = new ArrayList();
                linkedHashMap.put(sub_order_id, group);
            }
            ((List) group).add(boxCodeTaskItemModel);
        }
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            String subOrderId = (String) entry.getKey();
            Iterable<BoxCodeTaskItemModel> groupItems = (List) entry.getValue();
            // A null group key is sent as an empty string. It then sits beside any group whose
            // sub_order_id really is empty, and the two are not merged.
            if (subOrderId == null) subOrderId = "";
            Collection scanCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(groupItems, 10));
            for (BoxCodeTaskItemModel groupItem : groupItems) {
                String scan_code = groupItem.getScan_code();
                // A null scan code is sent as an empty string, so the list of codes always has one
                // entry per item.
                if (scan_code == null) scan_code = "";
                scanCodes.add(scan_code);
            }
            deliverBoxes.add(new DeliverBox(subOrderId, (List) scanCodes));
        }
        return (List) deliverBoxes;
    }

    /**
     * Builds one DeliverOrder per confirmed item in list order, from its scan code (null becomes
     * an empty string) and its weight as stored.
     */
    public final List<DeliverOrder> getScannedExternalCodes() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if (((BoxCodeTaskItemModel) next).isLocalScan()) {
                arrayList.add(next);
            }
        }
        Iterable<BoxCodeTaskItemModel> scannedItems = (List) arrayList;
        Collection deliverOrders = new ArrayList(CollectionsKt.collectionSizeOrDefault(scannedItems, 10));
        for (BoxCodeTaskItemModel boxCodeTaskItemModel : scannedItems) {
            String scan_code = boxCodeTaskItemModel.getScan_code();
            if (scan_code == null) scan_code = "";
            deliverOrders.add(new DeliverOrder(scan_code, boxCodeTaskItemModel.getWeight()));
        }
        return (List) deliverOrders;
    }

    /**
     * Returns a new list of confirmed items with parent boxes first. The Kotlin sort is stable, so
     * list order is kept within parents and within the others.
     */
    public final List<BoxCodeTaskItemModel> getScannedItems() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if (((BoxCodeTaskItemModel) next).isLocalScan()) {
                arrayList.add(next);
            }
        }
        return CollectionsKt.sortedWith((List) arrayList, new BoxCodeSet$getScannedItems$$inlined$sortedBy$1());
    }

    /**
     * Counts items scanned with scanOneCode since the last confirmScannedCode, scanConfirmAllCode
     * or cancel.
     */
    public final int getTempScannedCount() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        Iterator it = iterable.iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (((BoxCodeTaskItemModel) next).isTempScannedFlag()) {
                    arrayList.add(next);
                }
            } else {
                return ((List) arrayList).size();
            }
        }
    }

    /**
     * Confirmed items stay in this total until dropCompleteCodes removes them.
     */
    public final int getTotalNeedScanAndCommitCount() {
        return this.needScanAndCommitList.size();
    }

    /**
     * The reverse of getScannedBoxItems: it keeps unconfirmed items, tentative ones included,
     * whose waybillID equals the argument.
     */
    public final List<BoxCodeTaskItemModel> getUnScannedBoxItems(String waybillId) {
        Intrinsics.checkParameterIsNotNull(waybillId, "waybillId");
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if ((!((BoxCodeTaskItemModel) next).isLocalScan()) && Intrinsics.areEqual((Object) ((BoxCodeTaskItemModel) next).getWaybillID(), (Object) waybillId)) {
                arrayList.add(next);
            }
        }
        return (List) arrayList;
    }

    /**
     * Items that are only tentatively scanned are still returned here, because only isLocalScan is
     * tested.
     */
    public final List<BoxCodeTaskItemModel> getUnScannedCodes() {
        Iterable iterable = this.needScanAndCommitList;
        Collection arrayList = new ArrayList();
        for (Object next : iterable) {
            if (!((BoxCodeTaskItemModel) next).isLocalScan()) {
                arrayList.add(next);
            }
        }
        return (List) arrayList;
    }

    /**
     * Confirms every item in the list, whether or not it was scanned or matched.
     */
    public final void scanConfirmAllCode() {
        for (BoxCodeTaskItemModel boxCodeTaskItemModel : this.needScanAndCommitList) {
            boxCodeTaskItemModel.setTempScannedFlag(false);
            boxCodeTaskItemModel.setLocalScan(true);
        }
    }

    /**
     * Finds the first list item whose box_id, scan_code, order_id and sub_order_id all equal the
     * argument's, with two nulls counting as equal, and sets the tentative flag on that list item
     * rather than on the argument. Nothing happens if no item matches.
     */
    public final void scanOneCode(BoxCodeTaskItemModel boxCodeItem) {
        Intrinsics.checkParameterIsNotNull(boxCodeItem, "boxCodeItem");
        Iterator<BoxCodeTaskItemModel> it = this.needScanAndCommitList.iterator();
        Object found = null;
        while (true) {
            if (it.hasNext()) {
                BoxCodeTaskItemModel next = it.next();
                if (Intrinsics.areEqual((Object) next.getBox_id(), (Object) boxCodeItem.getBox_id()) && Intrinsics.areEqual((Object) next.getScan_code(), (Object) boxCodeItem.getScan_code()) && Intrinsics.areEqual((Object) next.getOrder_id(), (Object) boxCodeItem.getOrder_id()) && Intrinsics.areEqual((Object) next.getSub_order_id(), (Object) boxCodeItem.getSub_order_id())) {
                    found = next;
                    break;
                }
            } else {
                break;
            }
        }
        BoxCodeTaskItemModel matchedItem = (BoxCodeTaskItemModel) found;
        if (matchedItem != null) {
            matchedItem.setTempScannedFlag(true);
        }
    }

    /**
     * One box row. Its identifying fields are fixed, while the two scan flags, waybillID and
     * weight can change. equals uses order_id, sub_order_id and scan_code; hashCode uses only
     * sub_order_id and scan_code, so equal rows always hash alike.
     */
    @Metadata
    public static final class BoxCodeTaskItemModel implements Serializable {
        private final String box_id;
        private final String box_status;
        private final String content;
        private final String customer_box_code;
        private final String customer_order_code;
        /**
         * Confirmed scan; set by confirmScannedCode or scanConfirmAllCode, and read by every
         * scanned or unscanned filter in BoxCodeSet.
         */
        private boolean isLocalScan;
        /**
         * Tentative scan; set by scanOneCode, and cleared by cancel or by either confirm method.
         */
        private boolean isTempScannedFlag;
        private final String is_parent;
        private final String order_id;
        private final List<SkuInfo> sku_info;
        private final Integer sku_count;
        private final String scan_code;
        private final String sub_order_id;
        private final String turn_over_box;
        private String waybillID;
        private String weight;

        public BoxCodeTaskItemModel() {
            // 8191 has the low 13 bits set, one for each parameter, so every field starts null.
            this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (Integer) null, (String) null, (List) null, (String) null, 8191, (DefaultConstructorMarker) null);
        }

        public BoxCodeTaskItemModel(String order_id, String customer_order_code, String sub_order_id, String box_id, String customer_box_code, String scan_code, String box_status, String is_parent, String weight, Integer sku_count, String content, List<SkuInfo> sku_info, String turn_over_box) {
            this.order_id = order_id;
            this.customer_order_code = customer_order_code;
            this.sub_order_id = sub_order_id;
            this.box_id = box_id;
            this.customer_box_code = customer_box_code;
            this.scan_code = scan_code;
            this.box_status = box_status;
            this.is_parent = is_parent;
            this.weight = weight;
            this.sku_count = sku_count;
            this.content = content;
            this.sku_info = sku_info;
            this.turn_over_box = turn_over_box;
            // waybillID is not a parameter and starts as an empty string; setWaybillID is the only
            // way to change it.
            this.waybillID = "";
        }

        /**
         * Bit n of mask, from bit 0 for order_id up to bit 12 for turn_over_box, replaces that
         * argument with null. For example, mask 33 (1 + 32) nulls order_id and scan_code.
         */
        public BoxCodeTaskItemModel(String order_id, String customer_order_code, String sub_order_id, String box_id, String customer_box_code, String scan_code, String box_status, String is_parent, String weight, Integer sku_count, String content, List list, String turn_over_box, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : order_id, (mask & 2) != 0 ? null : customer_order_code, (mask & 4) != 0 ? null : sub_order_id, (mask & 8) != 0 ? null : box_id, (mask & 16) != 0 ? null : customer_box_code, (mask & 32) != 0 ? null : scan_code, (mask & 64) != 0 ? null : box_status, (mask & 128) != 0 ? null : is_parent, (mask & 256) != 0 ? null : weight, (mask & 512) != 0 ? null : sku_count, (mask & 1024) != 0 ? null : content, (mask & 2048) != 0 ? null : list, (mask & 4096) != 0 ? null : turn_over_box);
        }

        /**
         * True when code equals either scan_code or customer_box_code. A null code would match any
         * item with either field null, which is why checkNewcode rejects empty input before
         * calling this.
         */
        public final boolean checkCodeEquals(String code) {
            return Intrinsics.areEqual((Object) this.scan_code, (Object) code) || Intrinsics.areEqual((Object) this.customer_box_code, (Object) code);
        }

        /**
         * True only when is_parent is exactly the string "1"; null or any other value counts as
         * not a parent.
         */
        public final boolean checkIsParent() {
            return Intrinsics.areEqual((Object) this.is_parent, (Object) "1");
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) return false;
            if (!(other instanceof BoxCodeTaskItemModel)) return false;
            // box_id, customer_box_code and the flags are ignored, so two rows that differ only in
            // box_id are equal. This affects removeAll in dropCompleteCodes.
            return !Intrinsics.areEqual((Object) this.order_id, (Object) ((BoxCodeTaskItemModel) other).order_id) ? false : !Intrinsics.areEqual((Object) this.sub_order_id, (Object) ((BoxCodeTaskItemModel) other).sub_order_id) ? false : !Intrinsics.areEqual((Object) this.scan_code, (Object) ((BoxCodeTaskItemModel) other).scan_code) ? false : true;
        }

        public final String getBox_id() {
            return this.box_id;
        }

        public final String getBox_status() {
            return this.box_status;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getCustomer_box_code() {
            return this.customer_box_code;
        }

        public final String getCustomer_order_code() {
            return this.customer_order_code;
        }

        /**
         * Returns customer_box_code unless it is null or empty, in which case it returns
         * scan_code, which may itself be null.
         */
        public final String getDefaultBoxValue() {
            String value = this.customer_box_code;
            int notEmpty = 1;
            if (value == null || value.length() == 0) {
                notEmpty = 0;
            }
            // notEmpty ^ 1 is 1 exactly when customer_box_code is null or empty.
            if ((notEmpty ^ 1) != 0) {
                value = this.scan_code;
            }
            return value;
        }

        /**
         * Same fallback rule as getDefaultBoxValue: customer_order_code, or order_id when that is
         * null or empty.
         */
        public final String getDefaultOrderValue() {
            String value = this.customer_order_code;
            int notEmpty = 1;
            if (value == null || value.length() == 0) {
                notEmpty = 0;
            }
            if ((notEmpty ^ 1) != 0) {
                value = this.order_id;
            }
            return value;
        }

        public final String getOrder_id() {
            return this.order_id;
        }

        public final String getScan_code() {
            return this.scan_code;
        }

        public final Integer getSku_count() {
            return this.sku_count;
        }

        public final List<SkuInfo> getSku_info() {
            return this.sku_info;
        }

        public final String getSub_order_id() {
            return this.sub_order_id;
        }

        public final String getTurn_over_box() {
            return this.turn_over_box;
        }

        public final String getWaybillID() {
            return this.waybillID;
        }

        public final String getWeight() {
            return this.weight;
        }

        @Override
        public int hashCode() {
            // Example: with both fields null the result is (0 + 31) * 31 + 0 = 961.
            return (((this.sub_order_id != null ? this.sub_order_id.hashCode() : 0) + 31) * 31) + (this.scan_code != null ? this.scan_code.hashCode() : 0);
        }

        public final boolean isLocalScan() {
            return this.isLocalScan;
        }

        public final boolean isTempScannedFlag() {
            return this.isTempScannedFlag;
        }

        public final String is_parent() {
            return this.is_parent;
        }

        public final void setLocalScan(boolean isLocalScan) {
            this.isLocalScan = isLocalScan;
        }

        public final void setTempScannedFlag(boolean isTempScannedFlag) {
            this.isTempScannedFlag = isTempScannedFlag;
        }

        /**
         * Rejects null with an exception from checkParameterIsNotNull.
         */
        public final void setWaybillID(String waybillID) {
            Intrinsics.checkParameterIsNotNull(waybillID, "<set-?>");
            this.waybillID = waybillID;
        }

        public final void setWeight(String weight) {
            this.weight = weight;
        }
    }

    /*
     * Comparator used by getScannedItems that places boxes whose checkIsParent is true ahead of all
     * the others.
     */
    /**
     * Orders parent boxes before the other boxes.
     */
    @Metadata
    public static final class BoxCodeSet$getScannedItems$$inlined$sortedBy$1 implements Comparator<BoxCodeSet.BoxCodeTaskItemModel> {
        @Override
        public final int compare(BoxCodeSet.BoxCodeTaskItemModel first, BoxCodeSet.BoxCodeTaskItemModel second) {
            // false sorts before true, so negating the parent check puts parents first; two parents or
            // two non-parents compare as 0.
            return ComparisonsKt.compareValues(!first.checkIsParent(), !second.checkIsParent());
        }
    }
}
