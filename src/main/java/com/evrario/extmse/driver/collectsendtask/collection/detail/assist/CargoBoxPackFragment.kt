/*
 * Lets a driver edit one box of a collection task and the cargo rows inside it, then returns the
 * edited box to whoever opened the screen. newInstance stores every input under fixed argument
 * keys and keeps the result callback in a field. onViewCreated then runs initData, initView and
 * initAction in that order: initData fills box, the product and waybill types, the option lists
 * and the five edit flags that the other two read. Pickers and scan screens write into the shared
 * box and then call refreshBoundState to redraw the summary rows. Cargo rows exist only as child
 * views of cargoInfoLl until validateAndExit reads them back into box.cargoInfo, invokes onResult
 * and pops the fragment.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import com.evrario.extmse.driver.util.dp2pxApp
import app.extensions.gone
import app.extensions.sf
import app.extensions.visible
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.toast.ToastFacade
import app.ui.presenter.PresenterFactory
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.scan.PowerfulScanFragment
import com.evrario.extmse.driver.collectsendtask.scan.ProductScanType
import com.evrario.extmse.driver.collectsendtask.scan.ScanCodeInfo
import com.evrario.extmse.driver.collectsendtask.view.DimensionDialogFactory
import com.evrario.extmse.driver.model.deliveryandcollect.Box
import com.evrario.extmse.driver.model.deliveryandcollect.Cargo
import com.evrario.extmse.driver.model.deliveryandcollect.IsRecyclePickerModel
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import com.evrario.extmse.driver.model.deliveryandcollect.TemperatureType
import com.evrario.extmse.driver.model.deliveryandcollect.WayBillNoType
import com.evrario.extmse.driver.paging.isHidden
import com.evrario.extmse.driver.paging.setOnClickListenerEx
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import app.picker.dialog.PickerModel
import java.math.BigDecimal

/**
 * Instances should come from newInstance, because initData reads its values only from the argument
 * keys written there and onResult is assigned nowhere else.
 */
class CargoBoxPackFragment : BaseFragment() {
    // 扫码任务id
    private var taskId = ""
    // 暂存的箱号码
    private var scannedBoxCodes: ArrayList<String>? = null
    // 暂存的温度计码
    private var scannedTemperatures: ArrayList<String>? = null
    // 暂存的箱型名称
    private var boxTypeNames: ArrayList<String>? = null
    // 暂存的温区名称
    private var temperatureList: ArrayList<TemperatureType>? = null
    // 暂存的箱包数据
    private var box: Box? = null
    // 面单类型
    private var wayBillType: WayBillNoType? = null
    // 产品类型
    private var productCode: ProductInfo.ProductCodeEnum? = null
    // 监听箱包信息回调
    private var onResult: ((Box?) -> Unit)? = null
    /**
     * Builds one cargo row. The title number is the current row count plus one: with 2 rows present
     * the new row is titled with 3. Deleting a row renumbers the rest.
     */
    private fun createCargoItem(cargo: Cargo?): View {
        // The lookup goes through the nullable view, so before the layout exists the count falls
        // back to 0 and the row is titled 1.
        val cargoInfoLl = view?.findViewById<LinearLayout>(R.id.cargoInfoLl)
        val resultNum = (cargoInfoLl?.childCount ?: 0) + 1
        // Inflated without a parent, the row has no layout params of its own; the ones built next
        // give it full width, wrap height and a 10dp top gap once it is added to the container.
        val orderItemView = LayoutInflater.from(context).inflate(R.layout.item_cargo_info_new, null)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, dp2pxApp(10.0f), 0, dp2pxApp(0.0f))/*设置子View的左、上、右、下的边距*/
        orderItemView.layoutParams = params
        // 货物名称必填标识
        val cargoNameSignTv = orderItemView.findViewById<TextView>(R.id.cargoNameSignTv)
        // All three required markers follow applyMustFlag, which reads productCode and wayBillType
        // when the row is built, so those fields must already be set by initData.
        cargoNameSignTv.applyMustFlag()
        // 货物数量必填标识
        val cargoNumSignTv = orderItemView.findViewById<TextView>(R.id.cargoNumSignTv)
        cargoNumSignTv.applyMustFlag()
        // 货物重量必填标识
        val cargoWeightSignTv = orderItemView.findViewById<TextView>(R.id.cargoWeightSignTv)
        cargoWeightSignTv.applyMustFlag()
        // 定单id
        orderItemView.findViewById<TextView>(R.id.idTv).text = cargo?.id ?: ""
        // The title is the resource text with the number appended, for example the cargos string
        // followed by 3 for the third row.
        orderItemView.findViewById<TextView>(R.id.titleTv).text = getString(R.string.cargos) + resultNum

