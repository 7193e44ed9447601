/*
 * Lets a driver edit one packed box on a collection waybill: its temperature-zone box, temperature
 * zone, box type, recycle flag, thermometers and a list of cargo rows. create puts the box, as a
 * string, and its lookup lists into the arguments Bundle. onViewCreated then runs initData to read
 * them back into fields, initView to draw the box state and one row per cargo, and initAction to
 * wire the pickers and scanners. Every picker or scan result writes into the shared box and then
 * calls updateDataView to redraw. The back icon, system back and the confirm button all go through
 * saveCargoAndPop, which validates, copies the rows into box.cargoInfo, hands the box to onResult
 * and pops.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import com.evrario.extmse.driver.util.dp2pxApp
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.scan.BindThermometerScanFragment
import com.evrario.extmse.driver.collectsendtask.scan.ProductScanType
import com.evrario.extmse.driver.collectsendtask.scan.ScanCodeInfo
import com.evrario.extmse.driver.collectsendtask.view.DimensionDialogFactory
import com.evrario.extmse.driver.paging.setOnClickListenerEx
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo
import com.evrario.extmse.driver.model.deliveryandcollect.EquipInfoModel
import com.evrario.extmse.driver.model.deliveryandcollect.IsRecyclePickerModel
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo.ProductCodeEnum
import com.evrario.extmse.driver.model.deliveryandcollect.TemperatureType
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import app.extensions.gone
import app.extensions.sf
import app.extensions.visible
import com.evrario.extmse.driver.paging.isHidden
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.picker.dialog.PickerModel
import kotlinx.android.synthetic.main.fragment_cargo_box_pack.*
import app.toast.ToastFacade
import app.ui.presenter.PresenterFactory
import java.math.BigDecimal

class PackCargoFragment : BaseFragment() {

    /**
     * Input filter for the cargo count field: any text whose first character is '0' is wiped, so
     * typing "0" or "05" leaves the field empty and a count can never start with zero.
     */
    class LeadingZeroWatcher(private val et: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Moves the caret to the end of the current text before each edit, so input always
            // appends.
            et.setSelection(s?.length ?: 0)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The length check guards the index access; empty or null text is left alone.
            if ((s?.length ?: 0) > 0) {
                if (s!![0] == '0') {
                    et.setText("")
                }
            }
        }
    }

    /**
     * Input filter for the volume field that keeps at most three decimal places and strips a
     * leading zero before a digit. Each setText here re-enters this watcher, so the corrected text
     * is checked again.
     */
    class ThreeDecimalWatcher(private val et: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            et.setSelection(s?.length ?: 0)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) > 1) {
                // With two or more characters, a leading '0' not followed by '.' is dropped, e.g.
                // "05" becomes "5", while "0.5" is kept.
                if (s!![0] == '0' && s[1] != '.') {
                    et.setText(s.subSequence(1, s.length).toString())
                } else {
                    et.setSelection(s.length)
                }
            } else {
                et.setSelection(s?.length ?: 0)
            }
            if (s.toString().contains(".")) {
                // The digits after the point number length - 1 - index of '.'; for "1.2345" that
                // is 6 - 1 - 1 = 4, above 3, so the text is cut to index + 4 characters, "1.234".
                if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 3) {
                    val truncated = s.toString().subSequence(0, s.toString().indexOf(".") + 4).toString()
                    et.setText(truncated)
                    et.setSelection(truncated.length)
                }
                val startStr = s.toString().trim().substring(0)
                // substring(0) is the whole trimmed text, so this fires only when the field holds
                // just ".", turning it into "0.".
                if (startStr == ".") {
                    val withLeadingZero = "0$s"
                    et.setText(withLeadingZero)
                    et.setSelection(withLeadingZero.length)
                }
            }
        }
    }

    /**
     * Same filter as ThreeDecimalWatcher but with two decimal places; it is used for the weight
     * field.
     */
    class TwoDecimalWatcher(private val et: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            et.setSelection(s?.length ?: 0)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) > 1) {
                if (s!![0] == '0' && s[1] != '.') {
                    et.setText(s.subSequence(1, s.length).toString())
                } else {
                    et.setSelection(s.length)
                }
            } else {
                et.setSelection(s?.length ?: 0)
            }
            if (s.toString().contains(".")) {
                // For "3.456" the digits after the point number 5 - 1 - 1 = 3, above 2, so the
                // text becomes the first index + 3 characters, "3.45".
                if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 2) {
                    val truncated = s.toString().subSequence(0, s.toString().indexOf(".") + 3).toString()
                    et.setText(truncated)
                    et.setSelection(truncated.length)
                }
                val startStr = s.toString().trim().substring(0)
                if (startStr == ".") {
                    val withLeadingZero = "0$s"
                    et.setText(withLeadingZero)
                    et.setSelection(withLeadingZero.length)
                }
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with every input in the arguments Bundle, under the keys initData
         * reads back; the box travels as a string that initData passes to Box.decode. onResult is
         * assigned to the instance directly and is not put into the Bundle.
         */
        fun create(
            taskIdOri: String,
            boxOri: String,
            wayBillTypeOri: WayBillNoType,
            productCodeOri: ProductCodeEnum,
            scannedBoxCodeListOri: ArrayList<String>,
            scannedTemperatureListOri: ArrayList<String>,
            boxTypeNameListOri: ArrayList<String>,
            temperatureListOri: ArrayList<TemperatureType>,
            onResult: (Box?) -> Unit
        ): PackCargoFragment {
            return PackCargoFragment().apply {
                arguments = Bundle().apply {
                    putString("taskIdOri", taskIdOri)
                    putString("boxOri", boxOri)
                    putSerializable("wayBillTypeOri", wayBillTypeOri)
                    putSerializable("productCodeOri", productCodeOri)
                    putStringArrayList("scannedBoxCodeListOri", scannedBoxCodeListOri)
                    putStringArrayList("scannedTemperatureListOri", scannedTemperatureListOri)
                    putStringArrayList("boxTypeNameListOri", boxTypeNameListOri)
                    putSerializable("temperatureListOri", temperatureListOri)
                }
                this.onResult = onResult
            }
        }
    }

    /**
     * Receives the edited box when saveCargoAndPop finishes; only create sets it.
     */
    private var onResult: ((Box?) -> Unit)? = null
    // 原始箱子
    private var box: Box? = null
    // task id
    private var taskId: String = ""
    // 运单类型
    private var wayBillType: WayBillNoType? = null
    // 产品类型
    private var productCode: ProductCodeEnum? = null
    // 已扫描的温区箱
    private var scannedBoxCodes: ArrayList<String>? = null
    // 已扫描的测温仪
    private var scannedTemperatures: ArrayList<String>? = null
    // 温区箱类型
    private var boxTypeNames: ArrayList<String>? = null
    // 温区列表
    private var temperatureList: ArrayList<TemperatureType>? = null

    // 是否可编辑温区箱
    private var boxEditable = false
    // 是否可编辑温区
    private var temperatureEditable = false
    // 是否可编辑箱类型
    private var boxTypeEditable = false
    // 是否可编辑是否循环箱
    private var returnBoxEditable = false
    // 是否可修改测温仪
    private var gaugeEditable = false

    /**
     * Shows the required mark on a cargo field only for JingWenDingDa and JingWenDingHang when the
     * waybill type is not Mother; for every other product, or for a Mother waybill, the mark is
     * gone.
     */
    private fun updateRequiredSign(v: View) {
        if (productCode == ProductCodeEnum.JingWenDingDa || productCode == ProductCodeEnum.JingWenDingHang) {
            if (wayBillType != WayBillNoType.Mother) {
                v.sf().visible()
            } else {
                v.sf().gone()
            }
        } else {
            v.sf().gone()
        }
    }

    /**
     * Redraws the five status rows from the current box and rebinds the temperature box row's
     * click handler; every picker and scan callback calls this after changing box. A row is marked
     * selected when its value is present.
     */
    private fun updateDataView() {
        // 温区箱
        bindTemperatureStateTv.apply {
            if (box?.customerBoxCode.isNullOrEmpty()) {
                text = getString(R.string.not_bind)
            } else {
                // A box holds a single temperature box code, so the bound count shown is always 1.
                text = getString(R.string.have_bind) + "(1)"
            }
            isSelected = box?.customerBoxCode.isNullOrEmpty().not()
        }

        // 温区
        temperatureZoneTv.apply {
            // Shows the stored zone message, or the selection prompt when there is none.
            text = if (box?.boxTemperatureMessage.isNullOrEmpty()) {
                getString(R.string.sel_temp_zone)
            } else {
                box?.boxTemperatureMessage ?: ""
            }
            isSelected = box?.boxTemperatureMessage.isNullOrEmpty().not()
        }

        // 箱类型
        boxTypeTv.apply {
            // The box type counts as chosen only when a temperature box code is also bound;
            // without one the prompt shows even if boxTypeName is set.
            text = if (box?.boxTypeName.isNullOrEmpty().not()) {
                if (box?.customerBoxCode.isNullOrEmpty().not()) {
                    box?.boxTypeName ?: ""
                } else {
                    getString(R.string.sel_box_type)
                }
            } else {
                getString(R.string.sel_box_type)
            }
            isSelected = box?.boxTypeName.isNullOrEmpty().not() && box?.customerBoxCode.isNullOrEmpty().not()
        }

        // 是否循环箱
        isRecycleTv.apply {
            // Yes or no is shown only when both isReturnBox and a bound box code are present, and
            // which one shows follows isRecycleBox rather than the isReturnBox text.
            text = if (box?.isReturnBox.isNullOrEmpty()) {
                getString(R.string.sel_is_recycle)
            } else {
                if (box?.customerBoxCode.isNullOrEmpty()) {
                    getString(R.string.sel_is_recycle)
                } else {
                    if (box?.isRecycleBox == true) getString(R.string.yes) else getString(R.string.no)
                }
            }
            isSelected =  box?.isReturnBox.isNullOrEmpty().not() && box?.customerBoxCode.isNullOrEmpty().not()
        }

        // 测温仪
        bindThermometerStateTv.apply {
            if (box?.equipCode.isNullOrEmpty()) {
                text = getString(R.string.not_bind)
            } else {
                // Shows the number of bound thermometers, e.g. two equip codes read as have_bind
                // followed by "(2)".
                text = getString(R.string.have_bind) + "(${box?.equipCode?.size ?: 0})"
            }
            isSelected = box?.equipCode.isNullOrEmpty().not()
        }

        // 扫描温区箱
        bindTemperatureBoxLl.setOnClickListener {
            if (boxEditable) {
                // The bound box code, if any, is handed to the scanner as its starting list
                // together with its virtual-barcode flag, where "1" means virtual.
                val toList = if (box?.customerBoxCode.isNullOrEmpty().not()) arrayListOf(
                    ScanCodeInfo(
                        box?.customerBoxCode ?: "",
                        box?.isVirtualBarcode == "1"
                    )
                ) else arrayListOf()
                // When the box asks for its temperature code to be cleared, an empty code is
                // passed to the scanner instead of the current one.
                start(
                    BindThermometerScanFragment.newInstance(
                        taskId,
                        if (box?.isNeedClearTemperatureCode == true) "" else box?.boxTemperatureCode
                            ?: "",
                        scannedBoxCodes ?: arrayListOf(),
                        ProductScanType.TemperatureBox,
                        toList
                    ) { result: ArrayList<ScanCodeInfo>, model: EquipInfoModel? ->
                        box?.customerBoxCode = result.firstOrNull()?.code
                        // Only the first scan result is kept; an empty result leaves
                        // customerBoxCode null and the virtual flag "0".
                        box?.isVirtualBarcode = if (result.firstOrNull()?.isVirtual == true) "1" else "0"
                        // 重新扫描后清空温区，温区改为可编辑
                        if (box?.isNeedClearTemperatureCode == true) {
                            box?.boxTemperatureCode = null
                            box?.boxTemperatureMessage = null
                            temperatureEditable = true
                        }
                        // The zone list, box type and recycle flag are replaced from the scanned
                        // equipment model; a null model sets all three to null.
                        temperatureList = model?.temperatureList
                        box?.boxTypeName = model?.boxTypeName
                        box?.isReturnBox = model?.isReturnBox
                        updateDataView()
                    }
                )
            } else {
                // Without edit rights the row only shows the bound code in a read-only dialog with
                // a close button.
                NXDialog.createConfirmBuilder(activity as FragmentActivity).apply {
                    setTitle(getString(R.string.temperature_box_code))
                    setMessage(box?.customerBoxCode ?: "")
                    useConfirmStyle()
                    addButton(DialogButton(getString(R.string.close), DialogButtonType.Normal) {
                        it.dismissAllowingStateLoss()
                    })
                }.build().show()
            }
        }

        // 温区
        temperatureZoneIv.isHidden(temperatureEditable.not())
        // 箱类型
        boxTypeIv.isHidden(boxTypeEditable.not())
        // 是否循环箱
        isRecycleIv.isHidden(returnBoxEditable.not())
    }

    /**
     * Wires every click target. The picker and scanner handlers do nothing unless the matching
     * editable flag from initData is true, except the thermometer row, which falls back to a
     * read-only dialog.
     */
    private fun initAction() {
        // 返回
        backIv.setOnClickListener {
            // The back icon saves and leaves exactly like the confirm button, so a failed check
            // keeps the page open.
            onBackClick(it)
        }
        // 温区
        temperatureZoneLl.setOnClickListenerEx {
            if (temperatureEditable) {
                val temperatures = temperatureList
                // With no zone list, either from the arguments or from the last box scan, the tap
                // does nothing.
                if (!temperatures.isNullOrEmpty()) {
                    temperatures.let {
                        // 温区
                        PresenterFactory.createPresenter<TemperatureType>(mActivity).apply {
                            setTitleOptions(getString(R.string.sel_temp_zone), titleRounded = true)
                            setWheelCount(1)
                            setDataSets(it)
                            setResultCallback { zone: TemperatureType?, _: TemperatureType?, _: TemperatureType?, _: TemperatureType? ->
                                box?.boxTemperatureCode = zone?.code ?: ""
                                box?.boxTemperatureMessage = zone?.message ?: ""
                                temperatureList?.forEach { it.isSelect = box?.boxTemperatureCode == it.code }
                                updateDataView()
                            }
                        }.build().showFragment()
                    }
                }
            }
        }

        // 箱类型
        boxTypeLl.setOnClickListenerEx {
            if (boxTypeEditable) {
                val typeNames = boxTypeNames
                if (!typeNames.isNullOrEmpty()) {
                    typeNames.let {
                        // 箱类型
                        PresenterFactory.createPresenter<PickerModel>(activity!!).apply {
                            // Preselects the item whose text matches the current box type name.
                            setItemsWithSelection(it, box?.boxTypeName ?: "")
                            setTitleOptions(getString(R.string.sel_box_type), titleRounded = true)
                            setResultCallback { boxType: PickerModel?, _: PickerModel?, _: PickerModel?, _: PickerModel? ->
                                box?.boxTypeName = boxType?.showText ?: ""
                                updateDataView()
                            }
                        }.build().showFragment()
                    }
                }
            }
        }

        // 是否循环箱
        isRecycleLl.setOnClickListenerEx {
            if (returnBoxEditable) {
                // 是否循环箱
                PresenterFactory.createPresenter<IsRecyclePickerModel>(mActivity).apply {
                    setTitleOptions(getString(R.string.sel_is_recycle), titleRounded = true)
                    setWheelCount(1)
                    // Two fixed options with ids "1" and "0"; the one matching isRecycleBox is
                    // preselected, and when isRecycleBox is null neither is.
                    setDataSets(
                        listOf(
                            IsRecyclePickerModel("1", getString(R.string.yes), box?.isRecycleBox == true),
                            IsRecyclePickerModel("0", getString(R.string.no), box?.isRecycleBox == false)
                        )
                    )
                    setResultCallback { choice: IsRecyclePickerModel?, _: IsRecyclePickerModel?, _: IsRecyclePickerModel?, _: IsRecyclePickerModel? ->
                        box?.isReturnBox = choice?.id ?: "0"
                        updateDataView()
                    }
                }.build().showFragment()
            }
        }

        // 测温仪
        bindThermometerLl.setOnClickListener {
            if (gaugeEditable) {
                // Opens the scanner in thermometer mode with an empty temperature code, seeded
                // with the current equip codes, each marked non-virtual.
                start(
                    BindThermometerScanFragment.newInstance(
                        taskId,
                        "",
                        scannedTemperatures ?: arrayListOf(),
                        ProductScanType.Thermometer,
                        arrayListOf<ScanCodeInfo>().apply {
                            box?.equipCode?.forEach { add(ScanCodeInfo(it, false)) }
                        }
                    ) { results: ArrayList<ScanCodeInfo>, _: EquipInfoModel? ->
                        val equipCodes = ArrayList<String>().apply { addAll(results.map { result -> result.code }) }
                        // The scan result replaces the whole equip code list, so codes removed in
                        // the scanner are dropped from the box too.
                        box?.equipCode = equipCodes
                        updateDataView()
                    }
                )
            } else {
                // Without edit rights the thermometers are listed in a read-only dialog built from
                // equipCodeMessage.
                NXDialog.createConfirmBuilder(activity as FragmentActivity).apply {
                    setTitle(getString(R.string.thermometer_code))
                    setMessage(box?.equipCodeMessage ?: "")
                    useConfirmStyle()
                    addButton(DialogButton(getString(R.string.close), DialogButtonType.Normal) {
                        it.dismissAllowingStateLoss()
                    })
                }.build().show()
            }
        }

        // 新增一件货物
        addOneCargoTv.setOnClickListener {
            // Appends one blank cargo row.
            onAddCargoClick(it)
        }

        // 确定
        ensureTv.setOnClickListener {
            onEnsureClick(it)
        }
    }

    /**
     * Reads back the Bundle written by create. It must run before initView and initAction, which
     * read these fields; a missing key or a failed cast leaves the field null.
     */
    private fun initData() {
        taskId = arguments?.getString("taskIdOri") ?: ""
        box = Box.decode(arguments?.getString("boxOri"))
        wayBillType = (arguments?.getSerializable("wayBillTypeOri") as? WayBillNoType)
        productCode = (arguments?.getSerializable("productCodeOri") as? ProductCodeEnum)
        scannedBoxCodes = arguments?.getStringArrayList("scannedBoxCodeListOri")
        scannedTemperatures = arguments?.getStringArrayList("scannedTemperatureListOri")
        boxTypeNames = arguments?.getStringArrayList("boxTypeNameListOri")

        @Suppress("UNCHECKED_CAST")
        temperatureList = arguments?.getSerializable("temperatureListOri") as? ArrayList<TemperatureType>
        // Marks the zone matching the box's current code as selected, so the picker opens on it.
        temperatureList?.forEach { it.isSelect = box?.boxTemperatureCode == it.code }

        // Each flag is true only when the box's own flag is exactly true; a null box leaves all
        // five false and the screen read-only.
        boxEditable = box?.boxCanEdit == true
        temperatureEditable = box?.boxTemperatureCanEdit == true
        boxTypeEditable = box?.boxTypeCanEdit == true
        returnBoxEditable = box?.returnBoxCanEdit == true
        gaugeEditable = box?.gaugeCanEdit == true
    }

    /**
     * Draws the title, the status rows and the cargo rows, and decides which required marks show.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        titleTv.text = (wayBillType?.n
            ?: "") + "：" + (box?.sfWaybillNo ?: "")

        updateDataView()

        // A missing or empty cargo list still gets one blank row, so the form always opens with at
        // least one row.
        if (box?.cargoInfo.isNullOrEmpty()) {
            cargoInfoLl.addView(createNewCargoInfo(null))
        } else {
            box?.cargoInfo?.forEach {
                cargoInfoLl.addView(createNewCargoInfo(it))
            }
        }

        // 温区箱必填
        temperatureBoxMustFlagTv.isHidden(
            productCode == ProductCodeEnum.JingWenZhengChe ||
                productCode == ProductCodeEnum.JingWenDingDa ||
                productCode == ProductCodeEnum.JingWenDingHang
        )

        // 测温仪必填
        thermometerMustFlagTv.isHidden(
            if (productCode == ProductCodeEnum.JingWenZhengChe) {
                // The thermometer mark is hidden for JingWenZhengChe, for non-Mother JingWenDingDa
                // and JingWenDingHang waybills, and for a Mother JingWenDingHang box unless
                // isTemperatureControl is true; it shows for every other product and for a Mother
                // JingWenDingDa waybill.
                true
            } else if (productCode == ProductCodeEnum.JingWenDingDa && wayBillType != WayBillNoType.Mother) {
                true
            } else if (productCode == ProductCodeEnum.JingWenDingHang) {
                if (wayBillType == WayBillNoType.Mother) {
                    box?.isTemperatureControl != true
                } else {
                    true
                }
            } else {
                false
            }
        )
    }

    /**
     * Inflates one cargo row, fills it from cargo or leaves it blank when cargo is null, and wires
     * its dimension dialog, input filters and delete button; the caller adds it to cargoInfoLl.
     * The title number is the current row count plus one, taken before the row is added, so with
     * two rows present the new one is titled cargos3. The filters are attached after the fields
     * are filled, so prefilled values are not rewritten by them.
     */
    @SuppressLint("SetTextI18n")
    private fun createNewCargoInfo(cargo: Cargo?): View {
        // index值
        val index = (cargoInfoLl?.childCount
            ?: 0) + 1
        // item布局
        val orderItemView = LayoutInflater.from(context).inflate(R.layout.item_cargo_info_new, null).apply {
            // The view is inflated without a parent, so its layout params are set here: full width
            // with a 10dp top margin.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, dp2pxApp(10f), 0, dp2pxApp(0f))
            }
        }
        // 货物名称
        updateRequiredSign(orderItemView.findViewById<View>(R.id.cargoNameSignTv))
        // 货物数量
        updateRequiredSign(orderItemView.findViewById<View>(R.id.cargoNumSignTv))
        // 货物重量
        updateRequiredSign(orderItemView.findViewById<View>(R.id.cargoWeightSignTv))
        // id
        orderItemView.findViewById<TextView>(R.id.idTv).text = cargo?.id ?: ""
        // 名称
        orderItemView.findViewById<TextView>(R.id.titleTv).text = "${getString(R.string.cargos)}$index"
        // 货物码
        orderItemView.findViewById<EditText>(R.id.cargoCodeEt).setText(cargo?.no ?: "")
        // 货物名称
        orderItemView.findViewById<EditText>(R.id.cargoNameEt).setText(cargo?.name ?: "")
        // 货物数量
        orderItemView.findViewById<EditText>(R.id.cargoCountEt).setText(cargo?.num ?: "")
        // 货物体积
        orderItemView.findViewById<EditText>(R.id.cargoVolumeEt).setText(cargo?.volume ?: "")
        // 货物重量
        orderItemView.findViewById<EditText>(R.id.cargoWeightEt).setText(cargo?.weight ?: "")
        // 体积尺寸
        orderItemView.findViewById<TextView>(R.id.cargoLWHTv).apply {
            // 默认长宽高
            var currentLength: String? = cargo?.length ?: ""
            var currentWidth: String? = cargo?.width ?: ""
            var currentHeight: String? = cargo?.height ?: ""
            // 显示数据
            text = "${currentLength}m * ${currentWidth}m * ${currentHeight}m"
            // The hidden length, width and height views start from the cargo's values, so saving a
            // row without opening the dialog keeps its dimensions.
            orderItemView.findViewById<TextView>(R.id.lengthTv).text = currentLength
            orderItemView.findViewById<TextView>(R.id.widthTv).text = currentWidth
            orderItemView.findViewById<TextView>(R.id.heightTv).text = currentHeight
            // 点击事件
            setOnClickListener {
                // The dialog opens prefilled with this row's last values, because currentLength,
                // currentWidth and currentHeight are captured by the listener and updated by each
                // callback.
                DimensionDialogFactory.createDialog(
                    mActivity,
                    currentLength ?: "",
                    currentWidth ?: "",
                    currentHeight ?: ""
                ) { length, width, height ->
                    // 新的长宽高
                    currentLength = length
                    currentWidth = width
                    currentHeight = height
                    // 体积
                    val volume = (currentLength ?: "0.0").toDouble() * (currentWidth ?: "0.0").toDouble() *
                        (currentHeight ?: "0.0").toDouble()
                    // Volume is length × width × height rounded half-up to three decimals, e.g.
                    // 0.3 × 0.3 × 0.3 is 0.026999999999999996 as a double and becomes 0.027.
                    // Setting it also passes through the volume field's ThreeDecimalWatcher.
                    orderItemView.findViewById<EditText>(R.id.cargoVolumeEt)
                        .setText(BigDecimal(volume).setScale(3, BigDecimal.ROUND_HALF_UP).toDouble().toString())
                    text = "${currentLength}m * ${currentWidth}m * ${currentHeight}m"
                    // These hidden views carry the dimensions that saveCargoAndPop reads back into
                    // Cargo. They start from the cargo and the dialog callback updates them.
                    orderItemView.findViewById<TextView>(R.id.lengthTv).text = currentLength
                    orderItemView.findViewById<TextView>(R.id.widthTv).text = currentWidth
                    orderItemView.findViewById<TextView>(R.id.heightTv).text = currentHeight
                }.build().showIfNotShown()
            }
        }
        // 货物数量
        orderItemView.findViewById<EditText>(R.id.cargoCountEt).addTextChangedListener(LeadingZeroWatcher(orderItemView.findViewById(R.id.cargoCountEt)))
        // 货物体积
        orderItemView.findViewById<EditText>(R.id.cargoVolumeEt).addTextChangedListener(ThreeDecimalWatcher(orderItemView.findViewById(R.id.cargoVolumeEt)))
        // 货物重量
        orderItemView.findViewById<EditText>(R.id.cargoWeightEt).addTextChangedListener(TwoDecimalWatcher(orderItemView.findViewById(R.id.cargoWeightEt)))
        // 删除
        orderItemView.findViewById<LinearLayout>(R.id.deleteLl).setOnClickListener {
            // Asks before deleting; only the highlighted confirm button removes the row.
            NXDialog.createConfirmBuilder(activity as FragmentActivity).apply {
                setMessage(getString(R.string.confirm_deletion))
                useConfirmStyle()
                addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Normal) {
                    it.dismissAllowingStateLoss()
                })
                addButton(DialogButton(getString(R.string.confirm), DialogButtonType.Highlight) {
                    cargoInfoLl.removeView(orderItemView)
                    // Without renumbering, the remaining titles would keep their creation numbers
                    // and show gaps after a delete.
                    renumberCargoTitles()
                    it.dismissAllowingStateLoss()
                })
            }.build().show()
        }
        return orderItemView
    }

    @SuppressLint("SetTextI18n")
    private fun renumberCargoTitles() {
        // Each title follows its row's position, counted from 1.
        for (i in 0 until cargoInfoLl.childCount) {
            cargoInfoLl.getChildAt(i).findViewById<TextView>(R.id.titleTv).text = "${getString(R.string.cargos)}${i + 1}"
        }
    }

    /**
     * Validates the box, copies every cargo row into it and hands it back through onResult before
     * popping. A failed check shows a toast and returns, so the page stays open, also on system
     * back.
     */
    private fun saveCargoAndPop() {
        // 已绑定温区箱且为指定产品时，温区、箱类型、是否循环箱必填
        if (box?.customerBoxCode.isNullOrEmpty().not()
            && (productCode == ProductCodeEnum.JingWenZhuanDi
                    || productCode == ProductCodeEnum.JingWenZhengChe
                    || productCode == ProductCodeEnum.JingWenTeKuai
                    || productCode == ProductCodeEnum.AnXinDi)) {
            // 温区
            if (box?.boxTemperatureCode.isNullOrEmpty()) {
                // These checks run only when a temperature box code is bound and the product is
                // JingWenZhuanDi, JingWenZhengChe, JingWenTeKuai or AnXinDi; they go in order and
                // stop at the first missing value.
                ToastFacade.showInfo(getString(R.string.plz_sel_temp_zone))
                return
            }
            // 箱类型
            if (box?.boxTypeName.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.plz_sel_box_type))
                return
            }
            // 是否循环箱
            if (box?.isReturnBox.isNullOrEmpty()) {
                ToastFacade.showInfo(getString(R.string.plz_sel_is_recycle))
                return
            }
        }

        // 货物信息
        val cargos = ArrayList<Cargo>()
        cargos.clear()
        // 遍历所有货物
        for (i in 0 until cargoInfoLl.childCount) cargoInfoLl.getChildAt(i).let {
            // 添加货物信息
            cargos.add(
                Cargo(
                    it.findViewById<TextView>(R.id.idTv).text.toString(),
                    it.findViewById<EditText>(R.id.cargoNameEt).text.toString(),
                    it.findViewById<EditText>(R.id.cargoCodeEt).text.toString(),
                    it.findViewById<EditText>(R.id.cargoCountEt).text.toString(),
                    it.findViewById<EditText>(R.id.cargoWeightEt).text.toString(),
                    it.findViewById<EditText>(R.id.cargoVolumeEt).text.toString(),
                    it.findViewById<TextView>(R.id.lengthTv).text.toString(),
                    it.findViewById<TextView>(R.id.widthTv).text.toString(),
                    it.findViewById<TextView>(R.id.heightTv).text.toString())
            )
        }

        // Rows were read in screen order, blank ones included as cargos of empty strings, with
        // Cargo's arguments in the order id, name, code, count, weight, volume, length, width,
        // height; the new list replaces any earlier cargoInfo.
        box?.cargoInfo = cargos

        // 将结果传递给上一个页面
        onResult?.invoke(box)
        // 页面返回
        pop()
    }

    private fun onBackClick(v: View) {
        saveCargoAndPop()
    }

    private fun onAddCargoClick(v: View) {
        // New rows go at the end, so the count-based title in createNewCargoInfo gives them the
        // next number.
        cargoInfoLl.addView(createNewCargoInfo(null))
    }

    private fun onEnsureClick(v: View) {
        saveCargoAndPop()
    }

    /**
     * System back goes through the same save and validation; true is returned whether or not the
     * page was popped.
     */
    override fun getOnBackPressSupport(): Boolean {
        saveCargoAndPop()
        return true
    }

    // ---------- Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_cargo_box_pack, container, false)
    }

    /**
     * initData fills the fields, initView draws from them, and initAction wires handlers that read
     * the editable flags.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化数据
        initData()
        // 初始化view
        initView()
        // 初始化回调事件
        initAction()
    }
}
