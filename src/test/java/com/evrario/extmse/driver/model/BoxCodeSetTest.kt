/*
 * Checks BoxCodeSet's scan bookkeeping in plain JVM code, with no Android runtime. checkNewcode
 * reports its verdict through a callback, and the check helper turns that callback into a return
 * value. A code can match a box by its scan code or by its customer box code. Codes taken with
 * scanOneCode stay pending until cancel drops them or confirmScannedCode keeps them. A code shared
 * by several boxes yields every match, and scanConfirmAllCode takes all of them at once.
 */
package com.evrario.extmse.driver.model

import com.evrario.extmse.driver.model.BoxCodeSet.BoxCodeTaskItemModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BoxCodeSetTest {

    /**
     * Relies on checkNewcode calling back before it returns; if it ever answered later, result
     * would still be null and the !! would throw.
     */
    private fun check(set: BoxCodeSet, code: String?): CheckBoxCodeResult {
        var result: CheckBoxCodeResult? = null
        set.checkNewcode(code) { result = it }
        return result!!
    }

    @Test
    fun aScannedCodeIsTakenOnceConfirmedAndASharedCodeOffersEveryMatch() {
        val a = BoxCodeTaskItemModel(order_id = "O1", sub_order_id = "S1", box_id = "B1", scan_code = "A", customer_box_code = "CA")
        val shared1 = BoxCodeTaskItemModel(order_id = "O1", sub_order_id = "S1", box_id = "B2", scan_code = "X")
        val shared2 = BoxCodeTaskItemModel(order_id = "O2", sub_order_id = "S2", box_id = "B3", scan_code = "X")
        val set = BoxCodeSet(arrayListOf(a, shared1, shared2))

        // An empty string is told apart from a code that matches nothing.
        assertTrue(check(set, "") is CheckBoxCodeResult.Empty)
        assertTrue(check(set, "nope") is CheckBoxCodeResult.Invalid)
        // the customer's box code finds the box as well as the scan code
        assertEquals(a, (check(set, "CA") as CheckBoxCodeResult.Success).boxItem)

        // Taking "A" marks it pending, so checking it again reports it as duplicated until cancel
        // undoes the pending scan.
        set.scanOneCode(a)
        assertTrue(check(set, "A") is CheckBoxCodeResult.Dumplicated)
        set.cancel()
        assertTrue(check(set, "A") is CheckBoxCodeResult.Success)
        set.scanOneCode(a)
        // Only a confirmed code counts: after this step the local count is 1 and the scanned list
        // holds "A".
        set.confirmScannedCode()
        assertEquals(1, set.getLocalAlreadyScannedCount())
        // Confirmed codes are grouped by sub-order: box B1 of sub-order S1 gives one DeliverBox
        // for S1 holding ["A"].
        assertEquals(listOf(DeliverBox("S1", mutableListOf("A"))), set.getScannedCodes())

        // "X" is the scan code of B2 and B3, so the result lists both boxes instead of choosing
        // one.
        assertEquals(2, (check(set, "X") as CheckBoxCodeResult.MultiTarget).boxlist.size)
        // Taking every match of "X" makes any later scan of "X" a duplicate.
        set.scanConfirmAllCode()
        assertTrue(check(set, "X") is CheckBoxCodeResult.Dumplicated)
    }
}
