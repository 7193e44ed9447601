/*
 * Collects a plate number chosen in a dialog, a typed or scanned vehicle number and up to three
 * seal codes, then submits them as one seal-up request when the slide button is dragged. onCreate
 * runs initView first, because it assigns titleView and reads the intent extras, and then
 * setTranslucentStatus, which attaches every listener and needs titleView. Each input change ends
 * in refreshScrollButton, which makes the slider slidable only when all three inputs are present.
 * The sealCodes list and the rows in truckSealCodeLl are kept in step: each add or delete updates
 * both. A submit first checks the vehicle number on the server, then sends the comma-joined seal
 * codes.
 */
package com.evrario.extmse.driver.home.trucksealup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.toast.ToastFacade
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.handover.plate.PlateNumInputDialog
import com.evrario.extmse.driver.home.CheckSealCarCodeTask
import com.evrario.extmse.driver.home.CheckSfVehicleNoTask
import com.evrario.extmse.driver.home.TruckSealTask
import com.evrario.extmse.driver.home.truckload.scan.ScanTruckNumFragment
import com.evrario.extmse.driver.home.truckload.scan.StringCallback
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer
import com.evrario.extmse.driver.home.view.ScrollButtonView
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.common.util.deprecated.KeyboardUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.activity_truck_seal_up.*

