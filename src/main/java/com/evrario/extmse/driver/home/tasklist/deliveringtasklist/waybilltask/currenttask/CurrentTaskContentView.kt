/*
 * Shows the current delivery task for a driver: waybill, next and current station, timing, load
 * and unload actions, contacts, remarks, a photo uploader and a popup menu. The host sets
 * viewModel for its callbacks, then calls setData with each CurTaskModel; setData stores the task
 * in curTask, fills every child view and rebinds click listeners. Menu actions, the route list and
 * the navigation buttons read curTask or the data captured by setData, then hand off to the host
 * callbacks, NavigateUtil or dialogs. onGlobalLayout trims the load and unload time line to one
 * line after layout, and loadTimeExpanded decides whether it stays trimmed. The context must be an
 * Activity, and an AppCompatActivity for the uploader, because several methods cast it.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import app.extensions.dpToPx
import app.extensions.formatTime
import app.extensions.getStatusBarHeight
import app.extensions.gone
import app.extensions.height
import app.extensions.sf
import app.extensions.visible
import app.extensions.width
import app.extensions.wrapContext
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.maps.model.LatLng
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.callPhone
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.widget2.ContactPhoneDialog
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.navigate.NavigateUtil
import com.evrario.extmse.driver.home.navi.NaviCarTypeDialog
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortStatus
import com.evrario.extmse.driver.model.TruckModel
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.formatDistance
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.imguploader.ImageUploadCallback
import com.evrario.lib.nxdesignx.imguploader.NXImageUploader
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import com.evrario.lib.nxdesignx.imguploader.UploaderOption
import app.resources.ResourceUtils
/**
 * Also registers itself as the global layout listener of the load time TextView, so onGlobalLayout
 * runs after each layout pass that setData triggers.
 */
