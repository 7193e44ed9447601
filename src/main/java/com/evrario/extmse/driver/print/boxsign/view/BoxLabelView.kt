/*
 * Fills a box-label print preview for one box. The constructor inflates the layout into this view,
 * and setData then writes the box's order, station, warehouse, barcode and remark values into the
 * child views. setData only sets fields, so it can be called again on the same view to show
 * another box. Fields whose source is null stay empty, except the box barcode image, which keeps
 * its previous bitmap when boxCode is null.
 */
package com.evrario.extmse.driver.print.boxsign.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.OrderTitleShowType
import com.evrario.extmse.driver.model.PrintConfig
import com.evrario.extmse.driver.model.PrintOrderBoxCodeItemModel
import com.evrario.extmse.driver.model.ProjectModel
import com.evrario.extmse.driver.util.BarcodeUtil
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.dp2pxApp
import kotlinx.android.synthetic.main.view_box_label_print_preview.view.*

/**
 * 功能：运单面单
 */
class BoxLabelView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_box_label_print_preview, this)
    }

    // countString is shown as given. A null projectModel clears the project line, and a null
    // printConfig falls back to the system order-title type.
    fun setData(model: PrintOrderBoxCodeItemModel, countString: String,
                projectModel: ProjectModel?,
                printConfig: PrintConfig?) {

        //打印次数
        val printCount = if (!model.printTimes.isNullOrEmpty() && model.printTimes != "0") model.printTimes?.toIntOrNull() ?: 0 else 0
        // Shows the number of the print about to happen, which is stored times plus one. For
        // example, printTimes "2" shows 3, and null, empty, "0" or non-numeric text counts as 0
        // and shows 1.
        printCountTv.text = ResourceUtils.getString(R.string.print_start_prefix) + "${printCount + 1}" + ResourceUtils.getString(R.string.print_times_suffix)
        // 打印时间
        printTimeTv.text = ResourceUtils.getString(R.string.print_time) + " " + formatNow("yyyy MM-dd HH:mm")
        // 业务类型
        appNameTv.text = model.serviceTypeText
        // 公司名称
        companyNameTv.text = model.customerName
        // 项目信息
        projectInfoTv.text = if (projectModel == null) "" else "${projectModel.projectName}/${projectModel.projectCode}"
        // 仓库
        preWarehouseNameTv.text = model.preDcName?:""

        preWarehouseCodeTv.text = model.preDcCode?:""

        // Hides the warehouse row only when both the name and the code are null or empty. One of
        // them present keeps the row visible.
        preWarehouseLl.visibility = if (model.preDcName.isNullOrEmpty() && model.preDcCode.isNullOrEmpty()) View.GONE else View.VISIBLE
        // 网点
        startNameTv.text = model.startStationName + "-" + model.startStationCode
        // 网点地址
        startAddressTv.text = model.startStationAddress

        // Start and end stations both use the same "name-code" format, with the address on its own
        // line.
        endNameTv.text = model.endStationName + "-" + model.endStationCode

        endAddressTv.text = model.endStationAddress
        //订单号
        orderIdTv.text = (printConfig?.orderTitleShowType ?: OrderTitleShowType.system).showName +":" + model.orderId
        //条形码
        boxLabelPrintBarCodeTv.text = model.boxCode
        //箱号
        boxCountTv.text = countString
        // 箱号条形码图片
        model.boxCode?.let {
            // Draws the box code as a 250×35 dp barcode, converted to pixels. When boxCode is null
            // the image view is not touched.
            boxLabelPrintBarCodeImageIv.setImageBitmap(BarcodeUtil.createBarcodeBitmap(context, it, dp2pxApp(250f), dp2pxApp(35f), false))
        }

        //特殊标识
        remarkIconIv.text = model.remark
    }
}