class TruckSealUpActivity : BaseActivity(), StringCallback,
    SealUpCallback {
    // Read from the intent in initView, where a missing extra gives 0; onResume logs an exposure
    // event only for the values 1, 2 and 3.
    private var fromPage: Int? = null
    // Holds the same codes, in the same order, as the rows shown in truckSealCodeLl; duplicates
    // are refused before anything is added.
    private val sealCodes = ArrayList<String>()
    // Plate confirmed in the plate dialog; it stays empty until then and is reset after a
    // successful submit.
    private var truckNumber = ""
    private lateinit var titleView: TitleView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Recreated by the system: go back to the home page instead of restoring this one
            goHomeActivity()
            finish()
            return
        }
        // The layout must be set before initView, because the synthetic view properties and
        // findViewById calls read from it.
        setContentView(R.layout.activity_truck_seal_up)
        initView()
        setTranslucentStatus()
    }

    // The event is logged on every resume, so it is logged again each time the screen returns to
    // the foreground.
    override fun onResume() {
        super.onResume()
        when (fromPage) {
            1 ->
                StatLogger.logStat(this, "sealpg show 封车页面曝光（从收派任务页面进）")
            2 ->
                StatLogger.logStat(this, "scanbt.sealuptaskpg show 扫码-封车任务页曝光")
            3 ->
                StatLogger.logStat(this, "scanbt.loaduptaskpg.sealbt click 扫码—装车任务页面去封车按钮点击")
        }
    }

    // Shows loading until the task callback arrives, then either shows a success dialog that
    // resets the form or toasts the server error.
    private fun submitTruckSeal() {
        showLoading()
        // Joins the codes with commas and no trailing separator, for example ["A1","B2","C3"]
        // becomes "A1,B2,C3"; an empty list gives "".
        val stringBuffer = StringBuffer("")
        sealCodes.forEachIndexed { index, sealCode ->
            if (index == 0) {
                stringBuffer.append(sealCode)
            } else {
                stringBuffer.append(",$sealCode")
            }
        }
        // Parameter order is the dialog plate, then the typed vehicle number, then the joined seal
        // codes.
        TruckSealTask.Parameters(
            truckNumber,
            inputTruckNumEt.text.toString(),
            stringBuffer.toString()
        ).run {
            MultiThreadManager.with(this@TruckSealUpActivity)
                .execute(this, TruckSealTask::class.java) {
                    dismissLoading()

                    when (val status = it.toExtStatus()) {
                        is ApiResult.Success -> {
                            StatLogger.logStat(this@TruckSealUpActivity, "sealpg.sucmd show 封车成功弹窗曝光")
                            val buttonStatus = ButtonStatus.Default
                            val dialogBuilder = DialogHelper.createPicker(this@TruckSealUpActivity)
                            dialogBuilder.setMessage(getString(R.string.truck_seal_complete))
                            // Closing the dialog puts the form back to its first state: it clears
                            // the list and rows, the inputs and truckNumber, and restores the
                            // placeholder text and grey colour. Restoring the placeholder is what
                            // disables the slider again.
                            val btnCallback = { alertDialog: DialogFragment ->
                                sealCodes.clear()
                                inputTruckNumEt.text.clear()
                                selectLicensePlateNumberTv.setText(
                                    getString(
                                        R.string.select_license_plate_number
                                    )
                                )
                                selectLicensePlateNumberTv.setTextColor(resources.getColor(R.color.color_999999))
                                inputTruckSealCodeEt.text.clear()
                                truckSealCodeLl.removeAllViews()
                                truckNumber = ""
                                alertDialog.dismiss()
                                refreshScrollButton()
                            }
                            dialogBuilder.addButton(
                                ButtonMessageWrapper(
                                    getString(R.string.close),
                                    buttonStatus,
                                    btnCallback
                                )
                            )
                            dialogBuilder.build().showDialog()
                        }
                        is ApiResult.Failure -> {
                            ToastFacade.showInfo(status.errMsg)
                        }
                    }
                }
        }
    }

    // The slider is enabled only when the plate text is no longer the placeholder string, the
    // vehicle number is non-empty and at least one seal code is held. Anything else greys it out
    // and makes it non-slidable.
    private fun refreshScrollButton() {
        if (selectLicensePlateNumberTv.text.toString() != getString(R.string.select_license_plate_number)
            && inputTruckNumEt.text?.isNotEmpty() == true && sealCodes.isNotEmpty()
        ) {
            scrollBtn?.setBtnBackGroud(R.drawable.bg_slider_confirm_arrive)
            scrollBtn?.apply {
                // The drag container sits inside the scroll button, so it is looked up from the
                // button view and not from the activity.
                val dragSlideBtn = findViewById<HorizontalDragSlideRightOperateContainer?>(R.id.dragSlideBtn)
                dragSlideBtn?.apply {
                    slidable = true
                }
            }
        } else {
            scrollBtn?.setBtnBackGroud(R.drawable.bg_slider_grey)
            scrollBtn?.apply {
                val dragSlideBtn = findViewById<HorizontalDragSlideRightOperateContainer?>(R.id.dragSlideBtn)
                dragSlideBtn?.apply {
                    slidable = false
                }
            }
        }
    }

    // start writes the extras under literal keys that equal TRUCK_NUM and FROM_PAGE, which
    // initView reads back.
    companion object Launcher {
        const val TRUCK_NUM = "truckNum"
        const val FROM_PAGE = "fromPage"

        fun start(activity: Activity, truckNum: String, fromPage: Int) {
            activity.startActivity(Intent(activity, TruckSealUpActivity::class.java).also {
                it.putExtra("truckNum", truckNum)
                it.putExtra("fromPage", fromPage)
            })
        }
    }

    // Validates one seal code on the server. A null code is sent as an empty string. On failure
    // the error is toasted before execute(false), so callers only act on true.
    private fun checkSealCarCode(sealCode: String?, execute: (Boolean) -> Unit) {
        showLoading()
        MultiThreadManager.with(this@TruckSealUpActivity)
            .execute(CheckSealCarCodeTask.Params(sealCode ?: ""), CheckSealCarCodeTask::class.java) {
                dismissLoading()
                when (val status = it.toExtStatus()) {
                    is ApiResult.Success -> execute(true)
                    is ApiResult.Failure -> {
                        ToastFacade.showInfo(status.errMsg)
                        execute(false)
                    }
                }
            }
    }

    // Same pattern as checkSealCarCode, used for the vehicle number both before submitting and
    // when a scanned number arrives.
    private fun checkSfVehicleNo(vehicleNo: String?, execute: (Boolean) -> Unit) {
        showLoading()
        MultiThreadManager.with(this@TruckSealUpActivity)
            .execute(CheckSfVehicleNoTask.Params(vehicleNo ?: ""), CheckSfVehicleNoTask::class.java) {
                dismissLoading()
                when (val status = it.toExtStatus()) {
                    is ApiResult.Success -> execute(true)
                    is ApiResult.Failure -> {
                        ToastFacade.showInfo(status.errMsg)
                        execute(false)
                    }
                }
            }
    }

    // Linear equality scan over at most a few entries. A null argument never matches, since only
    // non-null strings are stored.
    private fun containsSealCode(sealCode: String?): Boolean {
        sealCodes.forEach {
            if (sealCode == it) return true
        }

        return false
    }

    // Sets up the title bar, prefills fields from the intent and sizes the slider. It does not
    // attach the text listeners, so the refresh at the end is called by hand.
    private fun initView() {
        this.titleView = this.findViewById(R.id.view_title)
        this.titleView.apply {
            this.setLeftClickListener { v ->
                this@TruckSealUpActivity.finish()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
            this.getmMidView().setTextSize(COMPLEX_UNIT_DIP, 18.0f)
            this.setTitleTextColor(resources.getColor(R.color.color_333333))
            this.setTitleText(getString(R.string.truck_seal))
            this.setRightTextColor(resources.getColor(R.color.blue))
            this.setRightText(getString(R.string.truck_seal_log))
        }

        // Prefills the vehicle number only when the extra is present and non-empty; otherwise the
        // field keeps its layout default.
        if (!intent.getStringExtra(TRUCK_NUM).isNullOrEmpty()) {
            findViewById<EditText>(R.id.inputTruckNumEt).setText(intent.getStringExtra(TRUCK_NUM))
        }

        fromPage = intent.getIntExtra(FROM_PAGE, 0)

        findViewById<ScrollButtonView?>(R.id.scrollBtn)?.apply {
            val btnDesc = getString(R.string.slide_to_complete_truck_seal)
            setBtnText(btnDesc)
        }

        // The slider background becomes 70dp tall with 25dp side margins and 10dp top and bottom
        // margins, converted to pixels for this device.
        val btnParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(this, 70f)
        )
        btnParams.setMargins(
            DensityUtils.dp2px(this, 25f),
            DensityUtils.dp2px(this, 10f),
            DensityUtils.dp2px(this, 25f),
            DensityUtils.dp2px(this, 10f)
        )
        findViewById<ScrollButtonView?>(R.id.scrollBtn)?.apply {
            findViewById<View?>(R.id.sliderBg)?.layoutParams = btnParams
        }

        // At this point the plate still shows its placeholder, so this call always leaves the
        // slider greyed and locked.
        refreshScrollButton()
    }

    // Attaches the text watchers and every click handler. It must run after initView, because it
    // reads titleView.
    private fun setTranslucentStatus() {
        // Confirming a plate changes this text, so the watcher re-evaluates the slider without the
        // dialog callback calling refresh itself.
        selectLicensePlateNumberTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshScrollButton()
            }
        })

        inputTruckNumEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshScrollButton()
            }
        })

        // Opens the vehicle-number scan screen inside truckLoadContainer. The keyboard is hidden
        // first so it does not cover the fragment.
        scanTruckNumLl.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@TruckSealUpActivity)
            StatLogger.logStat(this@TruckSealUpActivity, "sealpg.scanaotologobt click 封车页面，扫描车标号按钮点击")
            this.loadRootFragment(R.id.truckLoadContainer, ScanTruckNumFragment.newInstance())
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        scanSealCodeNumLl.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@TruckSealUpActivity)
            StatLogger.logStat(this@TruckSealUpActivity, "sealpg.scansealcodebt click 封车页面，扫描封车码按钮点击")
            // Three codes is the limit here; at three the scan screen is not opened.
            if (sealCodes.size == 3) {
                ToastFacade.showInfo(getString(R.string.support_max_seal_code))
            } else {
                // The current count is passed to the scan fragment, whose results come back
                // through onSealUpReady.
                val inputPaperFragment = TruckSealScanFragment.newInstance(sealCodes.size)
                this.loadRootFragment(
                    R.id.truckLoadContainer,
                    inputPaperFragment
                )
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The right-hand title text opens the seal-up log in the same container.
        titleView.getmRightView().setOnClickListener { view ->
            this.loadRootFragment(
                R.id.truckLoadContainer,
                TruckSealLogFragment.create()
            )
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        // The confirm callback turns a null plate into "" for truckNumber. The displayed text is
        // set as given, and the darker colour marks it as chosen.
        selectLicensePlateNumberTv.setOnClickListener {
            val dialogStyle = PlateNumInputDialog.Builder(this@TruckSealUpActivity)
            dialogStyle.setTitle(getString(R.string.confirm_the_license_plate_number))
            dialogStyle.setOnConfirm { _, truckNum ->
                selectLicensePlateNumberTv.setText(truckNum)
                truckNumber = truckNum ?: ""
                selectLicensePlateNumberTv.setTextColor(resources.getColor(R.color.color_424656))
            }

            dialogStyle.build().showSafely()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        addTruckSealCodeTv.setOnClickListener {
            StatLogger.logStat(this@TruckSealUpActivity, "sealpg.addsealcodebt click 封车页面，添加封车码按钮点击")

            // "> 2" permits adding only while fewer than three codes are held, the same limit as
            // the scan button.
            if (sealCodes.size > 2) {
                ToastFacade.showInfo(getString(R.string.support_max_seal_code))
            } else {
                val sealCode = inputTruckSealCodeEt.text.toString()

                // Empty input is ignored silently, and a code already in the list toasts a repeat
                // warning without a server call.
                if (!sealCode.isNullOrEmpty()) {
                    if (!containsSealCode(inputTruckSealCodeEt.text.toString())) {
                        // The row and the list entry are created only after the server accepts the
                        // code; on rejection the input is left in place for editing.
                        checkSealCarCode(sealCode) { isSealCarCode ->
                            if (isSealCarCode) {
                                val childView = LayoutInflater.from(this@TruckSealUpActivity).inflate(
                                    R.layout.item_sf_order_num,
                                    null
                                )
                                childView.layoutParams =
                                    ConstraintLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        DensityUtils.dp2px(this@TruckSealUpActivity, 40f)
                                    )
                                childView.findViewById<TextView>(R.id.itemOrderNumTv).setText(sealCode)
                                // The lambda captures this code and this row, so deleting removes
                                // exactly that pair and then re-checks the slider.
                                childView.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener { v ->
                                    sealCodes.remove(sealCode)
                                    truckSealCodeLl.removeView(childView)
                                    refreshScrollButton()
                                    UatuViewTrackingManager.trackViewOnClick(v)
                                }

                                // The row is added, the code stored and the input cleared before
                                // refreshing, so the slider sees the new count.
                                truckSealCodeLl.addView(childView)
                                sealCodes.add(sealCode)
                                inputTruckSealCodeEt.text.clear()
                                refreshScrollButton()
                            }
                        }
                    } else {
                        ToastFacade.showInfo(getString(R.string.repeat_add))
                    }
                }
            }

            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The toggle handler re-checks the same conditions as refreshScrollButton and quietly does
        // nothing if any is missing. Otherwise it validates the vehicle number and submits only on
        // success.
        findViewById<ScrollButtonView?>(R.id.scrollBtn)?.apply {
            onScrollBtnToggle = toggle@{
                val isNeedInputTruckNum =
                    selectLicensePlateNumberTv.text == getString(R.string.select_license_plate_number)

                if ((isNeedInputTruckNum || sealCodes.isEmpty() || inputTruckNumEt.text.isEmpty())) {
                    return@toggle
                } else {
                    checkSfVehicleNo(inputTruckNumEt.text.toString()) { isSucceed ->
                        if (isSucceed) submitTruckSeal()
                    }
                }
            }
        }
    }

    // Receives a scanned vehicle number. Null or empty values are dropped. The field is filled
    // only after the server accepts the number, and the success message is then toasted.
    override fun onItemSelected(item: String?) {
        if (item == null || item.isNullOrEmpty()) return

        checkSfVehicleNo(item) { isComplete ->
            if (isComplete) {
                ToastFacade.showError(getString(R.string.scanning_truck_num_success))

                inputTruckNumEt.setText(item)
                refreshScrollButton()
            }
        }
    }

    // Each scanned code not yet held gets a row and a list entry. Because the list grows during
    // the loop, repeats inside the incoming list are added once, for example ["X","X","Y"] adds X
    // and Y. The slider is refreshed once after the loop.
    override fun onSealUpReady(scannedSealCodeList: ArrayList<String>) {
        scannedSealCodeList.forEach { sealCode ->
            if (!containsSealCode(sealCode)) {
                val childView = LayoutInflater.from(this@TruckSealUpActivity).inflate(
                    R.layout.item_sf_order_num,
                    null
                )
                childView.layoutParams =
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(this@TruckSealUpActivity, 40f)
                    )
                childView.findViewById<TextView>(R.id.itemOrderNumTv).setText(sealCode)
                childView.findViewById<ImageView>(R.id.itemDeleteIv)
                    .setOnClickListener(SealCodeDeleteListener(sealCode, childView, this))
                truckSealCodeLl.addView(childView)
                sealCodes.add(sealCode)
            }
        }

        refreshScrollButton()
    }

    // Does the same as the inline delete lambda in the add handler: it removes the code and its
    // row, then re-checks the slider.
    private class SealCodeDeleteListener constructor(
        private val code: String,
        private val itemView: View,
        private val activity: TruckSealUpActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            activity.sealCodes.remove(code)
            activity.truckSealCodeLl.removeView(itemView)
            activity.refreshScrollButton()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    // Results are forwarded only when the fragment currently in truckLoadContainer is the log
    // fragment; otherwise they are dropped here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        supportFragmentManager.findFragmentById(R.id.truckLoadContainer)?.let {
            if (it is TruckSealLogFragment) {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
