/*
 * Renders one box of a collection waybill as a card showing the waybill number, box code, bound
 * thermometers, a package-status label, a one-line cargo summary and a return-box icon. Assigning
 * viewModel redraws the card from it. The click listeners set at construction read whichever model
 * is current, so later assignments change their callbacks without rewiring. Whether the box counts
 * as packaged depends on the product code and on hasIncompleteCargo from the completion-check
 * file.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard

import app.extensions.gone
import app.extensions.visible
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.wrapImageView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.util.format2Show
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_cargo_card.view.*

class CargoCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // The setter redraws on every assignment. Changing boxInfo on the same model (it is a var)
    // shows nothing until viewModel is assigned again.
    var viewModel: CargoCardViewModel? = null
        set(viewModel) {
            field = viewModel
            refreshView()
        }

    // Inflation must come first, because the synthetic view references below resolve against the
    // inflated children. A click before any model is set still calls the tracker, but it invokes
    // no callback.
    init {
        inflate(context, R.layout.view_cargo_card, this)
        setBackgroundResource(R.drawable.bg_white_radius_5)
        packageTv.setOnClickListener {
            viewModel?.onPackageClickCallback?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        packageAreaView.setOnClickListener {
            viewModel?.onPackageClickCallback?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        deleteTv.setOnClickListener {
            viewModel?.onDeleteClickCallback?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // A null box or product code gives false, and so does any product not listed. The first two
    // branches accept a null cargo list, but JingWenZhengChe and AnXinDi require a non-null one.
    // An empty list passes in every branch, since any() on an empty list is false.
    private val hasPackaged: Boolean
        get() {
            val boxInfo = this.viewModel?.boxInfo ?: return false
            val productCodeEnum = this.viewModel?.productCodeEnum ?: return false
            val cargos = boxInfo.cargoInfo
            return when (productCodeEnum) {
                ProductInfo.ProductCodeEnum.JingWenZhuanDi, ProductInfo.ProductCodeEnum.JingWenTeKuai ->
                    //静温专递，静温特快要求温控箱信息，托寄物，绑定温控箱，绑定温度计
                    !boxInfo.customerBoxCode.isNullOrEmpty() //温控箱编码
                            && !boxInfo.boxTemperatureCode.isNullOrEmpty() //温区代码
                            && !boxInfo.boxTypeName.isNullOrEmpty() //温控箱型号
                            && !boxInfo.isReturnBox.isNullOrEmpty() // 退货箱标识
                            && !boxInfo.equipCode.isNullOrEmpty() // 绑定温度计
                            && (cargos == null || !cargos.hasIncompleteCargo()) // 托寄物信息
                //静温定达要求托寄物，绑定温度计
                ProductInfo.ProductCodeEnum.JingWenDingDa, ProductInfo.ProductCodeEnum.JingWenDingHang -> {
                    //静温定航要求托寄物，绑定温度计
                    !boxInfo.equipCode.isNullOrEmpty() // 绑定温度计
                            && (cargos == null || !cargos.hasIncompleteCargo()) // 托寄物信息
                }
                ProductInfo.ProductCodeEnum.JingWenZhengChe, ProductInfo.ProductCodeEnum.AnXinDi -> // 整车，安心递只要求托寄物
                    (cargos != null && !cargos.hasIncompleteCargo())
                else -> false
            }
        }

    // Sliding is enabled only when canDelete is true, so a null model disables it. Everything else
    // is written only when boxInfo is non-null. A model with a null boxInfo therefore leaves the
    // previous box's texts and icon on screen.
    private fun refreshView() {
        parentSlView.canSlide = viewModel?.canDelete == true
        viewModel?.boxInfo?.let { boxInfo ->
            waybillNoDescTv.text = "${viewModel?.waybillType?.n}号："
            waybillNoTv.text = boxInfo.sfWaybillNo
            boxNoTv.text = boxInfo.customerBoxCode
            // Joins the thermometer codes with the default ", " separator. A null equipCode sets
            // null text, which the TextView shows as empty.
            thermometerTv.text = boxInfo.equipCode?.joinToString()
            packageTv.run {
                if (hasPackaged) {
                    text = "已打包"
                    setTextColor(getColor2(R.color.color_999999))
                } else {
                    text = "去打包"
                    setTextColor(getColor2(R.color.color_0091FF))
                }
            }
            // A null or empty cargo list yields an empty summary. The name shown always comes from
            // the first cargo. The "..." suffix is added when more than one entry has a name,
            // counted over the whole list. The totals are summed over every entry, whether it has
            // a name or not.
            cargoTv.text = boxInfo.cargoInfo?.takeIf { it.isNotEmpty() }?.let { cargos ->
                StringBuilder().apply {
                    // The limit counts UTF-16 chars. A 12-char name shows its first 10 plus "...",
                    // while a name of exactly 10 is shown whole.
                    val topCargoNameLeft = (if ((cargos.firstOrNull()?.name?.length
                            ?: 0) > 10
                    ) {
                        //名称最多显示10个字，超出部分以...显示
                        "${cargos.firstOrNull()?.name?.substring(0, 10)}..."
                    } else {
                        cargos.firstOrNull()?.name ?: ""
                    })
                    val topCargoNameRight = if (cargos.count { !it.name.isNullOrEmpty() } > 1) {
                        // 当有多于1条托寄物信息有名称，在名称后拼接"..."，如"西瓜...3片/0.02m³/0.2kg"
                        "..."
                    } else {
                        // 托寄物信息若只有一条名称，直接拼接"数量/体积/重量"，如"西瓜3片/0.02m³/0.2kg"
                        ""
                    }
                    append(topCargoNameLeft).append(topCargoNameRight)
                    // num is text, so a null or non-numeric value adds 0.0. For example, nums "1",
                    // "abc" and null give a total of 1.0 before format2Show.
                    append(
                        (
                            // 拼接托寄所有数量总和，卡片信息中多个托寄物的数量相加，如1+1+1，则显示为3
                            cargos.sumByDoubleBigDecimal { it.num?.toDoubleOrNull() ?: 0.0 }
                        ).format2Show()
                    ).append("片/")
                    append(
                        (
                            // 拼接托寄所有体积总和
                            cargos.sumByDoubleBigDecimal { it.realVolume }
                        ).format2Show()
                    ).append("m³/")
                    append(
                        (
                            // 拼接托寄所有重量总和
                            cargos.sumByDoubleBigDecimal { it.realWeight }
                        ).format2Show()
                    ).append("kg")
                }
            } ?: ""
            //退货箱是1，如果是退货箱，则展示退货标识
            if (boxInfo.isReturnBox == "1") {
                // Any isReturnBox value other than "1", including null, takes the gone branch.
                goodsTypeIv.wrapImageView().visible()
            } else {
                goodsTypeIv.wrapImageView().gone()
            }
        }

    }

    // Holds the data one card renders plus the two click callbacks. Only boxInfo can be replaced
    // in place, and doing so does not redraw the card.
    data class CargoCardViewModel(
        val waybillType: WayBillNoType,
        var boxInfo: Box?,
        val canDelete: Boolean,
        val productCodeEnum: ProductInfo.ProductCodeEnum?,
        val onPackageClickCallback: () -> Unit,
        val onDeleteClickCallback: () -> Unit,
        )
}