        val cargoCodeEt = orderItemView.findViewById<EditText>(R.id.cargoCodeEt)
        cargoCodeEt.setText(cargo?.no ?: "")
        val cargoNameEt = orderItemView.findViewById<EditText>(R.id.cargoNameEt)
        cargoNameEt.setText(cargo?.name ?: "")
        val cargoCountEt = orderItemView.findViewById<EditText>(R.id.cargoCountEt)
        cargoCountEt.setText(cargo?.num ?: "")
        val cargoVolumeEt = orderItemView.findViewById<EditText>(R.id.cargoVolumeEt)
        cargoVolumeEt.setText(cargo?.volume ?: "")
        val cargoWeightEt = orderItemView.findViewById<EditText>(R.id.cargoWeightEt)
        cargoWeightEt.setText(cargo?.weight ?: "")
        val cargoLWHTv = orderItemView.findViewById<TextView>(R.id.cargoLWHTv)
        // These are vars captured by the click listener below, so each value confirmed in the
        // dialog becomes the prefill the next time the dialog opens for this row.
        var lengthText = cargo?.length ?: ""
        var widthText = cargo?.width ?: ""
        var heightText = cargo?.height ?: ""
        // With no cargo the label reads "m * m * m" because all three parts are empty.
        cargoLWHTv.setText(lengthText + "m * " + widthText + "m * " + heightText + "m")
        // The hidden length, width and height views hold the raw values that validateAndExit
        // reads; the combined label above is for display only.
        orderItemView.findViewById<TextView>(R.id.lengthTv).setText(lengthText)
        orderItemView.findViewById<TextView>(R.id.widthTv).setText(widthText)
        orderItemView.findViewById<TextView>(R.id.heightTv).setText(heightText)

        // 长*宽*高
        orderItemView.findViewById<TextView>(R.id.cargoLWHTv)
            .setOnClickListener {
                // The dialog opens with the row's current dimensions and hands back three strings,
                // which replace the captured values before anything is derived from them.
                val cargoLWHDialog = DimensionDialogFactory.createDialog(mActivity, lengthText, widthText, heightText) { n, m, h ->
                    lengthText = n
                    widthText = m
                    heightText = h
                    // 体积默认计算
                    val volume = lengthText.toDouble() * widthText.toDouble() * heightText.toDouble()
                    // Writing the volume text fires the volume TextWatcher below, so the computed
                    // value also passes through its leading-zero and decimal rules.
                    cargoVolumeEt.setText(BigDecimal(volume).setScale(3, BigDecimal.ROUND_HALF_UP).toDouble()
                        .toString())
                    cargoLWHTv.setText(lengthText + "m * " + widthText + "m * " + heightText + "m")
                    orderItemView.findViewById<TextView>(R.id.lengthTv).setText(lengthText)
                    orderItemView.findViewById<TextView>(R.id.widthTv).setText(widthText)
                    orderItemView.findViewById<TextView>(R.id.heightTv).setText(heightText)
                }
                    .build()
                cargoLWHDialog.showIfNotShown()
            }

