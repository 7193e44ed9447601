/*
 * A swipeable card that shows one box's waybill, box code, equipment codes, a cargo summary and a
 * packed or unpacked state, all drawn from an assigned ViewModel. Assigning viewModel redraws the
 * card, and the packed state comes from hasPackaged, whose required fields depend on the product
 * code. Taps on the package label, the package area or the delete label are passed straight to the
 * callbacks in the current ViewModel.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.resources.ResourceUtils
import com.evrario.extmse.driver.collectsendtask.collection.detail.cargocard.hasIncompleteCargo
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo.ProductCodeEnum
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.util.format2Show
import com.evrario.extmse.driver.util.sumByDoubleBigDecimal
import app.extensions.gone
import app.extensions.visible
import app.extensions.wrapImageView
import com.evrario.lib.nxdesignx.widget.nxslideoptionview.NXSlideOptionView

class CargoCardView constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attributeSet, defStyleAttr) {
    /**
     * boxInfo can be changed in place, but that does not redraw the card; only assigning a new
     * viewModel calls updateView.
     */
    data class ViewModel(
        val waybillType: WayBillNoType,
        var boxInfo: Box?,
        val canDelete: Boolean,
        val productCodeEnum: ProductCodeEnum?,
        val onPackageClickCallback: () -> Unit,
        val onDeleteClickCallback: () -> Unit
    )

    var viewModel: ViewModel? = null
        set(value) {
            // The view is rebuilt on every assignment, even when the same object is assigned
            // again.
            field = value
            updateView()
        }

    init {
        // The layout must be inflated before any findViewById calls, both here and in updateView,
        // or they return null.
        inflate(context, R.layout.view_cargo_card, this)
        setBackgroundResource(R.drawable.bg_white_radius_5)

        // The package label and the package area both call the same callback, and taps do nothing
        // while viewModel is null.
        findViewById<TextView>(ViewIds.packageTv).setOnClickListener(this::onPackageClick)
        findViewById<View>(ViewIds.packageAreaView).setOnClickListener(this::onPackageAreaClick)
        findViewById<TextView>(ViewIds.deleteTv).setOnClickListener(this::onDeleteClick)
    }

    private fun onPackageClick(view: View) {
        viewModel?.onPackageClickCallback?.invoke()
    }

    private fun onPackageAreaClick(view: View) {
        viewModel?.onPackageClickCallback?.invoke()
    }

    private fun onDeleteClick(view: View) {
        viewModel?.onDeleteClickCallback?.invoke()
    }

    // Which box fields must be filled in before the box counts as packed depends on the product
    private val hasPackaged: Boolean
        get() {
            // Without a box, and for a null or unlisted product code, the card always shows as not
            // packed.
            val box = viewModel?.boxInfo ?: return false
            return when (viewModel?.productCodeEnum) {
                // For these products, all five box fields must be non-empty. A null cargoInfo
                // counts as having no incomplete cargo, so it does not block the packed state.
                ProductCodeEnum.JingWenZhuanDi, ProductCodeEnum.JingWenTeKuai, ProductCodeEnum.AnXinDi -> {
                    (
                        !(box.customerBoxCode.isNullOrEmpty()
                                || box.boxTemperatureCode.isNullOrEmpty()
                                || box.boxTypeName.isNullOrEmpty()
                                || box.isReturnBox.isNullOrEmpty()
                                || box.equipCode.isNullOrEmpty())) && !(box.cargoInfo?.let {
                        it.hasIncompleteCargo()
                    } ?: false)
                }
                // Only equipCode is required here, with the same null-cargo handling as above.
                ProductCodeEnum.JingWenDingDa, ProductCodeEnum.JingWenDingHang -> {
                    (!(box.equipCode.isNullOrEmpty()
                            )) && !(box.cargoInfo?.let {
                        it.hasIncompleteCargo()
                    } ?: false)
                }
                // Unlike the branches above, a null cargoInfo means not packed.
                ProductCodeEnum.JingWenZhengChe -> {
                    box.cargoInfo?.let {
                        !it.hasIncompleteCargo()
                    } ?: false
                }
                else -> false
            }
        }

    private fun updateView() {
        val parentSlView = findViewById<NXSlideOptionView>(ViewIds.parentSlView)
        // Sliding is updated before the early return. With a null box, the text fields keep
        // whatever they showed before.
        parentSlView.canSlide = viewModel?.canDelete == true
        val box = viewModel?.boxInfo ?: return

        findViewById<TextView>(ViewIds.waybillNoDescTv).text = "${viewModel?.waybillType?.n}号："
        findViewById<TextView>(ViewIds.waybillNoTv).text = box.sfWaybillNo
        findViewById<TextView>(ViewIds.boxNoTv).text = box.customerBoxCode
        // joinToString uses ", " by default, so ["A","B"] becomes "A, B".
        findViewById<TextView>(ViewIds.thermometerTv).text = box.equipCode?.joinToString()

        if (hasPackaged) {
            findViewById<TextView>(ViewIds.packageTv).text = ResourceUtils.getString(R.string.already_packed)
            findViewById<TextView>(ViewIds.packageTv).setTextColor(getColor2(R.color.color_999999))
        } else {
            findViewById<TextView>(ViewIds.packageTv).text = ResourceUtils.getString(R.string.goto_pack)
            findViewById<TextView>(ViewIds.packageTv).setTextColor(getColor2(R.color.color_0091FF))
        }

        val descr = StringBuilder()
        // A 12-character name becomes its first 10 characters plus "...".
        var firstCargoName = box.cargoInfo?.firstOrNull()?.name ?: ""
        if (firstCargoName.length > 10) {
            firstCargoName = firstCargoName.substring(0, 10) + "..."
        }
        descr.append(firstCargoName)

        // Only named cargo items are counted: three items with one name add no ellipsis, and two
        // named items add one.
        descr.append(if ((box.cargoInfo?.count {!it.name.isNullOrEmpty()} ?: 0) <= 1) {
            ""
        } else {
            "..."
        })

        // The totals follow the name with no separator. A num that does not parse adds 0.0.
        descr.append("${(box.cargoInfo?.let { cargos -> cargos.sumByDoubleBigDecimal { it.num?.toDoubleOrNull() ?: 0.0 } } ?: 0.0).format2Show()}" +
                "片/${(box.cargoInfo?.let { cargos -> cargos.sumByDoubleBigDecimal { it.realVolume } } ?: 0.0).format2Show()}m³" +
                "/${(box.cargoInfo?.let { cargos -> cargos.sumByDoubleBigDecimal { it.realWeight } } ?: 0.0).format2Show()}kg")

        // An empty or null cargo list blanks the summary, so the built text is thrown away.
        findViewById<TextView>(ViewIds.cargoTv).text = if (box.cargoInfo.isNullOrEmpty()) {
            ""
        } else {
            descr
        }

        // "1" marks a return box
        if (box.isReturnBox == "1") {
            findViewById<ImageView>(ViewIds.goodsTypeIv).wrapImageView().visible()
        } else {
            // Any other value, including null, hides the icon.
            findViewById<ImageView>(ViewIds.goodsTypeIv).wrapImageView().gone()
        }
    }
}
