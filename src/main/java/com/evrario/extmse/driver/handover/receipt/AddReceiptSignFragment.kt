/*
 * Collects the receipt photos and electronic signatures for a set of orders, then hands the chosen
 * orders, uploaded photo URLs and signature data to the caller through confirmCallback.
 * newInstance stores its inputs as JSON and a Serializable in the arguments Bundle, and
 * onViewCreated parses them back into fields that the commit handler, the signature rows and the
 * order relation picker all read. Signature rows are SignatureView children of signviewLl; tapping
 * one opens SignActivity with the row's child index, and a type 6000 EventBean carrying that index
 * and a local path fills the row back in. Receipt photos live in an ImagePicker fragment inside
 * receiptFramelayout and are read back from it at commit time. The EventBus subscription lasts
 * from onViewCreated to onDestroyView.
 */
package com.evrario.extmse.driver.handover.receipt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.model.CurTaskDetailModel
import com.evrario.extmse.driver.model.OptionActions
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.UploadPicModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.Option
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.fragment_add_receipt_sign.*
import org.greenrobot.eventbus.Subscribe

/**
 * 添加回执和电子签名 fragment
 */
class AddReceiptSignFragment : BaseTitleFragment() {

    /**
     * Parsed from the Bundle in onViewCreated; null when the JSON is missing or fails to parse, so
     * every read goes through safe calls.
     */
    private var optionActions: OptionActions? = null
    /**
     * Also null on a parse failure; then relation is treated as disabled and photos as not
     * forbidden.
     */
    private var taskDetail: CurTaskDetailModel? = null
    /**
     * Set directly on the instance by newInstance rather than through the Bundle, since a lambda
     * is not put in the arguments.
     */
    private var confirmCallback: (
        (orderModels: List<OrderModel>, picUrlList: List<String>, signaturedataList: List<SignatureData>) -> Unit
    )? = null
    /**
     * Shared with ChooseOrderCodeFragment and the commit handler; relateOrders refills this same
     * list in place instead of swapping it.
     */
    private var orderModels: ArrayList<OrderModel> = ArrayList()
    /**
     * Receipt images already on the server; they seed the picker as SealedUri.Url entries.
     */
    private var signImgUrls: ArrayList<String> = ArrayList()

    /** 驿站详细地址，传给签名页 */
    private var stationAddress: String = ""