        // A quantity may not start with 0: any text whose first character is 0, such as "0" or
        // "05", empties the field. The reentrant call sees empty text and stops.
        cargoCountEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                if (text != null && text.isNotEmpty()) {
                    if (text[0] == '0') {
                        cargoCountEt.setText("")
                    }
                }
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Before every edit the cursor is moved to the end of the current text.
                cargoCountEt.setSelection(text?.length ?: 0)
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        // 体积时可输入非负数且最多保留3位小数, 首字母不能为0
        cargoVolumeEt.addTextChangedListener(object : TextWatcher {
            // A leading 0 not followed by a dot is removed: "05" becomes "5" while "0.5" stays.
            // setText fires this watcher again, so "005" loses one zero per pass until "5"
            // remains.
            override fun afterTextChanged(text: Editable?) {
                if (text != null && text.length > 1) {
                    if (text[0] == '0' && text[1] != '.') {
                        cargoVolumeEt.setText(text.subSequence(1, text.length).toString())
                    } else {
                        cargoVolumeEt.setSelection(text.length)
                    }
                } else {
                    cargoVolumeEt.setSelection(text?.length ?: 0)
                }
                // Digits after the dot are counted as length - 1 - dot index. For "1.23456" that
                // is 7 - 1 - 1 = 5, which is over 3, so the text is cut to dot index + 4
                // characters, giving "1.234", truncated and not rounded.
                if (text.toString().contains(".")) {
                    if ((text?.length ?: 0) - 1 - text.toString().indexOf(".") > 3) {
                        val s = text.toString().subSequence(0, text.toString().indexOf(".") + 3 + 1).toString()
                        cargoVolumeEt.setText(s)
                        cargoVolumeEt.setSelection(s.length)
                    }
                    // substring(0) is the whole trimmed text, so this only fires when the field
                    // holds exactly ".", which becomes "0." with the cursor at the end.
                    if (text.toString().trim().substring(0) == ".") {
                        val s = "0$text"
                        cargoVolumeEt.setText(s)
                        cargoVolumeEt.setSelection(s.length)
                    }
                }
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                cargoVolumeEt.setSelection(text?.length ?: 0)
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        // 重量时可输入非负数且最多保留2位小数, 首字母不能为0
        cargoWeightEt.addTextChangedListener(object : TextWatcher {
            // Same rules as the volume field, but two decimals are allowed: "3.14159" is cut to
            // dot index + 3 characters, giving "3.14", and a lone "." becomes "0.".
            override fun afterTextChanged(text: Editable?) {
                if (text != null && text.length > 1) {
                    if (text[0] == '0' && text[1] != '.') {
                        cargoWeightEt.setText(text.subSequence(1, text.length).toString())
                    } else {
                        cargoWeightEt.setSelection(text.length)
                    }
                } else {
                    cargoWeightEt.setSelection(text?.length ?: 0)
                }
                if (text.toString().contains(".")) {
                    // For "12.345" the count is 6 - 1 - 2 = 3, which is over 2, so the text is cut
                    // to "12.34".
                    if ((text?.length ?: 0) - 1 - text.toString().indexOf(".") > 2) {
                        val s = text.toString().subSequence(0, text.toString().indexOf(".") + 2 + 1).toString()
                        cargoWeightEt.setText(s)
                        cargoWeightEt.setSelection(s.length)
                    }
                    if (text.toString().trim().substring(0) == ".") {
                        val s = "0$text"
                        cargoWeightEt.setText(s)
                        cargoWeightEt.setSelection(s.length)
                    }
                }
            }

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                cargoWeightEt.setSelection(text?.length ?: 0)
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        // Deleting asks for confirmation first; the remaining rows are renumbered.
        orderItemView.findViewById<LinearLayout>(R.id.deleteLl).setOnClickListener {
            val dialog = DialogHelper.createPicker(activity as FragmentActivity)
            dialog.setMessage(getString(R.string.confirm_deletion))
            dialog.enableCenterContent()
            dialog.addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black, btnClickDelegate = {
                it.dismissAllowingStateLoss()
            }))
            // After this row is removed the remaining rows are retitled from 1 in order, so
            // deleting row 2 of 3 turns the old row 3 into row 2.
            dialog.addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default, btnClickDelegate = {
                val cargoInfoLl = requireView().findViewById<LinearLayout>(R.id.cargoInfoLl)
                cargoInfoLl.removeView(orderItemView)
                for (i in 0 until cargoInfoLl.childCount) {
                    cargoInfoLl.getChildAt(i).findViewById<TextView>(R.id.titleTv).text = getString(R.string.cargos) + (i + 1)
                }
                it.dismissAllowingStateLoss()
            }))
            dialog.build().showDialog()
        }

        return orderItemView
    }

