/*
 * Fills a receiver-side print preview, inflated into this LinearLayout, from a PrintOrderModel in
 * a single bind call. bind uses the size and last entry of mailNo to decide which waybill numbers
 * appear and how they are labelled: parent, sub order or sign-back receipt. It renders a barcode
 * from the number shown in the top row and formats the print count and print time. It maps the
 * printIcon flag string and abFlag onto a flag image and up to three icon slots, and encodes the
 * QR content after normalizeQrCode rewrites it.
 */
package com.evrario.extmse.driver.print.order

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.baidu.tts.loopj.AsyncHttpClient
import com.google.gson.Gson
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.util.BarcodeUtil
import com.evrario.extmse.driver.util.formatMillis
import com.evrario.extmse.driver.util.parseMillis
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.scan.encode.QrConfig
import kotlinx.android.synthetic.main.view_order_print_receiver_preview.view.*
import app.resources.ResourceUtils

class OrderPrintReceiverView(context: Context) : LinearLayout(context) {
    init {
        // Inflating in init attaches the layout to this view, so the synthetic view references
        // used in bind resolve only after construction.
        inflate(context, R.layout.view_order_print_receiver_preview, this)
    }

    /**
     * 新版二维码格式 MMM={} 转 {}，解析为二维码模型后重新序列化
     * @param originQrCode String? 原始二维码
     * @return String 新格式二维码
     */
    private fun normalizeQrCode(originQrCode: String?): String {
        // substringAfter returns the whole string when "MMM=" is absent, so both the prefixed and
        // plain JSON forms reach Gson.
        val originQrCodeTemp = originQrCode?.substringAfter("MMM=")
        AsyncHttpClient.log.e("PrintOrderReceiverView", "originQrCode is $originQrCodeTemp")
        val newQrCodeObject = Gson().fromJson(originQrCodeTemp, QRCodeModel::class.java)
        AsyncHttpClient.log.e("PrintOrderReceiverView", "newQrCodeObject k5 is ${newQrCodeObject?.k5}")
        // Gson keeps only the fields QRCodeModel declares, so the round trip returns JSON limited
        // to the model's fields.
        return Gson().toJson(newQrCodeObject)
    }

    /**
     * True for null, empty and one-element lists; for example null gives 0 <= 1 and ["P1","C1"]
     * gives false.
     */
    private fun hasSingleItem(mailNo: ArrayList<String>?) = (mailNo?.size ?: 0) <= 1