class CurrentTaskContentView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * lateinit and only built in init outside edit mode, so in a layout preview any use of it
     * would throw.
     */
    private lateinit var rightMenuPopupWindow: RightMenuPopup

    /**
     * Kept so the item click listener can dismiss the same dialog it was opened from.
     */
    private var routeDialog: Dialog? = null

    /**
     * Set by the host before the user taps anything; while it is null, menu, route and print
     * actions do nothing beyond logging.
     */
    var viewModel: ViewModel? = null

    /**
     * Callbacks to the host: a picked route, printing box labels for the current task, the
     * in-transit exception menu item and the handover code menu item. Only the exception callback
     * is required; the others may be null and are then skipped.
     */
    data class ViewModel(var showRouteCallback: ((RouteModel) -> Unit)?, var printBoxLabelCallback: ((CurTaskModel) -> Unit)?, val onInTransitExceptionClickCallback: () -> Unit, val onHandoverCodeClickCallback: (() -> Unit)?)

    /**
     * Created lazily on the first navigate tap and reused for later taps and later setData calls.
     */
    private var navigator: NaviCarTypeDialog? = null

    init {
        View.inflate(context, R.layout.view_home_task_content, this)
        // The popup and the status bar sizing are skipped in the layout editor preview.
        if (!isInEditMode) {
            initRightMenuPopupWindow()
            val statusView = findViewById<View>(ViewIds.statusView)
            // Sizes the top spacer view to the status bar height so the content starts below the
            // status bar.
            statusView.sf().height(context.wrapContext().getStatusBarHeight())
        }
    }

    private fun showRouteListDialog() {
        // Does nothing until setData has supplied a task with a waybill id; the current station's
        // lineSort is passed as a string, or an empty string when missing.
        curTask?.detail?.waybillId?.let { id ->
            routeDialog = RouteListDialog(context as Activity, id, curTask?.curStation?.lineSort?.toString()
                    ?: "", object : RouteListDialog.OnItemClickListener {
                override fun onItemClick(position: Int, model: RouteModel?) {
                    // Null rows are ignored and leave the dialog open.
                    model ?: return
                    // The dialog is dismissed before the route reaches the host callback.
                    routeDialog?.dismiss()
                    viewModel?.showRouteCallback?.invoke(model)
                }
            })
            routeDialog?.show()
        }
    }

    /**
     * Builds the text for the time left between highlightMS and referTimestampMS (both in ms); the
     * absolute difference is used, so a time that has passed still gives a positive span.
     */
    private fun buildRemainingText(highlightMS: Long, referTimestampMS: Long): SpannableStringBuilder {
        // For example, a target of 9,000,000 and a reference of 3,600,000 give 5,400,000 ms, and
        // swapping them gives the same value.
        val finalTime = if (referTimestampMS > highlightMS) referTimestampMS - highlightMS else highlightMS - referTimestampMS
        val days = TimeUtil.getDays(finalTime)
        val hours = TimeUtil.getHours(finalTime)
        val minutes = TimeUtil.getMinutes(finalTime)
        TimeUtil.getSeconds(finalTime)
        return SpannableStringBuilder().apply {
            // Each part appears only when its count is non-zero; minutes are dropped once there
            // are days. If TimeUtil returns 2 days, 3 hours and 15 minutes, the text is 2 plus the
            // tian string and 3 plus the hours string, without the minutes.
            if (days != 0L) {
                append("${days}" + ResourceUtils.getString(R.string.tian))
            }
            if (hours != 0L) {
                append("${hours}" + ResourceUtils.getString(R.string.hours))
            }
            if (minutes != 0L && days == 0L) {
                append("${minutes}" + ResourceUtils.getString(R.string.minutes))
            }
            // An empty builder (every part zero) gets no prefix and no spans.
            if (this.isNotEmpty()) {
                // When TimeUtil.isDue reports false for the target, the time_out string is put in
                // front and the whole text is drawn in color_time_err at 18dp.
                if (!TimeUtil.isDue(highlightMS)) {
                    insert(0, ResourceUtils.getString(R.string.time_out))
                    setSpan(AbsoluteSizeSpan(dp2pxApp(18.0f)), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    setSpan(AbsoluteSizeSpan(dp2pxApp(18.0f)), 2, this.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    setSpan(ForegroundColorSpan(resources.getColor(R.color.color_time_err)), 0, this.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                } else {
                    setSpan(AbsoluteSizeSpan(dp2pxApp(18.0f)), 0, this.length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
            }
        }
    }

    /**
     * One callback object is shared by every uploader start; each initImagesUploaderView call only
     * replaces its chosen-picture listener.
     */
    private val uploadCallbacks: ImageUploadCallback = ImageUploadCallback()

    /**
     * Starts the image picker inside the imagesUploaderFramelayout container of the host activity,
     * with up to 20 pictures and camera as the first view.
     */
    private fun initImagesUploaderView(isForbidPhotoEnable: Boolean) {
        val uploaderOption = UploaderOption(
                themeColor = getColor2(R.color.color_app_blue),
                picStyle = PicViewStyle.Normal(),
                uploadUrl = "https://upload.example/driver/uploadimg",
                uploadName = "file",
                responseClass = UploadPicModel::class.java,
                max = 20,
                cameraSwitchEnable = !isForbidPhotoEnable,
                statusBarHeightPx = StatusBarUtils.getStatusBarHeight(context),
                primaryVision = PrimaryVision.Camera
        )
        // Choosing a picture only logs a stat event; the uploaded result is read later through
        // NXImageUploader.getSelectedUris.
        uploadCallbacks.pictureDidChosenListener = {
            StatLogger.logStat(context, "currenttaskpg.photobt click 不装不卸路顺点击拍照按钮")
        }
        // Permission failures are routed to permissionRequestFailed; the context must be an
        // AppCompatActivity or the cast throws.
        NXImageUploader.startImagePickerInActivity(context as AppCompatActivity, R.id.imagesUploaderFramelayout, ::permissionRequestFailed, uploaderOption, null, uploadCallbacks)
    }

    /**
     * Builds the popup once with every optional item hidden; setData later turns items on by
     * editing the same popup view model.
     */
    private fun initRightMenuPopupWindow() {
        rightMenuPopupWindow = RightMenuPopup(context)
        rightMenuPopupWindow.bindViewModel(RightMenuPopup.ViewModel(false, false, false, onPrintBoxLabelClickCallback = {
            StatLogger.logStat(context, "taskdetailpg.printbt click 任务详情页右上角打印箱签按钮点击")
            curTask?.apply {
                // The labeled this reaches the outer view's viewModel, not the popup's own one;
                // the task is passed only if setData has run.
                this@CurrentTaskContentView.viewModel?.printBoxLabelCallback?.invoke(this)
            }
            dismissMenu()
        }, onReportLocationClickCallback = {
            dismissMenu()
            StatLogger.logStat(context, "taskdetailpg.rppositionbt click 任务详情页右上角上报位置按钮点击")
            curTask?.detail?.waybillId?.let { waybillId ->
                ReportLocationActivity.startWithPermission(context, waybillId)
            }
        }, onInTransitExceptionClickCallback = {
            val uatuExtraInfoModel = UatuExtraInfoModel(waybill_id = curTask?.detail?.waybillId)
            StatLogger.logStat(context, "taskdetailpg.rpexceptionbt click 任务详情页右上角上报异常按钮点击", uatuExtraInfoModel)
            this@CurrentTaskContentView.viewModel?.onInTransitExceptionClickCallback?.invoke()
            dismissMenu()
        }, onHandoverCodeClickCallback = {
            StatLogger.logStat(context, "taskdetailpg.transfercodebt click 任务详情页右上角查看交接码按钮点击")
            this@CurrentTaskContentView.viewModel?.onHandoverCodeClickCallback?.invoke()
            dismissMenu()
        }))

    }

    /**
     * The task last passed to setData; null until then, so menu and route actions do nothing
     * before the first call.
     */
    private var curTask: CurTaskModel? = null

    /**
     * Whether the user expanded the load time line; setData never resets it, so the state carries
     * over to the next task.
     */
    private var loadTimeExpanded = false

    /**
     * Runs after layout, when loadTimeTv has a real width to measure against.
     */
    override fun onGlobalLayout() {
        // Rebuilt from curTask on every call, so it follows the latest setData even before the
        // user taps anything.
        val loadTime = ResourceUtils.getString(R.string.load_unload_time) + "：" + (curTask?.curStation?.loadUnloadTime ?: "")
        val loadTimeTv = findViewById<TextView>(ViewIds.loadTimeTv)
        if (!loadTimeExpanded) {
            val paddingLeft = loadTimeTv.paddingLeft
            val paddingRight = loadTimeTv.paddingRight
            // Width available for text is the view width minus horizontal padding, less 0.1f so
            // text that exactly fills the line is not counted as fitting.
            val ellipsize = TextUtils.ellipsize(loadTime, loadTimeTv.paint, loadTimeTv.width.toFloat() - paddingLeft - paddingRight - 0.1f, TextUtils.TruncateAt.END)
            // A shorter result means the text was cut: the expand arrow is shown and the cut text
            // is kept. For example, text that needs 300px in a 250px content area comes back
            // ending in an ellipsis.
            if (ellipsize.length < loadTime.length) {
                findViewById<ImageView>(ViewIds.loadTimeExpandIv).visibility = View.VISIBLE
                loadTimeTv.text = ellipsize
                return
            }
            // The text fits, so no arrow is needed.
            findViewById<ImageView>(ViewIds.loadTimeExpandIv).visibility = View.GONE
        }
        // Reached when the text fits or when the line is expanded; the full text is then shown and
        // maxLines decides the wrapping.
        loadTimeTv.text = loadTime
    }

    /**
     * Must be called on the main thread after the view is attached to an AppCompatActivity; it can
     * be called again for a new task and rebinds every listener.
     */
    fun setData(data: CurTaskModel) {

        // Reads the current selection before initImagesUploaderView starts the picker again, and
        // keeps only SealedUri.Url entries, stored as their uri values in data.imageUrls.
        val images = NXImageUploader.getSelectedUris(context as AppCompatActivity, R.id.imagesUploaderFramelayout)
        data.imageUrls = images.filterIsInstance<SealedUri.Url>().mapTo(ArrayList()) { it.uri }
        curTask = data
        (findViewById<TextView>(ViewIds.tvLineCode))?.apply {
            val label = ResourceUtils.getString(R.string.waybill_id) + "："
            this.text = label + (data.detail?.waybillId ?: "")
        }

        // The camera switch is turned off only when isForbidPhotoEnable is true; null counts as
        // false.
        initImagesUploaderView(data.detail?.isForbidPhotoEnable == true)

        var lineName = ""
        val nextStation = data.nextStation
        // Left empty when the next station has no name; a missing or non-numeric eta gives empty
        // parentheses after the name.
        if (!nextStation?.stationName.isNullOrEmpty()) {
            val label = ResourceUtils.getString(R.string.next_station) + "："
            // eta is in seconds and is turned into ms for formatting; an eta of 90 becomes 90000.
            lineName = label + (data.nextStation?.stationName ?: "") + " (" + (data.nextStation?.eta?.toLongOrNull()?.let { TimeUtil.formatExpectDate(it * 1000L) } ?: "") + ')'
        }

        val externalIconIv = findViewById<ImageView>(ViewIds.externalIconIv)
        // Only the value 1 counts as external here and in the other isExternal checks.
        if (data.detail?.isExternal == 1) {
            externalIconIv.sf().visible()
        } else {
            externalIconIv.sf().gone()
        }

        findViewById<TextView>(ViewIds.tvNextRoute)?.text = lineName

        findViewById<ImageView>(ViewIds.seeSortIv).setOnClickListener {
            StatLogger.logStat(context, "taskdetailpg.viewroutingbt click 任务详情页右上角查看路顺按钮点击")
            showRouteListDialog()
        }

        // External tasks show the more button only when handover is enabled; all other tasks
        // always show it.
        findViewById<ImageView>(ViewIds.moreOpeartionIv).visibility = if (curTask?.detail?.isExternal == 1) {
            if (curTask?.detail?.isHandoverEnable == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.VISIBLE
        }


        findViewById<ImageView>(ViewIds.moreOpeartionIv)?.apply {
            // Finds the button again inside the listener and uses it as the popup anchor.
            setOnClickListener { rightMenuPopupWindow.showMenu(this@CurrentTaskContentView.findViewById<ImageView>(ViewIds.moreOpeartionIv)) }
        }

        val deliveryOptions = data.curStation?.deliveryOptions


        // Each action icon shows when at least one delivery option has the matching load type; a
        // null option list hides all of them.
        findViewById<ImageView>(ViewIds.loadTv).setVisibility(if (deliveryOptions?.any { it.optionLoadType == LoadType.load } == true) View.VISIBLE else View.GONE)
        findViewById<ImageView>(ViewIds.unloadTv).setVisibility(if (deliveryOptions?.any { it.optionLoadType == LoadType.unload } == true) View.VISIBLE else View.GONE)
        findViewById<ImageView>(ViewIds.arriveTv).setVisibility(if (deliveryOptions?.any { it.optionLoadType == LoadType.noOperation } == true) View.VISIBLE else View.GONE)
        // Copies arriveTv's visibility, so it has to run after the line above.
        findViewById<ImageView>(ViewIds.returnEmptyTv).setVisibility(findViewById<ImageView>(ViewIds.arriveTv).visibility)

        findViewById<TextView>(ViewIds.stationName)?.text = data.curStation?.stationName

        (findViewById<TextView>(ViewIds.tvRouteDistance))?.apply {
            // A null distance is passed to formatDistance as an empty string.
            this.text = ("< " + formatDistance(data.curStation?.distance
                    ?: ""))
        }

        val loadTimeTv = findViewById<TextView>(ViewIds.loadTimeTv)
        val loadTimeExpandIv = findViewById<ImageView>(ViewIds.loadTimeExpandIv)
        // Removing before adding keeps repeated setData calls from registering this view as a
        // listener more than once.
        loadTimeTv.viewTreeObserver.removeOnGlobalLayoutListener(this)
        loadTimeTv.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Toggling changes maxLines and the arrow; the next layout pass then runs onGlobalLayout,
        // which keeps or drops the ellipsis based on the new flag.
        loadTimeExpandIv.setOnClickListener {
            loadTimeExpanded = !loadTimeExpanded
            if (loadTimeExpanded) {
                loadTimeTv.maxLines = Int.MAX_VALUE
                loadTimeExpandIv.setImageResource(R.drawable.icon_arrow_up_small)
            } else {
                loadTimeTv.maxLines = 1
                loadTimeExpandIv.setImageResource(R.drawable.icon_arrow_down_small)
            }

        }

        // Captured now, so the listener below uses this task's contacts even if curTask changes
        // later.
        val contacts = data.curStation?.contactList
        val currentStationContactPhoneTv = findViewById<TextView>(ViewIds.currentStationContactPhoneTv)
        // Hidden for overseas sessions; otherwise a tap with no contacts shows a toast, and a tap
        // with contacts opens a picker that dials the chosen value.
        currentStationContactPhoneTv.visibility = if (DriverSession.isOverseas()) View.GONE else View.VISIBLE
        currentStationContactPhoneTv.setOnClickListener {
            if (contacts.isNullOrEmpty()) {
                ToastFacade.showToast(ResourceUtils.getString(R.string.no_phone_please_contact_client_service_if_you_have_any_questions))
            } else {
                ContactPhoneDialog(context, contacts, { value ->
                    context.callPhone(value)
                }).showAtLocation((context as Activity).window.decorView, Gravity.NO_GRAVITY, 0, 0)
            }
        }

        // Sets the status badge text, color and background; other or null statuses leave the badge
        // as it was.
        when (data.curStation?.sortStatus) {
            SortStatus.Arrived, SortStatus.Started -> {
                findViewById<TextView>(ViewIds.deliverStatusTipTv).text = ResourceUtils.getString(R.string.not_transferred)
                findViewById<TextView>(ViewIds.deliverStatusTipTv).setTextColor(resources.getColor(R.color.color_e12f2f))
                findViewById<TextView>(ViewIds.deliverStatusTipTv).setBackgroundResource(R.drawable.shape_home_deliver_status_tip_non)
            }
            SortStatus.DeliveryPartly -> {
                findViewById<TextView>(ViewIds.deliverStatusTipTv).text = ResourceUtils.getString(R.string.transferred_partly)
                findViewById<TextView>(ViewIds.deliverStatusTipTv).setTextColor(resources.getColor(R.color.color_ff9a3f))
                findViewById<TextView>(ViewIds.deliverStatusTipTv).setBackgroundResource(R.drawable.shape_home_deliver_status_tip_part)
            }
            SortStatus.Finish -> {
                findViewById<TextView>(ViewIds.deliverStatusTipTv).text = ResourceUtils.getString(R.string.transfer_completed)
                findViewById<TextView>(ViewIds.deliverStatusTipTv).setTextColor(resources.getColor(R.color.color_9da6af))
                findViewById<TextView>(ViewIds.deliverStatusTipTv).setBackgroundResource(R.drawable.shape_home_deliver_status_tip_done)
            }
            else -> {
            }
        }
        // Uses only the first unload option; no unload option, or a null need, counts as 0.
        val recoveryNeed = (data.curStation?.deliveryOptions?.firstOrNull { it.optionLoadType == LoadType.unload }?.materialRecoveryNeed)
                ?: 0

        // The tip shows only when the detail flag equals the string "1" and the need is greater
        // than 0.
        findViewById<TextView>(ViewIds.recoveryTipTv).visibility = if (data.detail?.isMaterialRecovery == "1" && recoveryNeed > 0) View.VISIBLE else View.GONE

        when (data.curStation?.sortStatus) {
            // Started: the exact-time row is hidden, the countdown targets eta, and navigation
            // goes to the parking address.
            SortStatus.Started -> {
                findViewById<LinearLayout>(ViewIds.llExactTime).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvRemainTimeTitle).text = ResourceUtils.getString(R.string.remaining_time)
                findViewById<TextView>(ViewIds.tvRemainTime)?.setTextColor(resources.getColor(R.color.app_blue))
                // A missing or non-numeric eta leaves the remaining time text unchanged.
                data.curStation?.eta?.toLongOrNull()?.let { longTime ->
                    findViewById<TextView>(ViewIds.tvRemainTime)?.text =
                            buildRemainingText(longTime * 1000L, TimeUtil.now())
                }
                findViewById<TextView>(ViewIds.tvAddressDetail).text = data.curStation?.stationAddress
                findViewById<LinearLayout>(ViewIds.btnNavigate)?.setOnClickListener {
                    StatLogger.logStat(context, "taskdatailpg.guidebt click 任务详情页导航按钮点击")
                    if (navigator == null) {
                        navigator = NaviCarTypeDialog(context as Activity)
                    }
                    // When the dialog returns "1", navigation starts at once; any other value
                    // first goes through NavigateUtil.checkBeforeNavigate and starts only if
                    // granted.
                    navigator?.showDialog {
                        if (it == "1") {
                            callNavigateToParking(data, it)
                        } else {
                            NavigateUtil.checkBeforeNavigate(context) { granted ->
                                if (granted) {
                                    callNavigateToParking(data, it)
                                }
                            }
                        }
                    }
                }
            }
            // Arrived or partly delivered: the actual arrival time is shown, the countdown targets
            // etd, and navigation goes to the station address.
            SortStatus.Arrived, SortStatus.DeliveryPartly -> {
                findViewById<LinearLayout>(ViewIds.llExactTime).visibility = View.VISIBLE
                // ata is in seconds; a missing or non-numeric value shows "-".
                data.curStation?.ata?.toLongOrNull()?.let { longTime ->
                    findViewById<TextView>(ViewIds.tvExactTime)?.text = TimeUtil.formatMonthDayTime(longTime * 1000L)
                } ?: run {
                    findViewById<TextView>(ViewIds.tvExactTime)?.text = "-"
                }
                findViewById<TextView>(ViewIds.tvRemainTimeTitle).text = ResourceUtils.getString(R.string.remaining_time_for_departure)
                findViewById<TextView>(ViewIds.tvRemainTime)?.setTextColor(resources.getColor(R.color.color_complete_delivery_slider))
                data.curStation?.etd?.toLongOrNull()?.let { longTime ->
                    findViewById<TextView>(ViewIds.tvRemainTime)?.text =
                            buildRemainingText(longTime * 1000L, TimeUtil.now())
                }
                findViewById<TextView>(ViewIds.tvAddressDetail).text = data.curStation?.stationAddress
                findViewById<LinearLayout>(ViewIds.btnNavigate)?.setOnClickListener {
                    StatLogger.logStat(context, "taskdatailpg.guidebt click 任务详情页导航按钮点击")
                    if (navigator == null) {
                        navigator = NaviCarTypeDialog(context as Activity)
                    }
                    navigator?.showDialog {
                        if (it == "1") {
                            callNavigateToStation(data, it)
                        } else {
                            NavigateUtil.checkBeforeNavigate(context) { granted ->
                                if (granted) {
                                    callNavigateToStation(data, it)
                                }
                            }
                        }
                    }
                }
            }
            // Finished: no countdown, a "-" placeholder, and navigation still targets the station.
            SortStatus.Finish -> {
                findViewById<LinearLayout>(ViewIds.llExactTime).visibility = View.GONE
                findViewById<TextView>(ViewIds.tvRemainTimeTitle).text = ResourceUtils.getString(R.string.remaining_time_unknown)
                findViewById<TextView>(ViewIds.tvRemainTime)?.setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(ViewIds.tvRemainTime)?.text = "-"
                findViewById<TextView>(ViewIds.tvAddressDetail).text = data.curStation?.stationAddress
                findViewById<LinearLayout>(ViewIds.btnNavigate)?.setOnClickListener {
                    StatLogger.logStat(context, "taskdatailpg.guidebt click 任务详情页导航按钮点击")
                    if (navigator == null) {
                        navigator = NaviCarTypeDialog(context as Activity)
                    }
                    navigator?.showDialog {
                        if (it == "1") {
                            callNavigateToStation(data, it)
                        } else {
                            NavigateUtil.checkBeforeNavigate(context) { granted ->
                                if (granted) {
                                    callNavigateToStation(data, it)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }

        // Shown for every status; a missing or non-numeric eta shows "-".
        data.curStation?.eta?.toLongOrNull()?.run {
            findViewById<TextView>(ViewIds.tvExpectTime)?.text = TimeUtil.formatMonthDayTime(this * 1000L)
        } ?: run {
            findViewById<TextView>(ViewIds.tvExpectTime)?.text = "-"
        }

        // Edits the popup's existing view model in place and binds it again; if the popup had no
        // view model, null is passed.
        rightMenuPopupWindow.bindViewModel(rightMenuPopupWindow.viewModel?.apply {
            showReportLocation = data.detail?.isUploadPosition == "1"
            showHandoverCode = data.detail?.isHandoverEnable == true
            isExternal = data.detail?.isExternal == 1
        })

        // Tasks with no operations show the photo uploader instead of the order drawers.
        if (data.isNoOpertations) {
            findViewById<LinearLayout>(ViewIds.currentTaskOrderDrawerLl).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.imagesUploaderLl).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.currentTaskOrderDrawerLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.imagesUploaderLl).visibility = View.GONE
            // Drawers are rebuilt from scratch on each call, one per delivery option, so old ones
            // don't pile up.
            findViewById<LinearLayout>(ViewIds.currentTaskOrderDrawerLl).removeAllViews()
            deliveryOptions?.forEachIndexed { index, deliveryOptionModel ->
                val orderTaskDrawerView = OrderTaskDrawerView(context)
                val isExternal = data.detail?.isExternal == 1
                // Only unload gets its own label; load, noOperation and any other type use the
                // load label.
                val operationName: String = when (deliveryOptionModel.optionLoadType) {
                    LoadType.load -> {
                        ResourceUtils.getString(R.string.load)
                    }
                    LoadType.unload -> {
                        ResourceUtils.getString(R.string.unload)
                    }
                    else -> {
                        ResourceUtils.getString(R.string.load)
                    }
                }
                val showSkuInfo = curTask?.detail?.isShowSkuInfo == "1"
                // External tasks use the merged drawer layout; a null order list becomes an empty
                // list.
                if (isExternal) {
                    orderTaskDrawerView.updateMerged(DrawerOrderList(drawerName = operationName, orderList = (deliveryOptionModel.optionOrderList
                            ?: ArrayList()), isShowSkuInfo = showSkuInfo))
                } else {
                    orderTaskDrawerView.update(DrawerOrderList(drawerName = operationName, orderList = (deliveryOptionModel.optionOrderList
                            ?: ArrayList()), isShowSkuInfo = showSkuInfo))
                }
                findViewById<LinearLayout>(ViewIds.currentTaskOrderDrawerLl).addView(orderTaskDrawerView)
            }
        }

        findViewById<RemarkView>(ViewIds.remarkView).setRemark(data.detail?.waybillRemark)
        // After an edit the new remark updates both the view and curTask's detail, so later reads
        // of curTask see it.
        findViewById<RemarkView>(ViewIds.remarkView).onRemarkEditClick = {
            CurrentTaskRemarkEditDialog(context, data.detail?.waybillId, data.detail?.waybillRemark) {
                findViewById<RemarkView>(ViewIds.remarkView).setRemark(it)
                curTask?.detail?.waybillRemark = it
            }.show()
        }

    }

    /**
     * Coordinates always come from parkingLat and parkingLng; the station address is only the
     * label. Overseas sessions always use Google navigation whatever tab was chosen.
     */
    private fun callNavigateToStation(lineUI: CurTaskModel, tabPosition: String) {
        if (DriverSession.isOverseas()) {
            // A missing or non-numeric coordinate returns without navigating.
            val lat = lineUI.curStation?.parkingLat?.toDoubleOrNull() ?: return
            val lon = lineUI.curStation?.parkingLng?.toDoubleOrNull() ?: return
            NavigateUtil.startGoogleNavi(context, lat, lon)
        } else {
            // Only "0" and "1" do anything; any other value returns without navigating.
            when (tabPosition) {
                "0" -> {
                    // A task with no truck gets a default TruckModel for route planning.
                    val truckUI = lineUI.truck ?: TruckModel()
                    val lat = lineUI.curStation?.parkingLat?.toDoubleOrNull() ?: return
                    val lon = lineUI.curStation?.parkingLng?.toDoubleOrNull() ?: return
                    val target = LatLng(lat, lon)

                    NavigateUtil.showTruckRoute(truckUI, target, lineUI.curStation?.stationAddress
                            ?: "", tabPosition)
                }
                "1" -> {
                    val lat = lineUI.curStation?.parkingLat?.toDoubleOrNull() ?: return
                    val lon = lineUI.curStation?.parkingLng?.toDoubleOrNull() ?: return
                    NavigateUtil.startNavigation(context, lat, lon)
                }
            }
        }

    }

    /**
     * Same flow as callNavigateToStation; the only difference is that the truck route label is the
     * parking address.
     */
    private fun callNavigateToParking(lineUI: CurTaskModel, tabPosition: String) {
        if (DriverSession.isOverseas()) {
            val lat = lineUI.curStation?.parkingLat?.toDoubleOrNull() ?: return
            val lon = lineUI.curStation?.parkingLng?.toDoubleOrNull() ?: return
            NavigateUtil.startGoogleNavi(context, lat, lon)
        } else {
            when (tabPosition) {
                "0" -> {
                    val truckUI = lineUI.truck ?: TruckModel()
                    val lat = lineUI.curStation?.parkingLat?.toDoubleOrNull() ?: return
                    val lon = lineUI.curStation?.parkingLng?.toDoubleOrNull() ?: return
                    val target = LatLng(lat, lon)
                    NavigateUtil.showTruckRoute(truckUI, target, lineUI.curStation?.parkingAddress
                            ?: "", tabPosition)
                }
                "1" -> {
                    val lat = lineUI.curStation?.parkingLat?.toDoubleOrNull() ?: return
                    val lon = lineUI.curStation?.parkingLng?.toDoubleOrNull() ?: return
                    NavigateUtil.startNavigation(context, lat, lon)
                }
            }
        }

    }

    /**
     * Denied permissions are shown only when the host is a HomeActivity; any other host ignores
     * them.
     */
    private fun permissionRequestFailed(deniedPermissions: List<String>) {
        (context as? HomeActivity)?.showPhotoPermissionDenied(deniedPermissions)
    }

    /**
     * Returns every selected entry, unlike setData, which keeps only the Url entries.
     */
    fun getUploadedImages(): ArrayList<SealedUri> = NXImageUploader.getSelectedUris(context as AppCompatActivity, R.id.imagesUploaderFramelayout)

}
