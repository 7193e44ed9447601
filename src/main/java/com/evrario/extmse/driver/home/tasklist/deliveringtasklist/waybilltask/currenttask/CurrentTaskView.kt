/*
 * Shows the driver's current waybill stop and turns taps on it into navigation, calls, dialogs and
 * host callbacks. The host calls setData with a CurTaskModel. That call fills every child view,
 * rebinds all click listeners and stores the task in currentTask. Listeners read currentTask when
 * they fire, so they act on the latest task. The right-hand menu is built once in init and its
 * flags are refreshed on each setData. Print, exception, handover and route actions go to the host
 * through the CurrentTaskViewModel in viewModel. The load/unload time row is re-measured on every
 * layout pass by onGlobalLayout.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.maps.model.LatLng
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.callPhone
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.heremap.HereNavigationActivity
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.navi.NaviCarTypeDialog
import com.evrario.extmse.driver.home.navi.NaviLauncher
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortStatus
import com.evrario.extmse.driver.model.TruckModel
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.util.formatDistance
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.widget2.ContactPhoneDialog
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.NXImageUploaderListener
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import app.extensions.gone
import app.extensions.height
import app.extensions.visible
import app.extensions.getStatusBarHeight
import app.extensions.sf
import app.extensions.wrapContext
import app.extensions.wrapImageView
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.view_home_task_content.view.*

class CurrentTaskView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyle), ViewTreeObserver.OnGlobalLayoutListener {

    // Collapsed/expanded state of the load/unload time row, flipped by loadTimeExpandIv. setData
    // never resets it, so the state carries over to the next task.
    private var expanded = false

    // Set only by setData. While it is null, the menu callbacks and showRouteDialog reach their
    // let blocks and do nothing there.
    private var currentTask: CurTaskModel? = null
    // Keeps the last RouteListDialog so that its item listener can dismiss it after a route is
    // picked.
    private var dialog: Dialog? = null
    // A new dialog is created on every navigate tap. The field lets the type-choice callback
    // dismiss that same instance.
    internal var naviCarTypeDialog: NaviCarTypeDialog? = null
    // Assigned in init only when not in edit mode. setData reads it, so setData needs a runtime
    // (non-preview) instance.
    private lateinit var rightMenuPopupWindow: RightMenuPopup

    // Host-supplied callbacks. While this is null, the menu and route actions still log and
    // dismiss, but nothing reaches the host.
    var viewModel: CurrentTaskViewModel? = null

    // One listener object is shared by every setupImageUploader call. Its pictureDidChosenListener
    // is replaced each time.
    private var uploadConfig = NXImageUploaderListener()


    // Inflates the layout into this view. Setting up the popup menu and sizing statusView to the
    // status bar height are skipped in the layout editor.
    init {
        View.inflate(context, R.layout.view_home_task_content, this)
        if (!isInEditMode) {
            setupRightMenu()
            statusView.sf().height(context.wrapContext().getStatusBarHeight())
        }
    }

    // Builds the remaining-time label from day, hour and minute counts from TimeUtil. For example,
    // day=1, hour=3, minute=20 gives "1"+tian+"3"+hours (minutes are left out once days are
    // shown). Day=0, hour=2, minute=5 gives "2"+hours+"5"+minutes. Zero parts are skipped.
    private fun formatRemainingTime(etaTimeMilliseconds: Long, curTimeMilliseconds: Long): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        // Uses the absolute difference, so a past deadline still yields a positive duration; isDue
        // decides the overdue styling further down.
        val ms = if (etaTimeMilliseconds > curTimeMilliseconds) etaTimeMilliseconds - curTimeMilliseconds else curTimeMilliseconds - etaTimeMilliseconds
        val day = TimeUtil.getDays(ms)
        val hour = TimeUtil.getHours(ms)
        val minute = TimeUtil.getMinutes(ms)
        TimeUtil.getSeconds(ms)
        if (day != 0L) {
            builder.append("$day${ResourceUtils.getString(R.string.tian)}")
        }
        if (hour != 0L) {
            builder.append("$hour${ResourceUtils.getString(R.string.hours)}")
        }
        // Minutes appear only when the day count is zero, which keeps long durations to days and
        // hours.
        if (minute != 0L && day == 0L) {
            builder.append("$minute${ResourceUtils.getString(R.string.minutes)}")
        }
        // When every part is zero (for example under a minute), the builder is returned empty with
        // no prefix or spans.
        if (builder.isNotEmpty()) {
            // When isDue reports false for the ETA, the time_out prefix goes in at index 0 and the
            // whole text gets color_time_err.
            if (!TimeUtil.isDue(etaTimeMilliseconds)) {
                builder.insert(0, ResourceUtils.getString(R.string.time_out))
                // This span covers the first two characters and the next one covers the rest.
                // Together they size the whole text at 18dp.
                builder.setSpan(AbsoluteSizeSpan(dp2pxApp(18f)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                builder.setSpan(AbsoluteSizeSpan(dp2pxApp(18f)), 2, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                builder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_time_err)),
                    0, builder.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            } else {
                // In the on-time case, 18dp covers everything except the last character, which
                // keeps the TextView's own size.
                builder.setSpan(
                    AbsoluteSizeSpan(dp2pxApp(18f)),
                    0, builder.length - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }

        }

        return builder
    }


    // Navigates to the current station's parking coordinates. In HERE map mode it starts
    // HereNavigationActivity with the parking address and passes type through. Otherwise, type "0"
    // starts a truck route with the task's truck (or a default TruckModel), labelled with the
    // station address. Type "1" uses NaviLauncher.navigateTo, and any other type does nothing.
    // Because run is inline, a missing or unparsable latitude or longitude makes `?: return` leave
    // this function silently. The context must be an Activity.
    internal fun openNavigation(task: CurTaskModel, type: String) {
        if (MapManager.getMapType() == MapType.HERE) {
            (context as Activity).run {
                HereNavigationActivity.start(
                    this,
                    task.curStation?.parkingLat?.toDoubleOrNull() ?: return,
                    task.curStation?.parkingLng?.toDoubleOrNull() ?: return,
                    task.curStation?.parkingAddress ?: "",
                    type
                )
            }
            // Stops the HERE branch from also running the NaviLauncher branches below.
            return
        }
        if (type == "0") {
            NaviLauncher.startTruckRoute(
                task.truck ?: TruckModel(),
                LatLng(
                    task.curStation?.parkingLat?.toDoubleOrNull() ?: return,
                    task.curStation?.parkingLng?.toDoubleOrNull() ?: return
                ),
                task.curStation?.stationAddress ?: "",
                carType = type
            )
        } else if (type == "1") {
            NaviLauncher.navigateTo(
                context,
                task.curStation?.parkingLat?.toDoubleOrNull() ?: return,
                task.curStation?.parkingLng?.toDoubleOrNull() ?: return
            )
        }
    }

    // Works the same way as openNavigation, except the truck route is labelled with parkingAddress
    // instead of stationAddress. setData uses it for the Arrived, DeliveryPartly and Finish
    // states.
    internal fun openParkingNavigation(task: CurTaskModel, type: String) {
        if (MapManager.getMapType() == MapType.HERE) {
            (context as Activity).run {
                HereNavigationActivity.start(
                    this,
                    task.curStation?.parkingLat?.toDoubleOrNull() ?: return,
                    task.curStation?.parkingLng?.toDoubleOrNull() ?: return,
                    task.curStation?.parkingAddress ?: "",
                    type
                )
            }
            return
        }
        if (type == "0") {
            NaviLauncher.startTruckRoute(
                task.truck ?: TruckModel(),
                LatLng(
                    task.curStation?.parkingLat?.toDoubleOrNull() ?: return,
                    task.curStation?.parkingLng?.toDoubleOrNull() ?: return
                ),
                task.curStation?.parkingAddress ?: "",
                carType = type
            )
        } else if (type == "1") {
            NaviLauncher.navigateTo(
                context,
                task.curStation?.parkingLat?.toDoubleOrNull() ?: return,
                task.curStation?.parkingLng?.toDoubleOrNull() ?: return
            )
        }
    }

    // Passes denied permissions to HomeActivity. If the view sits in any other activity, the
    // failure is ignored.
    private fun permissionRequestFailed(permissions: List<String>) {
        (context as? HomeActivity)?.showPhotoPermissionDenied(permissions)
    }

    // Configures and binds the photo picker into imagesUploaderFramelayout of the hosting
    // AppCompatActivity. It allows up to 20 pictures, opens on the camera and parses upload
    // responses as UploadPicModel. When forbidOperation is true, the camera/gallery switch is
    // disabled. It runs again on every setData.
    private fun setupImageUploader(forbidOperation: Boolean) {
        val option = Option(
            themeColor = getColor2(R.color.color_app_blue),
            picStyle = PicViewStyle.Normal(),
            uploadUrl = "https://uploads.example/driver/uploadimg",
            uploadName = "file",
            responseClass = UploadPicModel::class.java,
            max = 20,
            statusBarHeightPx = StatusBarUtils.getStatusBarHeight(context!!),
            primaryVision = PrimaryVision.Camera,
            requestParams = null,
            showWhenBind = false,
            visionSwitchEnable = !forbidOperation
        )
        // Logs a stat event for each picture chosen. Assigning it replaces the logger set on the
        // previous call.
        uploadConfig.pictureDidChosenListener = {
            StatLogger.logStat(context!!, "currenttaskpg.photobt click 不装不卸路顺点击拍照按钮")
        }
        // Permission denials come back through permissionRequestFailed. The cast requires the
        // context to be an AppCompatActivity.
        ImagePicker.showPickerInActivity(
            context as AppCompatActivity,
            R.id.imagesUploaderFramelayout,
            ::permissionRequestFailed,
            option,
            null,
            uploadConfig
        )
    }

    // Reads the activity-held picker state for imagesUploaderFramelayout on every access. Nothing
    // is cached in this view.
    val uploadedImages: ArrayList<SealedUri>
        get() {
            return ImagePicker.getActivityPictures(context as AppCompatActivity, R.id.imagesUploaderFramelayout)
        }

    // Creates the popup once and binds its callbacks. Each callback logs a stat event and reads
    // currentTask at click time, so it acts on the most recent setData.
    private fun setupRightMenu() {
        rightMenuPopupWindow = RightMenuPopup(context).also {

            // Hands the current task to the host's print callback, then closes the menu.
            val printClickCallback: (RightMenuPopup) -> Unit = { popupWindow ->
                StatLogger.logStat(context, "taskdetailpg.printbt click 任务详情页右上角打印箱签按钮点击")
                currentTask?.let { task -> viewModel?.printBoxLabelCallback?.invoke(task) }
                popupWindow.dismissMenu()
            }
            // Closes the menu first, then opens location reporting. Nothing opens when the task
            // has no waybillId.
            val rpPositionCallback: (RightMenuPopup) -> Unit = { popupWindow ->
                popupWindow.dismissMenu()
                StatLogger.logStat(context, "taskdetailpg.rppositionbt click 任务详情页右上角上报位置按钮点击")
                currentTask?.detail?.waybillId?.let { waybillId ->
                    ReportLocationActivity.startWithPermission(context, waybillId)
                }
            }
            // Attaches the waybill id (possibly null) to the stat event before invoking the host's
            // exception callback.
            val exceptionCallback: (RightMenuPopup) -> Unit = {
                StatLogger.logStat(
                    context,
                    "taskdetailpg.rpexceptionbt click 任务详情页右上角上报异常按钮点击",
                    UatuExtraInfoModel(waybill_id = currentTask?.detail?.waybillId)
                )
                viewModel?.onInTransitExceptionClickCallback?.invoke()
                it.dismissMenu()
            }
            val transferCodeCallback: (RightMenuPopup) -> Unit = {
                StatLogger.logStat(context, "taskdetailpg.transfercodebt click 任务详情页右上角查看交接码按钮点击")
                viewModel?.handoverCodeCallback?.invoke()
                it.dismissMenu()

            }
            // Both visibility flags start false. setData overwrites them per task and rebinds.
            it.bindViewModel(RightMenuPopup.ViewModel(
                showReportLocation = false,
                showHandoverCode = false,
                isExternal = false,
                onPrintBoxLabelClickCallback = printClickCallback,
                onReportLocationClickCallback = rpPositionCallback,
                onInTransitExceptionClickCallback = exceptionCallback,
                onHandoverCodeClickCallback = transferCodeCallback
            ))
        }
    }

    // Opens the route list only when the task has a waybillId. It passes the station's lineSort as
    // text, or an empty string if there is none.
    private fun showRouteDialog() {
        currentTask?.detail?.waybillId?.let {
            dialog = RouteListDialog(
                context as Activity,
                it,
                currentTask?.curStation?.lineSort?.toString() ?: "",
                (object : RouteListDialog.OnItemClickListener {
                    override fun onItemClick(position: Int, item: RouteModel?) {
                        // A null item is ignored and the dialog stays open.
                        item ?: return
                        dialog?.dismiss()
                        viewModel?.showRouteCallback?.invoke(item)
                    }
                })
            )
            dialog?.show()
        }
    }


    // Registered on loadTimeTv's observer by setData, so it runs on every layout pass and rebuilds
    // the text from currentTask. When collapsed, it ellipsizes the text to the view's width minus
    // horizontal padding (less 0.1px). If that shortens the text, it shows the expand arrow and
    // the truncated text; otherwise it hides the arrow. When expanded, it shows the full text and
    // leaves the arrow as it is.
    override fun onGlobalLayout() {
        val loadUnloadTimeText = ResourceUtils.getString(R.string.load_unload_time) +
                "：${currentTask?.curStation?.loadUnloadTime ?: ""}"
        if (!expanded) {
            val content = TextUtils.ellipsize(
                loadUnloadTimeText,
                loadTimeTv.paint,
                loadTimeTv.width - loadTimeTv.paddingLeft - loadTimeTv.paddingRight - 0.1f,
                TextUtils.TruncateAt.END
            )
            // A shorter result means ellipsize had to truncate. For example, a 40-character label
            // cut to 25 characters shows the arrow.
            if (content.length < loadUnloadTimeText.length) {
                loadTimeExpandIv.visibility = View.VISIBLE
                loadTimeTv.text = content
            } else {
                loadTimeExpandIv.visibility = View.GONE
                loadTimeTv.text = loadUnloadTimeText
            }
        } else {
            loadTimeTv.text = loadUnloadTimeText
        }
    }

    // Main entry point. It must run with an AppCompatActivity context. It first copies the
    // picker's uploaded URLs into data, then stores the task. After that it fills the header, menu
    // button, operation labels, contacts, status tag and time section. Finally it fills the
    // drawers or the photo uploader, then the remark. Every listener is reassigned, so repeated
    // calls replace earlier bindings instead of adding to them.
    fun setData(data: CurTaskModel) {
        val picList = ImagePicker.getActivityPictures(context as AppCompatActivity, R.id.imagesUploaderFramelayout)
        // Keeps only SealedUri.Url entries, so pictures that have not finished uploading are not
        // included in imageUrls.
        data.imageUrls = ArrayList(picList.filterIsInstance(SealedUri.Url::class.java).map { it.uri })

        // Stored before any views are bound, because listeners and onGlobalLayout read
        // currentTask, not data.
        currentTask = data

        tvLineCode?.apply {
            text = "${ResourceUtils.getString(R.string.waybill_id)}：${data.detail?.waybillId ?: ""}"
        }

        // 图片上传设置
        setupImageUploader(data.detail?.isForbidPhotoEnable ?: false)

        // Empty when there is no next station name. The ETA is in seconds, so it is multiplied by
        // 1000 for TimeUtil. An unparsable ETA leaves empty parentheses.
        val nextRoute = if (data.nextStation?.stationName.isNullOrEmpty())
            ""
        else
            "${ResourceUtils.getString(R.string.next_station)}：${data.nextStation?.stationName ?: ""} " +
                    "(${data.nextStation?.eta?.toLongOrNull()?.let { TimeUtil.formatExpectDate(it * 1000) } ?: ""})"


        // The external badge shows only when isExternal is exactly 1.
        when {
            data.detail?.isExternal == 1 -> {
                externalIconIv.wrapImageView().visible()
            }
            else -> {
                externalIconIv.wrapImageView().gone()
            }
        }

        tvNextRoute?.text = nextRoute
        seeSortIv.setOnClickListener {
            StatLogger.logStat(context, "taskdetailpg.viewroutingbt click 任务详情页右上角查看路顺按钮点击")
            showRouteDialog()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Hidden only for an external task without handover. For example, isExternal=1 with
        // isHandoverEnable=false gives GONE. Internal tasks always show the button.
        moreOpeartionIv.visibility = when {
            currentTask?.detail?.isExternal == 1 ->
                if (currentTask?.detail?.isHandoverEnable == true) View.VISIBLE else View.GONE
            else -> View.VISIBLE
        }
        moreOpeartionIv?.setOnClickListener {
            rightMenuPopupWindow.showMenu(moreOpeartionIv)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        val deliveryOptions = data.curStation?.deliveryOptions
        // Each label shows when at least one delivery option has that load type. A null option
        // list hides all three.
        loadTv.visibility = if (deliveryOptions?.any { it.optionLoadType == LoadType.load } == true) View.VISIBLE else View.GONE
        unloadTv.visibility = if (deliveryOptions?.any { it.optionLoadType == LoadType.unload } == true) View.VISIBLE else View.GONE
        arriveTv.visibility = if (deliveryOptions?.any { it.optionLoadType == LoadType.noOperation } == true) View.VISIBLE else View.GONE
        // The return-empty label follows the no-operation label.
        returnEmptyTv.visibility = arriveTv.visibility

        stationName?.text = data.curStation?.stationName
        tvRouteDistance?.text = "< ${formatDistance(data.curStation?.distance ?: "")}"
        // Removing before adding keeps exactly one registration after repeated setData calls.
        loadTimeTv.viewTreeObserver.removeOnGlobalLayoutListener(this)
        loadTimeTv.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Changes only maxLines and the arrow icon. The next layout pass runs onGlobalLayout,
        // which sets the matching text.
        loadTimeExpandIv.setOnClickListener {
            expanded = !expanded
            if (expanded) {
                loadTimeTv.maxLines = Int.MAX_VALUE
                loadTimeExpandIv.setImageResource(R.drawable.icon_arrow_up_small)
            } else {
                loadTimeTv.maxLines = 1
                loadTimeExpandIv.setImageResource(R.drawable.icon_arrow_down_small)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The contact list is taken when the listener is bound. A null or empty list shows a
        // warning toast instead of the dialog.
        val stationContactPhoneList = data.curStation?.contactList
        currentStationContactPhoneTv.setOnClickListener { view ->
            if (stationContactPhoneList.isNullOrEmpty()) {
                ToastFacade.showWarning(
                    ResourceUtils.getString(R.string.no_phone_please_contact_client_service_if_you_have_any_questions)
                )
            } else {
                // Dials the number chosen in the popup. The popup is anchored to the window's
                // decor view at offset 0,0.
                ContactPhoneDialog(context, stationContactPhoneList) {
                    context.callPhone(it)
                }.showAtLocation(
                    (context as Activity).window.decorView,
                    Gravity.NO_GRAVITY,
                    0,
                    0
                )
            }
            UatuViewTrackingManager.trackViewOnClick(view)
        }

        // Sets the delivery status tag. A null or unlisted status leaves the tag's earlier text
        // and colours unchanged.
        when (data.curStation?.sortStatus) {
            SortStatus.Started, SortStatus.Arrived -> {
                deliverStatusTipTv.text = ResourceUtils.getString(R.string.not_transferred)
                deliverStatusTipTv.setTextColor(resources.getColor(R.color.color_e12f2f))
                deliverStatusTipTv.setBackgroundResource(R.drawable.shape_home_deliver_status_tip_non)
            }
            SortStatus.DeliveryPartly -> {
                deliverStatusTipTv.text = ResourceUtils.getString(R.string.transferred_partly)
                deliverStatusTipTv.setTextColor(resources.getColor(R.color.color_ff9a3f))
                deliverStatusTipTv.setBackgroundResource(R.drawable.shape_home_deliver_status_tip_part)
            }
            SortStatus.Finish -> {
                deliverStatusTipTv.text = ResourceUtils.getString(R.string.transfer_completed)
                deliverStatusTipTv.setTextColor(resources.getColor(R.color.color_9da6af))
                deliverStatusTipTv.setBackgroundResource(R.drawable.shape_home_deliver_status_tip_done)
            }
            else -> {

            }
        }

        // Comes from the first unload option only. It falls back to 0 when there is no such option
        // or no value.
        val materialRecoveryNeed =
            data.curStation?.deliveryOptions?.firstOrNull { it.optionLoadType == LoadType.unload }?.materialRecoveryNeed
                ?: 0

        // The tip needs both the waybill flag "1" and a positive need. For example, a flag of "1"
        // with a need of 0 keeps it hidden.
        recoveryTipTv.visibility =
            if (data.detail?.isMaterialRecovery == "1" && materialRecoveryNeed > 0) View.VISIBLE else View.GONE

        // Sets the time section and the navigate action by status. Started counts down to the ETA
        // and uses openNavigation. Arrived and DeliveryPartly show the actual arrival time, count
        // down to the ETD and use parking navigation. Finish shows dashes. Any other status leaves
        // the previous text and listener in place.
        when (data.curStation?.sortStatus) {
            SortStatus.Started -> {
                llExactTime.visibility = View.GONE
                tvRemainTimeTitle.text = ResourceUtils.getString(R.string.remaining_time)
                tvRemainTime?.setTextColor(resources.getColor(R.color.app_blue))
                // If the ETA cannot be parsed, tvRemainTime keeps whatever text it had before.
                data.curStation?.eta?.toLongOrNull()?.let {
                    tvRemainTime?.text = formatRemainingTime(it * 1000, TimeUtil.now())
                }
                tvAddressDetail.text = data.curStation?.stationAddress
                btnNavigate?.setOnClickListener {
                    // The chosen type string is passed to openNavigation, which acts only on "0"
                    // and "1" outside HERE mode.
                    naviCarTypeDialog = NaviCarTypeDialog(context as Activity)
                    naviCarTypeDialog?.showDialog { type ->
                        naviCarTypeDialog?.dismiss()
                        openNavigation(data, type)
                    }
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
            SortStatus.Arrived, SortStatus.DeliveryPartly -> {
                llExactTime.visibility = View.VISIBLE

                // The arrival time is in seconds, converted to milliseconds. A missing or
                // unparsable value shows "-".
                data.curStation?.ata?.toLongOrNull()?.let {
                    tvExactTime?.text = TimeUtil.formatMonthDayTime(it * 1000)
                } ?: kotlin.run {
                    tvExactTime?.text = "-"
                }
                tvRemainTimeTitle.text = ResourceUtils.getString(R.string.remaining_time_for_departure)
                tvRemainTime?.setTextColor(resources.getColor(R.color.color_complete_delivery_slider))
                data.curStation?.etd?.toLongOrNull()?.let {
                    tvRemainTime?.text = formatRemainingTime(it * 1000, TimeUtil.now())
                }
                tvAddressDetail.text = data.curStation?.stationAddress
                btnNavigate?.setOnClickListener {
                    naviCarTypeDialog = NaviCarTypeDialog(context as Activity)
                    naviCarTypeDialog?.showDialog { type ->
                        naviCarTypeDialog?.dismiss()
                        openParkingNavigation(data, type)
                    }
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
            SortStatus.Finish -> {
                llExactTime.visibility = View.GONE
                tvRemainTimeTitle.text = ResourceUtils.getString(R.string.remaining_time_unknown)
                tvRemainTime?.setTextColor(resources.getColor(R.color.color_333333))
                tvRemainTime?.text = "-"
                tvAddressDetail.text = data.curStation?.stationAddress
                btnNavigate?.setOnClickListener {
                    naviCarTypeDialog = NaviCarTypeDialog(context as Activity)
                    naviCarTypeDialog?.showDialog { type ->
                        naviCarTypeDialog?.dismiss()
                        openParkingNavigation(data, type)
                    }
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
            else -> {

            }
        }
        // The expected time always comes from the ETA, whatever the status, and falls back to "-".
        data.curStation?.eta?.toLongOrNull()?.let {
            tvExpectTime?.text = TimeUtil.formatMonthDayTime(it * 1000)
        } ?: kotlin.run { tvExpectTime?.text = "-" }

        // 右上角菜单
        val menuViewModel = rightMenuPopupWindow.viewModel
        // Updates the existing menu model's flags from the task and rebinds so the popup reflects
        // them. If the model is null, nothing is changed and null is bound.
        menuViewModel?.showReportLocation = data.detail?.isUploadPosition == "1"
        menuViewModel?.showHandoverCode = data.detail?.isHandoverEnable == true
        menuViewModel?.isExternal = data.detail?.isExternal == 1
        rightMenuPopupWindow.bindViewModel(menuViewModel)

        // A no-operation stop shows the photo uploader instead of the order drawers.
        if (data.isNoOpertations) {
            currentTaskOrderDrawerLl.visibility = View.GONE
            imagesUploaderLl.visibility = View.VISIBLE
        } else {
            currentTaskOrderDrawerLl.visibility = View.VISIBLE
            imagesUploaderLl.visibility = View.GONE

            // Clears drawers from the previous setData so that they do not pile up.
            currentTaskOrderDrawerLl.removeAllViews()
            // Adds one drawer per delivery option. Options that are not unload are labelled load.
            // External tasks use the cargo variant. SKU info shows when isShowSkuInfo is "1".
            deliveryOptions?.forEachIndexed { _, option ->
                currentTaskOrderDrawerLl.addView(
                    CurrentTaskDrawer(context).apply {
                        if (data.detail?.isExternal == 1) {
                            bindOrderListWithCargo(
                                DrawerOrderList(
                                    drawerName = ResourceUtils.getString(
                                        if (option.optionLoadType == LoadType.unload) R.string.unload
                                        else R.string.load
                                    ),
                                    orderList = option.optionOrderList ?: arrayListOf(),
                                    isShowSkuInfo = currentTask?.detail?.isShowSkuInfo == "1"
                                )
                            )
                        } else {
                            bindOrderList(
                                DrawerOrderList(
                                    drawerName = ResourceUtils.getString(
                                        if (option.optionLoadType == LoadType.unload) R.string.unload
                                        else R.string.load
                                    ),
                                    orderList = option.optionOrderList ?: arrayListOf(),
                                    isShowSkuInfo = currentTask?.detail?.isShowSkuInfo == "1"
                                )
                            )
                        }

                    }
                )
            }
        }

        // After a confirmed edit, the new remark goes to both the view and currentTask's detail,
        // so later reads see it.
        remarkView.setRemark(data.detail?.waybillRemark)
        remarkView.onRemarkEditClick = {
            RemarkEditDialog(
                context = context,
                waybillNo = data.detail?.waybillId,
                originalRemark = data.detail?.waybillRemark,
                onConfirm = {
                    remarkView.setRemark(it)
                    currentTask?.detail?.waybillRemark = it
                }
            ).show()
        }
    }

    // The action the task's bottom button offers (SortStatusSwitchMap maps it).
    enum class ActionState { ARRIVE, DELIVER, HIDDEN }

    // Callbacks the host gives to this view. Two optional ones are mutable and two are fixed at
    // construction. equals and hashCode go through each callback's own equals/hashCode, which is
    // typically identity for lambdas.
    class CurrentTaskViewModel(
        var showRouteCallback: ((RouteModel) -> Unit)? = null,
        var printBoxLabelCallback: ((CurTaskModel) -> Unit)? = null,
        val onInTransitExceptionClickCallback: () -> Unit,
        val handoverCodeCallback: (() -> Unit)?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CurrentTaskViewModel) return false

            if (showRouteCallback != other.showRouteCallback) return false
            if (printBoxLabelCallback != other.printBoxLabelCallback) return false
            if (onInTransitExceptionClickCallback != other.onInTransitExceptionClickCallback) return false
            if (handoverCodeCallback != other.handoverCodeCallback) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's nullable hashCode gives 0 for a null callback, so unset callbacks still
            // hash safely.
            var result = showRouteCallback.hashCode()
            result = 31 * result + printBoxLabelCallback.hashCode()
            result = 31 * result + onInTransitExceptionClickCallback.hashCode()
            result = 31 * result + handoverCodeCallback.hashCode()
            return result
        }

        /**
         * Prints each callback's own toString, with the labels written in this string.
         */
        override fun toString(): String {
            return "ViewModel(showRouteCallback=$showRouteCallback, printBoxLabelCallback=$printBoxLabelCallback, onInTransitExceptionClickCallback=$onInTransitExceptionClickCallback, onHandoverCodeClickCallback=$handoverCodeCallback)"
        }
    }

}