    @SuppressLint("SetTextI18n")
    fun bind(printOrderData: PrintOrderModel, orderIndex: Int, totalOrderNoCount: Int, signBackWaybillNo: String) {
        destTeamCodeTv.text = printOrderData.destTeamCode ?: ""
        proCodeTv.text = printOrderData.proCode ?: ""

        employeeIdTv.text = printOrderData.empNo ?: ""
        sysSourceTv.text = printOrderData.sourceSystem ?: ""

        // printTimes holds earlier prints, so the label shows the next one; "2" displays 3, while
        // "0", empty or non-numeric values display 1.
        val printTimes = printOrderData.printTimes?.let { if (it.isNotEmpty() && it.toString() != "0") it.toString().toIntOrNull() ?: 0 else 0 } ?: 0
        printCountTv.text = "${ResourceUtils.getString(R.string.print_start_prefix)}${printTimes + 1}${ResourceUtils.getString(R.string.print_times_suffix)}"
        // A single number fills only the top row; INVISIBLE keeps the child row's space in the
        // layout.
        if (hasSingleItem(printOrderData.mailNo)) {
            //单号
            childOrderNoTv.visibility = View.INVISIBLE
            childNoTv.visibility = View.INVISIBLE

            motherOrderNoTv.text = ResourceUtils.getString(R.string.parent_order_id)
            motherNoTv.text = printOrderData.mailNo?.let {
                it.firstOrNull() ?: ""
            } ?: ""

        } else {
            // Elvis binds tighter than ==, so this compares the last number, or "", with
            // signBackWaybillNo; for ["P1","R1"] and "R1" the result is true.
            val isSignBack = printOrderData.mailNo?.lastOrNull() ?: "" == signBackWaybillNo
            //签单返还
            if (isSignBack) {
                childOrderNoTv.visibility = View.VISIBLE
                childNoTv.visibility = View.VISIBLE

                motherOrderNoTv.text = ResourceUtils.getString(R.string.print_waybill_order_receipt)
                childOrderNoTv.text = ResourceUtils.getString(R.string.parent_order_id)
                motherNoTv.text = printOrderData.mailNo?.let {
                    it.firstOrNull() ?: ""
                } ?: ""

                childNoTv.text = printOrderData.mailNo?.let {
                    it.firstOrNull() ?: ""
                } ?: ""
                // This later assignment leaves the top row showing the last entry, the sign-back
                // number, under the receipt label, while the lower row shows the first entry as
                // parent.
                motherNoTv.text = printOrderData.mailNo?.lastOrNull() ?: ""
            }
            //子单
            else {
                // Sub-order case: for ["P1","C2"] the top row shows C2 as sub order and the lower
                // row shows P1 as parent.
                childOrderNoTv.visibility = View.VISIBLE
                childNoTv.visibility = View.VISIBLE

                motherOrderNoTv.text = ResourceUtils.getString(R.string.sub_order_number)
                motherNoTv.text = printOrderData.mailNo?.lastOrNull() ?: ""
                childNoTv.text = printOrderData.mailNo?.let {
                    it.firstOrNull() ?: ""
                } ?: ""
                childOrderNoTv.text = ResourceUtils.getString(R.string.parent_order_id)
            }
        }

        // orderIndex is zero-based, so index 0 of 3 shows "1/3".
        orderNoCountTv.text = "${(orderIndex + 1)}/$totalOrderNoCount"
        // Encodes the same number as motherNoTv's usual source: the first entry for single lists
        // and the last entry otherwise, at 270 by 52 dp converted to pixels.
        val barcodeBitmap = BarcodeUtil.createBarcodeBitmap(context, printOrderData.let {
            when {
                hasSingleItem(it.mailNo) -> it.mailNo?.firstOrNull() ?: ""
                else -> it.mailNo?.lastOrNull() ?: ""
            }
        } ?: "", dp2pxApp(270F), dp2pxApp(52F), false)
        barCodeIv.setImageBitmap(barcodeBitmap)

        // Reparses the server timestamp pattern into month, day, hour and minute before prefixing
        // the label.
        printTimeTv.text =
            printOrderData.printTime.let { formatMillis("MM月dd日 HH:mm", parseMillis("yyyy-MM-dd HH:mm:ss", it ?: "")) }
                .let { "${ResourceUtils.getString(R.string.print_time)} $it" }

        receiverNameTv.text = printOrderData.addresseeName ?: ""
        receiverPhoneTv.text = printOrderData.addresseePhone ?: ""
        receiverAddressTv.text = printOrderData.addresseeAddress ?: ""
        receiverCompanyTv.text = printOrderData.addresseeCompany ?: ""
        priceTv.text = printOrderData.payMethod ?: ""
        // Values longer than six characters keep their first six, followed by a line break and an
        // ellipsis.
        expressType.text = printOrderData.expressType?.let { if (it.length > 6) "${it.substring(0, 6)}\n...   " else it }?.toString() ?: ""

        // destRouteLabel wins unless it is null or empty, in which case destCityCode is shown.
        destRouteTv.text =
            if (printOrderData.destRouteLabel != "" && printOrderData.destRouteLabel != null) printOrderData.destRouteLabel else printOrderData.destCityCode ?: ""
        // Resource id 0 clears the COD icon.
        if (printOrderData.codValue != "" && printOrderData.codValue != null) codIv.setImageResource(R.drawable.icon_cod) else codIv.setImageResource(0)

        val printIcons = ArrayList<Int>()
        // Positional flags: each "1" in the first six characters adds, in order, weight, crab,
        // fresh, smash, medicine or logo icons, so "10100000" yields weight then fresh. Strings
        // shorter than eight characters add no icons.
        if (printOrderData.printIcon != null && printOrderData.printIcon!!.length >= 8) {
            if (printOrderData.printIcon!!.substring(0, 1) == "1") {
                printIcons.add(R.drawable.icon_weight)
            }
            if (printOrderData.printIcon!!.substring(1, 2) == "1") {
                printIcons.add(R.drawable.icon_crab)
            }
            if (printOrderData.printIcon!!.substring(2, 3) == "1") {
                printIcons.add(R.drawable.icon_fresh)
            }
            if (printOrderData.printIcon!!.substring(3, 4) == "1") {
                printIcons.add(R.drawable.icon_smash)
            }
            if (printOrderData.printIcon!!.substring(4, 5) == "1") {
                printIcons.add(R.drawable.icon_medicine)
            }
            if (printOrderData.printIcon!!.substring(5, 6) == "1") {
                printIcons.add(R.drawable.icon_logo_z)
            }
        }
        // When any abFlag is set, the first slot is hidden and only the first two icons are
        // placed, in slots two and three.
        if (!printOrderData.abFlag.isNullOrEmpty()) {
            firstPrintIconIv?.visibility = GONE
            if (printIcons.size == 1) {
                secondPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.first()))
            } else if (printIcons.size >= 2) {
                secondPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.first()))
                thirdPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.get(1)))
            }
        }
        // A, B and E select flag images. Empty or null hides the flag and places up to three icons
        // from slot one. Any other value clears the flag image, and its icons come only from the
        // block above.
        when (printOrderData.abFlag) {
            "B" -> {
                abFlagIv.setImageResource(R.drawable.icon_b_flag)
            }
            "A" -> {
                abFlagIv.setImageResource(R.drawable.icon_a_flag)
            }
            "E" -> {
                abFlagIv.setImageResource(R.drawable.icon_e_flag)
            }

            "", null -> {
                abFlagIv.visibility = GONE
                when {
                    printIcons.size == 1 -> firstPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.first()))
                    printIcons.size == 2 -> {
                        firstPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.first()))
                        secondPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.get(1)))
                    }
                    printIcons.size > 2 -> {
                        firstPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.first()))
                        secondPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.get(1)))
                        thirdPrintIconIv?.setImageDrawable(ResourceUtils.getDrawable(printIcons.get(2)))
                    }
                }
            }
            else -> {
                abFlagIv.setImageResource(0)
            }
        }
        codingMappingTv.text = if (printOrderData.codingMapping != "" && printOrderData.codingMapping != null) printOrderData.codingMapping else ""
        codingMappingOutTv.text =
            if (printOrderData.codingMappingOut != "" && printOrderData.codingMappingOut != null) printOrderData.codingMappingOut else ""

        // The QR image is set only for a non-empty QRCode; otherwise qRCodeIv keeps whatever image
        // it already has.
        printOrderData.QRCode?.let {
            if (it != "") qRCodeIv.setImageBitmap(QrConfig.Builder(context).apply { setContent(normalizeQrCode(it)) }.build().encode())
        }
    }
}