    /**
     * For JingWenDingDa and JingWenDingHang the marker shows only on a Mother waybill. Every other
     * product, including a null productCode, always shows it.
     */
    private fun TextView.applyMustFlag() {
        if (productCode == ProductInfo.ProductCodeEnum.JingWenDingDa ||
            productCode == ProductInfo.ProductCodeEnum.JingWenDingHang) {
            if (wayBillType == WayBillNoType.Mother) {
                this.sf().visible()
            } else {
                this.sf().gone()
            }
        } else {
            this.sf().visible()
        }
    }

    /**
     * Runs for the back icon, the confirm button and the system back key. Returning early keeps
     * the screen open, so the user stays until the checks pass.
     */
    private fun validateAndExit() {
        // Null and empty box codes are treated alike. The zone, box type and recycle checks run
        // only when a box code is bound and the product is one of the four listed, and only the
        // first missing value is warned about.
        if ((box?.customerBoxCode ?: "").isNotEmpty()) {
            if (productCode == ProductInfo.ProductCodeEnum.JingWenZhuanDi ||
                productCode == ProductInfo.ProductCodeEnum.JingWenZhengChe ||
                productCode == ProductInfo.ProductCodeEnum.JingWenTeKuai ||
                productCode == ProductInfo.ProductCodeEnum.AnXinDi) {
                if ((box?.boxTemperatureCode ?: "").isEmpty()) {
                    ToastFacade.showWarning(getString(R.string.plz_sel_temp_zone))
                    return
                }
                if ((box?.boxTypeName ?: "").isEmpty()) {
                    ToastFacade.showWarning(getString(R.string.plz_sel_box_type))
                    return
                }
                if ((box?.isReturnBox ?: "").isEmpty()) {
                    ToastFacade.showWarning(getString(R.string.plz_sel_is_recycle))
                    return
                }
            }
        }
        val cargoList = ArrayList<Cargo>().apply {
            clear()
        }
        val cargoInfoLs = requireView().findViewById<LinearLayout>(R.id.cargoInfoLl)
        val cargoInfoLlCount = cargoInfoLs.childCount
        // One Cargo is built per row in display order, so cargoInfo follows the row titles 1 to n.
        for (index in 0 until cargoInfoLlCount) {
            val childView = cargoInfoLs.getChildAt(index)
            val id = childView.findViewById<TextView>(R.id.idTv).text.toString()
            val cargoCodeEt = childView.findViewById<EditText>(R.id.cargoNameEt).text.toString()
            val cargoNameEt = childView.findViewById<EditText>(R.id.cargoCodeEt).text.toString()
            val cargoCountEt = childView.findViewById<EditText>(R.id.cargoCountEt).text.toString()
            val cargoWeightEt = childView.findViewById<EditText>(R.id.cargoWeightEt).text.toString()
            val cargoVolumeEt = childView.findViewById<EditText>(R.id.cargoVolumeEt).text.toString()
            val lengthTv = childView.findViewById<TextView>(R.id.lengthTv).text.toString()
            val widthTv = childView.findViewById<TextView>(R.id.widthTv).text.toString()
            val heightTv = childView.findViewById<TextView>(R.id.heightTv).text.toString()
            // Every field is passed as the raw text of the row, with no parsing, so empty or
            // partial values reach the Cargo unchanged.
            val item = Cargo(id, cargoCodeEt, cargoNameEt, cargoCountEt, cargoWeightEt, cargoVolumeEt, lengthTv, widthTv, heightTv)
            cargoList.add(item)
        }
        // When box is null the collected list is discarded and onResult receives null.
        box?.cargoInfo = cargoList
        // The callback runs before pop, while this fragment is still attached.
        onResult?.invoke(box)
        pop()
    }