    /**
     * Lets ImagePicker consume the back press first; otherwise asks before leaving. Always returns
     * true, so the press never falls through.
     */
    override fun getOnBackPressSupport(): Boolean {
        val activity = activity as AppCompatActivity
        if (ImagePicker.handleBackPress(activity)) return true
        showExitConfirmDialog()
        return true
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_receipt_sign, container, false)
    }

    /**
     * Pairs with the register call in onViewCreated so no events arrive after the view is gone.
     */
    override fun onDestroyView() {
        EventPoster.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        // The index is a child position in signviewLl, the same value onEmptyClick and
        // onResignClick pass to SignActivity.start; -1 or a non-SignatureView child is ignored.
        if (eventBean.type == 6000) {
            val path = eventBean.message
            val index = eventBean.data as Int
            if (index > -1) {
                val signView = signviewLl?.getChildAt(index) as? SignatureView
                signView?.applyLocalPath(path)
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Exposure log; the waybill id is null if taskDetail could not be parsed.
        StatLogger.logStat(
            context!!,
            "signaturepg show 任务详情，添加电子签名页面曝光",
            UatuExtraInfoModel(waybill_id = taskDetail?.waybillId)
        )
    }

    override fun onTitleViewCreated(titleView: TitleView) {
        super.onTitleViewCreated(titleView)
        val originType = getReceiptOriginType()
        // Both origin types get the same combined title here; onViewCreated later sets mTitleView
        // from the signature list.
        when (originType) {
            ReceiptOriginType.DELIVERY, ReceiptOriginType.CREATE_TASK ->
                titleView.setTitleText(getString(R.string.upload_the_receipt_and_electronic_signature))
        }
        // The title back arrow pops directly, without the exit confirmation used by the system
        // back press.
        titleView.setLeftClickListener {
            pop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventPoster.register(this)

        // 解析 orderModels
        val jsonOrders = arguments?.getString(ARG_ORDER_MODEL_LIST_JSON).orEmpty()
        // A parse exception falls back to an empty list, which later blocks commit with the
        // not-associated message.
        orderModels = try {
            Gson().fromJson(jsonOrders, object : TypeToken<ArrayList<OrderModel>>() {}.type)
        } catch (e: Exception) { ArrayList() }

        // 任务信息
        taskDetail = try {
            val jsonDetail = arguments?.getString(ARG_TASK_DETAIL_JSON).orEmpty()
            Gson().fromJson(jsonDetail, CurTaskDetailModel::class.java)
        } catch (e: Exception) { null }

        // optionActions
        optionActions = try {
            // A missing key gives a null string here; the try keeps any parse problem from
            // crashing the screen.
            val jsonOptions = arguments?.getString(ARG_OPTION_ACTIONS_JSON)
            Gson().fromJson(jsonOptions, OptionActions::class.java)
        } catch (e: Exception) { null }

        // 线上已有回执
        signImgUrls = try {
            // The key is only written when the caller had URLs, so a missing key must end in an
            // empty list via the elvis.
            Gson().fromJson<ArrayList<String>>(
                arguments?.getString(ARG_SIGN_IMG_LIST),
                object : TypeToken<ArrayList<String>>() {}.type
            ) ?: ArrayList()
        } catch (e: Exception) { ArrayList() }

        // 驿站详细地址
        stationAddress = arguments?.getString(ARG_STATION_ADDRESS).orEmpty()

        // 多票关联 初始化的设置
        relatedOrderInfoView.relateClickListener = {
            relateOrders()
        }
        // When relation is enabled every order starts chosen; otherwise each keeps the
        // isRelateChosen value it arrived with.
        if (taskDetail?.isRelatedOrderEnable() == true) {
            orderModels.forEach { it.isRelateChosen = true }
        }
        relatedOrderInfoView.setOrderData(
            orderModels.filter { it.isRelateChosen },
            taskDetail?.isRelatedOrderEnable() == true
        )

        // 电子签名 显示模块相关
        val signatureList = optionActions?.signature?.signatureList
        // Must run before the commit handler can be used, because the handler reads signatures
        // from signviewLl's children.
        renderSignViews(signatureList)

        // 回执相关
        setupPhotoUploader(taskDetail?.isForbidPhotoEnable == true)

        // 提交按钮
        totalCommitTv.setOnClickListener {
            // Chosen orders are read on each tap, so picks made through relateOrders are included.
            val relatedChosenOrders = orderModels.filter { it.isRelateChosen }

            // 最后的数据：电子签名数组
            val signatureList = mutableListOf<SignatureData>()
            var errorMsg = ""

            // Checks run in order and stop at the first failure: orders, then each signature, then
            // photos.
            if (relatedChosenOrders.isEmpty()) {
                errorMsg = getString(R.string.not_associated_orders)
            } else {
                for (childIndex in 0 until signviewLl.childCount) {
                    // The trailing divider added by renderSignViews is not a SignatureView, so the
                    // safe cast skips it.
                    val signView = signviewLl.getChildAt(childIndex) as? SignatureView ?: continue

                    // 需要校验签名时，未签名不能提交
                    if (signView.picUrl == null && optionActions?.signature?.shouldVerify == true) {
                        errorMsg = getString(R.string.please_upload_sign)
                        break
                    }

                    // A row still uploading or whose upload failed always blocks commit, even when
                    // verification is off.
                    if (signView.isUploading() || signView.isUploadFailed()) {
                        errorMsg = getString(R.string.pictures_of_signature_have_not_been_uploaded_yet)
                        break
                    }

                    val signaturePicUrl = signView.picUrl.orEmpty()  // 可能为空
                    // Only rows with a URL are sent; e.g. two rows, the first signed and the
                    // second unsigned with verification off, give a one-item signatureList.
                    if (signaturePicUrl.isNotEmpty()) {
                        signatureList.add(
                            SignatureData(
                                signView.signatureData!!.signatype,
                                signView.signatureData!!.desc,
                                signView.picUrl
                            )
                        )
                    }
                }

                // 回执图片
                val relatedPhotoList = mutableListOf<String>()
                if (errorMsg.isEmpty()) {
                    val photoListAll = ImagePicker.getFragmentPictures(
                        this@AddReceiptSignFragment,
                        R.id.receiptFramelayout
                    )
                    // Only finished uploads are SealedUri.Url; e.g. three pictures with two
                    // uploaded give sizes 2 and 3, so commit is refused.
                    val photoUrlList = photoListAll.filterIsInstance<SealedUri.Url>().map { it.uri }
                    // Initial server images were added as Url, so they always count as uploaded.
                    val isUploadImgAllDone = (photoUrlList.size == photoListAll.size)

                    if (!isUploadImgAllDone) {
                        errorMsg = getString(R.string.pictures_of_receipts_have_not_been_uploaded)
                    } else {
                        // An empty picker passes unless the options require a photo.
                        if (photoListAll.isEmpty() && optionActions?.isMustPhotoEnable == true) {
                            errorMsg = getString(R.string.please_add_a_picture_for_receipt)
                        } else {
                            relatedPhotoList.addAll(photoUrlList)
                        }
                    }

                    if (errorMsg.isEmpty()) {
                        // On success the caller gets the data and the page closes; the return
                        // skips the warning toast below.
                        confirmCallback?.invoke(
                            relatedChosenOrders,
                            relatedPhotoList,
                            signatureList
                        )
                        pop()
                        return@setOnClickListener
                    }
                }
            }

            // Reached only when one of the checks above set errorMsg.
            ToastFacade.showWarning(errorMsg)
        }

        // 标题
        val signList = optionActions?.signature?.signatureList
        // Decides the final title: no signature entries means a receipt-only title.
        val shouldHideSignMdl = signList == null || signList.isNullOrEmpty()
        val titleStrID = if (shouldHideSignMdl) R.string.upload_the_receipt
        else R.string.upload_the_receipt_and_electronic_signature
        mTitleView.setTitleText(getString(titleStrID))
    }

    /**
     * 拉起签名编辑页
     */
    private fun onEmptyClick(curSignView: SignatureView) {
        // Passes the row's position so the result event can find this row again.
        val idx = signviewLl.indexOfChild(curSignView)
        val desc = curSignView.signatureData?.desc.orEmpty()
        SignActivity.start(context!!, stationAddress, desc, idx)
    }

    /**
     * 图片预览
     */
    private fun onPreviewclick(signView: SignatureView, sealedUri: SealedUri?) {
        // Rows with nothing to show pass null and nothing opens.
        sealedUri ?: return
        val sealedUriList = arrayListOf(sealedUri)
        // Shows a one-item preview over the whole activity content, starting at index 0 and offset
        // by the status bar height.
        ImagePicker.showPreviewInFragment(
            this, android.R.id.content, 0,
            sealedUriList,
            StatusBarUtils.getStatusBarHeight(this.context!!)
        )
    }

    /**
     * 拉起签名编辑页（重签）
     */
    private fun onResignClick(curSignView: SignatureView) {
        // Re-signing opens the same page with the same index and description as a first signature.
        val idx = signviewLl.indexOfChild(curSignView)
        val desc = curSignView.signatureData?.desc.orEmpty()
        SignActivity.start(context!!, stationAddress, desc, idx)
    }

    /** 最下方渲染signView */
    private fun renderSignViews(signList: List<SignatureData>?) {
        // An empty or null list clears the container; a non-empty list is appended to whatever
        // children already exist.
        if (signList.isNullOrEmpty()) {
            signviewLl.removeAllViews()
        } else {
            signList.forEach {
                val curSignView = SignatureView(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    setPadding(
                        dp2pxApp(20f), dp2pxApp(20f),
                        dp2pxApp(20f), 0
                    )

                    // Sets signatureData, which the commit handler later reads with !! for the
                    // type and description.
                    bindSignature(it)
                    delegateOnPreviewClick = { sigView, sealedUri ->
                        onPreviewclick(sigView, sealedUri)
                    }
                    delegateOnEmptyClick = {
                        // 拉起签名编辑页
                        onEmptyClick(curSignView = it)
                    }
                    delegateOnResignClick = {
                        onResignClick(curSignView = it)
                    }
                }

                // Rows are added in list order, so child index i is signature entry i.
                signviewLl.addView(curSignView)
            }

            // 针对 signView 的底下加一个 分割线
            signviewLl.addView(
                View(context).apply {
                    // Divider 0.5dp high with 20dp margins on left, top and right; it is added
                    // last, after all rows.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp2pxApp(0.5f)
                    ).apply {
                        setMargins(
                            dp2pxApp(20f),
                            dp2pxApp(20f),
                            dp2pxApp(20f),
                            0
                        )
                    }

                    setBackgroundColor(context.resources.getColor(R.color.app_devider))
                }
            )
        }
    }

    /** 创建回执上传 提交相关组件 */
    private fun setupPhotoUploader(forbidPhoto: Boolean) {

        // Allows at most 20 pictures; the positional flag after false is the inverse of
        // forbidPhoto.
        val option = Option(
            themeColor = getColor2(R.color.color_app_blue),
            picStyle = PicViewStyle.Normal(),
            uploadUrl = "https://upload.example/driver/uploadimg",
            uploadName = "file",
            responseClass = UploadPicModel::class.java,
            max = 20,
            null,
            false,
            !forbidPhoto,
            statusBarHeightPx = StatusBarUtils.getStatusBarHeight(this.context!!),
            primaryVision = PrimaryVision.Camera
        )

        // Wraps each existing URL as an already uploaded item so the picker shows it from the
        // start.
        val data: ArrayList<SealedUri> =
            signImgUrls.mapTo(arrayListOf<SealedUri>()) {
                SealedUri.Url(it) as SealedUri
            }

        // Passes permissionRequestFailed as the uriListCallback.
        ImagePicker.showPickerInFragment(
            fragment = this,
            containerId = R.id.receiptFramelayout,
            uriListCallback = ::permissionRequestFailed,
            option = option,
            initialUris = data
        )
    }

    /**
     * 弹框样式
     *  - 退出时的确认框
     */
    private fun showExitConfirmDialog() {
        // Cancel only closes the dialog; Exit closes it and pops the page without calling
        // confirmCallback.
        val builder = DialogHelper.createPicker(activity!!).apply {
            setMessage(getString(R.string.confirm_to_exit_the_receipt_information_page))
            enableCenterContent()
            addButton(
                ButtonMessageWrapper(
                    getString(R.string.app_business_cancel),
                    ButtonStatus.Black
                ) {
                    it.dismissAllowingStateLoss()
                }
            )
            addButton(
                ButtonMessageWrapper(
                    getString(R.string.exit),
                    ButtonStatus.Default
                ) {
                    it.dismissAllowingStateLoss()
                    pop()
                }
            )
        }
        val picker = builder.build()
        picker.showDialog()
    }

    /**
     * 权限被拒绝时交给 HomeActivity 处理
     */
    fun permissionRequestFailed(deniedList: List<String>) {
        (activity as? HomeActivity)?.apply {
            // Does nothing when the host activity is not HomeActivity.
            showPhotoPermissionDenied(deniedList)
        }
    }

    enum class ReceiptOriginType {
        DELIVERY,
        CREATE_TASK
    }

    /**
     * Falls back to DELIVERY when the argument is absent or of another type.
     */
    private fun getReceiptOriginType(): ReceiptOriginType {
        return arguments?.getSerializable(ARG_RECEIPT_ORIGIN_TYPE) as? ReceiptOriginType
            ?: ReceiptOriginType.DELIVERY
    }

    // ===== 多票关联：弹选择页 → 回填选中项 =====
    private fun relateOrders() {
        // The picker gets the current orders and optionActions' signList; its result replaces this
        // list's contents and refreshes the relation view.
        start(
            ChooseOrderCodeFragment.create(
                orderModels,
                optionActions?.signList
            ) { updated ->
                orderModels.clear(); orderModels.addAll(updated)
                relatedOrderInfoView.setOrderData(
                    orderModels.filter { it.isRelateChosen },
                    taskDetail?.isRelatedOrderEnable() == true
                )
            }
        )
    }

    /**
     * companion obj
     */
    companion object {

        /**
         * Bundle keys shared by newInstance, which writes them, and onViewCreated and
         * getReceiptOriginType, which read them.
         */
        private const val ARG_OPTION_ACTIONS_JSON = "option_actions_json"
        private const val ARG_TASK_DETAIL_JSON = "task_detail_json"
        private const val ARG_ORDER_MODEL_LIST_JSON = "order_model_list_json"
        private const val ARG_STATION_ADDRESS = "station_address"
        private const val ARG_RECEIPT_ORIGIN_TYPE = "arg_receipt_origin_type"
        private const val ARG_SIGN_IMG_LIST = "sign_img_list"
        fun newInstance(
            receiptOriginType: ReceiptOriginType = ReceiptOriginType.DELIVERY,
            optionActions: OptionActions?, taskDetail: CurTaskDetailModel?, stationAddress: String?,
            orderModelList: List<OrderModel>,
            signImgUrls: List<String>? = null,
            confirmCallback: ((List<OrderModel>, List<String>, List<SignatureData>) -> Unit)? = null
        ): AddReceiptSignFragment {
            // Inputs go into the Bundle as JSON strings; null models serialize to the JSON null
            // literal and parse back as null.
            return AddReceiptSignFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_OPTION_ACTIONS_JSON, Gson().toJson(optionActions))
                    putString(ARG_TASK_DETAIL_JSON, Gson().toJson(taskDetail))
                    putString(ARG_ORDER_MODEL_LIST_JSON, Gson().toJson(orderModelList))
                    putString(ARG_STATION_ADDRESS, stationAddress)
                    putSerializable(ARG_RECEIPT_ORIGIN_TYPE, receiptOriginType)

                    // Writes the image list only when it has entries; onViewCreated treats a
                    // missing key as an empty list.
                    if(null != signImgUrls && signImgUrls.isNotEmpty()){
                        putString(ARG_SIGN_IMG_LIST, Gson().toJson(signImgUrls))
                    }
                }
                this.confirmCallback = confirmCallback
            }
        }
    }
}