    // 箱号编辑权限
    private var boxCanEdit = false
    // 温区编辑权限
    private var temperatureCanEdit = false
    // 箱型编辑权限
    private var boxTypeCanEdit = false
    // 循环箱编辑权限
    private var returnBoxCanEdit = false
    // 温度计编辑权限
    private var gaugeCanEdit = false
    // 刷新折叠状态
    private fun refreshBoundState() {
        // Every label and selected flag is recomputed from box, so callers change box first and
        // then call this. It also rebinds the temperature box click listener on each call,
        // replacing the previous one.
        box.let {
            // 箱号码
            var code = box?.customerBoxCode
            // 箱型名
            val boxTypeCode = box?.boxTypeName
            // 是否循环箱
            val isReturnBox = box?.isReturnBox
            // 温度计码
            val tempCodeMessage = box?.equipCode ?: listOf()
            // 温度箱绑定状态
            requireView().findViewById<TextView>(R.id.bindTemperatureStateTv).text = if (code.isNullOrEmpty())
                // A bound box code is always shown with the count (1), since the box holds a
                // single code.
                getString(R.string.not_bind) else "${getString(R.string.have_bind)}(1)"
            // The selected state mirrors the text: selected only when a box code is present.
            requireView().findViewById<TextView>(R.id.bindTemperatureStateTv).isSelected = !code.isNullOrEmpty()
            // 温区
            requireView().findViewById<TextView>(R.id.temperatureZoneTv).text = if (box?.boxTemperatureMessage.isNullOrEmpty())
                getString(R.string.sel_temp_zone) else box?.boxTemperatureMessage ?: ""
            requireView().findViewById<TextView>(R.id.temperatureZoneTv).isSelected = !(box?.boxTemperatureMessage.isNullOrEmpty())
            // 箱型
            requireView().findViewById<TextView>(R.id.boxTypeTv).text = if (boxTypeCode.isNullOrEmpty() || code.isNullOrEmpty())
                // The box type shows only when both a box type name and a box code exist; with no
                // box code the prompt returns even if boxTypeName is still set.
                getString(R.string.sel_box_type) else box?.boxTypeName ?: ""
            requireView().findViewById<TextView>(R.id.boxTypeTv).isSelected = !(boxTypeCode.isNullOrEmpty() || code.isNullOrEmpty())
            // 是否循环箱
            requireView().findViewById<TextView>(R.id.isRecycleTv).text = if (isReturnBox.isNullOrEmpty())
                // isReturnBox decides whether any answer exists, and a box code must also be
                // bound; the yes or no text itself comes from isRecycleBox.
                getString(R.string.sel_is_recycle) else (if (code.isNullOrEmpty()) getString(R.string.sel_is_recycle) else (if (box?.isRecycleBox == true) getString(R.string.yes) else getString(R.string.no)))
            requireView().findViewById<TextView>(R.id.isRecycleTv).isSelected = !(isReturnBox.isNullOrEmpty() || code.isNullOrEmpty())
            // 温度计码
            requireView().findViewById<TextView>(R.id.bindThermometerStateTv).text = if (tempCodeMessage.isNullOrEmpty())
                // The thermometer label counts the stored codes, so two codes give the have_bind
                // text followed by (2).
                getString(R.string.not_bind) else "${getString(R.string.have_bind)}(${tempCodeMessage.count()})"
            requireView().findViewById<TextView>(R.id.bindThermometerStateTv).isSelected = !tempCodeMessage.isNullOrEmpty()
            // 温度箱折叠项
            requireView().findViewById<LinearLayout>(R.id.bindTemperatureBoxLl).setOnClickListener {
                // With edit permission the box code is scanned; without it a read-only dialog only
                // shows the current code.
                if (boxCanEdit) {
                    // The scan screen gets the temperature code, blanked when
                    // isNeedClearTemperatureCode is true, the codes already scanned in this task,
                    // and the current box code as a one-item list whose virtual flag is decoded
                    // from "1".
                    start(
                        PowerfulScanFragment.newInstance(taskId, if (box?.isNeedClearTemperatureCode == true) "" else box?.boxTemperatureCode ?: "",
                        scannedBoxCodes ?: ArrayList(), ProductScanType.TemperatureBox, if (box?.customerBoxCode.isNullOrEmpty()) arrayListOf<ScanCodeInfo>() else {
                            val boxCode = box?.customerBoxCode ?: ""
                            // "0": 实体, "1": 虚拟
                            val isVirtual = box?.isVirtualBarcode == "1"
                            arrayListOf(ScanCodeInfo(boxCode, isVirtual))
                        }) { models, model ->
                            box?.customerBoxCode = models.firstOrNull()?.code
                            box?.isVirtualBarcode = if (models.firstOrNull()?.isVirtual == true) "1" else "0"
                            if (box?.isNeedClearTemperatureCode == true) {
                                // Clearing the zone here means validateAndExit asks for a new zone
                                // for the four checked products, and the zone edit icon is forced
                                // visible.
                                box?.boxTemperatureCode = null
                                box?.boxTemperatureMessage = null
                                // 强制显示更改温区按钮
                                temperatureCanEdit = true
                            }
                            // 刷新可选温区列表
                            temperatureList = model?.temperatureList
                            // 回显箱型数据
                            box?.boxTypeName = model?.boxTypeName
                            // 回显是否循环箱数据
                            box?.isReturnBox = model?.isReturnBox
                            // The zone list, box type and recycle value were all replaced from the
                            // scan result, becoming null when it is null, so the summary is
                            // redrawn from them.
                            refreshBoundState()
                        })
                } else {
                    // Read-only view of the bound box code with a single close button.
                    val dialog = DialogHelper.createPicker(activity as FragmentActivity)
                    dialog.setTitle(getString(R.string.temperature_box_code))
                    dialog.setMessage(box?.customerBoxCode ?: "")
                    dialog.enableCenterContent()
                    dialog.addButton(ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Black, btnClickDelegate = {
                        it.dismissAllowingStateLoss()
                    }))
                    dialog.build().showDialog()
                }
            }
            // 编辑按钮显示/隐藏[只影响下面三个, 温度计编辑权限单独拆开]
            requireView().findViewById<ImageView>(R.id.temperatureZoneIv).isHidden(!temperatureCanEdit)
            requireView().findViewById<ImageView>(R.id.boxTypeIv).isHidden(!boxTypeCanEdit)
            requireView().findViewById<ImageView>(R.id.isRecycleIv).isHidden(!returnBoxCanEdit)
        }
    }

    // 初始化基本功能
    private fun initAction() {
        // The back icon goes through the same validation path as the confirm button and the system
        // back key.
        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener { validateAndExit() }
        // 温区
        requireView().findViewById<LinearLayout>(R.id.temperatureZoneLl).setOnClickListenerEx {
            // 只能编辑时才可查看选项
            if (temperatureCanEdit) {
                // With a null or empty zone list the click does nothing even when editing is
                // allowed.
                if (!temperatureList.isNullOrEmpty()) {
                    val pickerBuilder = PresenterFactory.createPresenter<TemperatureType>(mActivity)
                    pickerBuilder.setTitleOptions(
                        title = getString(R.string.sel_temp_zone),
                        titleRounded = true
                    )
                    pickerBuilder.setWheelCount(1)
                    pickerBuilder.setDataSets(temperatureList)
                    // Only the first of the four wheel results is used, since the wheel count is
                    // 1. A null selection stores empty strings, and the isSelect flags are reset
                    // so only the entry matching the stored code is marked.
                    pickerBuilder.setResultCallback { selected: TemperatureType?, _: TemperatureType?, _: TemperatureType?, _: TemperatureType? ->
                        box?.boxTemperatureCode = selected?.code ?: ""
                        box?.boxTemperatureMessage = selected?.message ?: ""
                        temperatureList?.forEach { type ->
                            type.isSelect = box?.boxTemperatureCode == type.code
                        }
                        // 更新展开数据
                        refreshBoundState()
                    }
                    val picker = pickerBuilder.build()
                    picker.showFragment()
                }
            }
        }
        // 箱型
        requireView().findViewById<LinearLayout>(R.id.boxTypeLl).setOnClickListenerEx {
            // 只能编辑时才可查看选项并默认选中已输入
            if (boxTypeCanEdit) {
                // With no box type names the click does nothing.
                if (!boxTypeNames.isNullOrEmpty()) {
                    val pickerBuilder = PresenterFactory.createPresenter<PickerModel>(activity!!)
                    pickerBuilder.setItemsWithSelection(boxTypeNames, selection = box?.boxTypeName ?: "")
                    pickerBuilder.setTitleOptions(
                        title = getString(R.string.sel_box_type),
                        titleRounded = true
                    )
                    // The chosen item's showText is stored as the box type name; a null selection
                    // stores an empty name.
                    pickerBuilder.setResultCallback { selected, _, _, _ ->
                        // 只考虑单数据选择
                        box?.boxTypeName = selected?.showText ?: ""
                        refreshBoundState()
                    }
                    val picker = pickerBuilder.build()
                    picker.showFragment()
                }
            }
        }
        // 是否循环箱
        requireView().findViewById<LinearLayout>(R.id.isRecycleLl).setOnClickListenerEx {
            // 只能编辑时才可查看选项
            if (returnBoxCanEdit) {
                // The picker offers two fixed options, id "1" for yes and "0" for no, flagged from
                // isRecycleBox; when that is null neither is flagged.
                val pickerBuilder = PresenterFactory.createPresenter<IsRecyclePickerModel>(mActivity)
                pickerBuilder.setTitleOptions(
                    title = getString(R.string.sel_is_recycle),
                    titleRounded = true
                )
                pickerBuilder.setWheelCount(1)
                val yesOptionString = getString(R.string.yes)
                val noOptionString = getString(R.string.no)
                pickerBuilder.setDataSets(
                        listOf(
                            IsRecyclePickerModel(id = "1", text = yesOptionString, isSelect = box?.isRecycleBox == true),
                            IsRecyclePickerModel(id = "0", text = noOptionString, isSelect = box?.isRecycleBox == false)
                        )
                )
                pickerBuilder.setResultCallback { selected, _, _, _
                    ->
                    box?.isReturnBox = selected?.id ?: "0"
                    refreshBoundState()
                }
                val picker = pickerBuilder.build()
                picker.showFragment()
            }
        }
        // 温度计折叠项
        requireView().findViewById<LinearLayout>(R.id.bindThermometerLl).setOnClickListener {
            // With edit permission the thermometers are scanned; without it a read-only dialog
            // shows equipCodeMessage.
            if (gaugeCanEdit) {
                start(
                    PowerfulScanFragment.newInstance(taskId, "",
                    scannedTemperatures ?: ArrayList(), ProductScanType.Thermometer, arrayListOf<ScanCodeInfo>().apply {
                        // Existing thermometer codes are prefilled, each marked as not virtual.
                        addAll(box?.equipCode?.map { ScanCodeInfo(it, false) } ?: ArrayList())
                    }) { models, _ ->
                        box?.equipCode = arrayListOf<String>().apply {
                            addAll(models.map { it.code })
                        }
                        refreshBoundState()
                    })
            } else {
                val dialog = DialogHelper.createPicker(activity as FragmentActivity)
                dialog.setTitle(getString(R.string.thermometer_code))
                dialog.setMessage(box?.equipCodeMessage ?: "")
                dialog.enableCenterContent()
                dialog.addButton(ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Black, btnClickDelegate = {
                    it.dismissAllowingStateLoss()
                }))
                dialog.build().showDialog()
            }
        }
        // 箱信息 : 添加货物
        requireView().findViewById<TextView>(R.id.addOneCargoTv).setOnClickListener {
            // New rows are empty and appended at the end, titled with the row count plus one.
            requireView().findViewById<LinearLayout>(R.id.cargoInfoLl).addView(createCargoItem(null))
        }
        // 箱信息 : 确定
        requireView().findViewById<TextView>(R.id.ensureTv).setOnClickListener { validateAndExit() }
    }

    // 初始化参数数据
    private fun initData() {
        // Keys must match those written in newInstance. A missing string becomes empty, missing
        // lists stay null and an as? cast that does not match yields null.
        taskId = arguments?.getString("taskIdOri") ?: ""
        // The box arrives as an encoded string and is decoded into the copy that this screen edits
        // and later returns.
        box = Box.decode(arguments?.getString("boxOri"))
        wayBillType = arguments?.getSerializable("wayBillTypeOri") as? WayBillNoType
        productCode = arguments?.getSerializable("productCodeOri") as? ProductInfo.ProductCodeEnum
        scannedBoxCodes = arguments?.getStringArrayList("scannedBoxCodeListOri")
        scannedTemperatures = arguments?.getStringArrayList("scannedTemperatureListOri")
        boxTypeNames = arguments?.getStringArrayList("boxTypeNameListOri")
        temperatureList = arguments?.getSerializable("temperatureListOri") as? ArrayList<TemperatureType>
        // Marks only the zone whose code equals the box's current temperature code.
        temperatureList?.forEach {
            it.isSelect = box?.boxTemperatureCode == it.code
        }
        // Each edit flag is taken from the box, and all of them are false when box is null, which
        // leaves every item read-only.
        boxCanEdit = box?.boxCanEdit ?: false
        temperatureCanEdit = box?.boxTemperatureCanEdit ?: false
        boxTypeCanEdit = box?.boxTypeCanEdit ?: false
        returnBoxCanEdit = box?.returnBoxCanEdit ?: false
        gaugeCanEdit = box?.gaugeCanEdit ?: false
    }

    // 初始化外观样式
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The title joins wayBillType.n and the waybill number with a full-width colon; a missing
        // part is shown as empty.
        requireView().findViewById<TextView>(R.id.titleTv).text = "${wayBillType?.n ?: ""}：${box?.sfWaybillNo ?: ""}"

        // 刷新折叠状态
        refreshBoundState()
        // 货物信息
        val cargoInfo = box?.cargoInfo
        // At least one cargo row is always shown: an empty or missing list gets a single blank
        // row, otherwise one row per stored cargo in list order.
        if (cargoInfo.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.cargoInfoLl).addView(createCargoItem(null))
        } else {
            cargoInfo.forEach {
                requireView().findViewById<LinearLayout>(R.id.cargoInfoLl).addView(createCargoItem(it))
            }
        }
        // 温度箱必填标识
        requireView().findViewById<TextView>(R.id.temperatureBoxMustFlagTv).isHidden(productCode == ProductInfo.ProductCodeEnum.JingWenZhengChe ||
                productCode == ProductInfo.ProductCodeEnum.JingWenDingDa || productCode == ProductInfo.ProductCodeEnum.AnXinDi
                || productCode == ProductInfo.ProductCodeEnum.JingWenDingHang)

        // 温度计必填标识
        requireView().findViewById<TextView>(R.id.thermometerMustFlagTv).isHidden(
            productCode == ProductInfo.ProductCodeEnum.JingWenZhengChe ||
                productCode == ProductInfo.ProductCodeEnum.AnXinDi ||
            (productCode == ProductInfo.ProductCodeEnum.JingWenDingDa && wayBillType != WayBillNoType.Mother) ||
                (productCode == ProductInfo.ProductCodeEnum.JingWenDingHang && (wayBillType != WayBillNoType.Mother || box?.isTemperatureControl != true))
        )
    }

    /**
     * Only inflates the layout; all binding waits for onViewCreated, when requireView is usable.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cargo_box_pack, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning true takes over the back key; validateAndExit either leaves the screen open with a
     * warning or pops it itself.
     */
    override fun getOnBackPressSupport(): Boolean {
        validateAndExit()
        return true
    }

    /**
     * initData must run first, because initView and initAction read box, productCode, wayBillType
     * and the edit flags that it sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initAction()
    }

    companion object {
        /**
         * Every input except the callback is written into the arguments bundle; onResult is held
         * in a field of the new instance.
         */
        fun newInstance(
            taskIdOri: String,
            boxOri: String,
            wayBillTypeOri: WayBillNoType,
            productCodeOri: ProductInfo.ProductCodeEnum,
            scannedBoxCodeListOri: ArrayList<String>,
            scannedTemperatureListOri: ArrayList<String>,
            boxTypeNameListOri: ArrayList<String>,
            temperatureListOri: ArrayList<TemperatureType>,
            onResult: ((Box?) -> Unit)) =
            CargoBoxPackFragment().apply {
                arguments = Bundle().apply {
                    putString("taskIdOri", taskIdOri)
                    // The box is passed as a string and turned back into a Box by Box.decode in
                    // initData.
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
