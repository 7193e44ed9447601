/*
 * Renders the user centre screen: a profile header filled from CacheManager.userInfo, a
 * RecyclerView menu built from MenuItem rows, a message button with an unread red dot, a scan
 * entry and a service-phone button. The fragment registers with CacheManager and ScanEnableManager
 * in onCreateView and unregisters in onDestroyView. Each time it becomes visible it asks both
 * managers to reload, and their callbacks, onUserInfoChanged and onChanged, redraw the profile and
 * the scan icon. When no carrier is bound, the carrier line opens an input flow that checks the
 * code, asks for confirmation, submits it and reloads user info, which redraws the header again.
 */
package com.evrario.extmse.driver.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.tts.loopj.AsyncHttpClient
import com.evrario.extmse.driver.HomeActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.WebActivity
import com.evrario.extmse.driver.base.getDrawable2
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.cache.MessageRepository
import com.evrario.extmse.driver.cache.ScanEnableManager
import com.evrario.extmse.driver.email.FrequentlyUsedEmailFragment
import com.evrario.extmse.driver.home.policy.WebViewFragment
import com.evrario.extmse.driver.home.tasklist.view.TaskItemViewFactory
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.model.CarrierModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.pass.AddSupplierCodeTask
import com.evrario.extmse.driver.pass.CheckSupplierCodeTask
import com.evrario.extmse.driver.pass.ModifyPwdActivity
import com.evrario.extmse.driver.usercenter.about.AboutActivity
import com.evrario.extmse.driver.usercenter.feedback.OpinionFeedbackFragment
import com.evrario.extmse.driver.usercenter.history.HistoryListActivity
import com.evrario.extmse.driver.usercenter.message.MessageListFragment
import com.evrario.extmse.driver.usercenter.workschedule.WorkScheduleActivity
import com.evrario.extmse.driver.util.PermissionDenial
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonAction
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.pass.ui.LoginStatus
import com.evrario.pass.ui.PassManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.extensions.gone
import app.extensions.visible
import app.extensions.TextViewHolder
import app.extensions.wrapImageView
import app.imageloader.ImageLoaders
import app.imageloader.ImageOptions
import app.toast.ToastFacade
import com.solrodor.commonui.dialog.DialogUtils

/**
 * Implements both manager listener interfaces so that reload results reach the screen. The
 * listeners are attached in onCreateView and detached in onDestroyView, so callbacks arrive only
 * between those two calls.
 */
class UserCenterFragment : BaseFragment(), CacheManager.CacheListener, ScanEnableManager.ScanEnableListener {

    companion object {
        /**
         * Factory with no arguments. The fragment reads all of its data from the shared managers,
         * not from a Bundle.
         */
        fun create() = UserCenterFragment()
    }
    /**
     * Inflated layout, set in onCreateView. Most methods dereference it with !!, so they depend on
     * running after inflation. It is not cleared in onDestroyView.
     */
    private var rootView: View? = null

    /**
     * Shows the scan icon when at least one of the four scan flags is true and hides it otherwise.
     * A null scanEnable, for example before the first fetch returns, makes every flag false and
     * hides the icon. Example: only isSearchTask() true gives a visible icon. The same four flags
     * choose the entries that the scan picker in onViewCreated offers.
     */
    private fun updateScanEntryVisibility() {
        val multiDriver = ScanEnableManager.scanEnable?.isMultiDriver() ?: false
        val scanHandoverTab = ScanEnableManager.scanEnable?.isScanHandoverTab() ?: false
        val noTaskload = ScanEnableManager.scanEnable?.isNoTaskLoadClose() ?: false
        val searchTask = ScanEnableManager.scanEnable?.isSearchTask() ?: false
        val scanView = rootView!!.findViewById<ImageView>(R.id.ivScan)
        if (multiDriver || scanHandoverTab || noTaskload || searchTask) {
            scanView.wrapImageView().visible()
        } else {
            scanView.wrapImageView().gone()
        }
    }

    /**
     * While PassManager reports an active fragment, this returns true. Otherwise it falls back to
     * the BaseFragment answer.
     */
    override fun getOnBackPressSupport(): Boolean {
        return if (PassManager.isFragmentActive()) {
            true
        } else {
            super.getOnBackPressSupport()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Listeners are registered before the layout is inflated. They pair with the removals in
        // onDestroyView, which run once per view, so each created view adds them once.
        CacheManager.addListener(this)
        ScanEnableManager.addListener(this)
        rootView = inflater.inflate(R.layout.fragment_usercenter, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AsyncHttpClient.log.e("UserCenterFragment", "onDestroyView")
        // Detaching here stops the managers from calling refreshUserProfile or
        // updateScanEntryVisibility after this view is gone.
        CacheManager.removeListener(this)
        ScanEnableManager.removeListener(this)
    }

    /**
     * Runs each time the fragment becomes visible. It logs an exposure stat and then triggers
     * reloads. Their results are not returned here; they arrive later through onUserInfoChanged
     * and onChanged.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        StatLogger.logStat(context!!, "mycenterpg show 个人中心页面曝光")
        CacheManager.loadUserInfo()
        ScanEnableManager.fetchScanEnable()

        MessageRepository.fetchUnreadCount(context!!) { hasUnread ->
            val redDot = rootView!!.findViewById<ImageView>(R.id.redDotIv)
            // GONE, not INVISIBLE, so a hidden dot also takes no layout space.
            redDot.visibility = if (hasUnread) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds the parts that don't depend on user data once per view: status bar text colour,
     * header padding, the menu list and the click handlers of the message, scan and service-phone
     * buttons. The name, carrier, portrait and flag texts are filled later by refreshUserProfile.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity.setStatusBarTextColor(false)
        setSystemStatusBarPadding(rootView!!.findViewById<ConstraintLayout>(R.id.layout_profile))
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_usercenter)?.apply {
            // Rows appear in the order they are added below. The password row is conditional, so
            // the positions of the rows after it depend on the login status.
            val menuList = arrayListOf<MenuItem>()

            // 排班按钮
            val textWorkSchedule = getString(R.string.my_schedule)
            val clickWorkSchedule = View.OnClickListener {
                StatLogger.logStat(mActivity, "mycenterpg.schedulebt click 个人中心-我的排班按钮点击")
                WorkScheduleActivity.start(mActivity)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.user_icon_plan_xxhdpi, textWorkSchedule, clickWorkSchedule))

            // 历史任务按钮
            val textHistory = getString(R.string.accomplished_task)
            val clickHistory = View.OnClickListener {
                StatLogger.logStat(context!!, "mycenterpg.historytaskbt click 个人中心-历史任务按钮点击")
                HistoryListActivity.start(mActivity)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.user_icon_history_xxhdpi, textHistory, clickHistory))

            // 操作指南按钮
            val textGuide = getString(R.string.instructions)
            val clickGuide = View.OnClickListener {
                StatLogger.logStat(context!!, "mycenterpg.guidebt click 个人中心-操作指南按钮曝光")
                // With no cached user info or no guideUrl, an empty string is passed to
                // WebActivity.
                val guideUrl = CacheManager.userInfo?.guideUrl ?: ""
                WebActivity.start(mActivity, guideUrl)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.icon_handbook, textGuide, clickGuide))

            // 意见反馈按钮
            val textFeedback = getString(R.string.feed_back)
            // The feedback, privacy policy, contact and about rows only record the click tracking.
            // They log no StatLogger event, unlike the other rows.
            val clickFeedback = View.OnClickListener {
                (activity as? BaseActivity)?.startFragment(OpinionFeedbackFragment.newInstance())
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.icon_feedback, textFeedback, clickFeedback))
            //隐私政策按钮
            val textPrivacyPolicy = getString(R.string.privacy_policy)
            val clickPrivacyPolicy = View.OnClickListener {
                val url = "http://privacy.example/static/privacyPolicy.html#/"
                (activity as? BaseActivity)?.startFragment(
                    WebViewFragment.newInstance(
                        url,
                        getString(R.string.app_privacy_policy)
                    )
                )
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.icon_privacy_policy, textPrivacyPolicy, clickPrivacyPolicy))
            //定位权限自检
            val textLocation = getString(R.string.location_permission_check)
            // Acts only when the host is a HomeActivity. In any other host the click is tracked
            // and nothing else happens.
            val clickPermission = View.OnClickListener { view ->
                val activity = activity as? HomeActivity
                if (activity != null) {
                    StatLogger.logStat(mActivity, "location_permission.checkbt click 个人中心-点击定位权限自检按钮")
                    PermissionDenial.showSettingsDialog(activity, getString(R.string.keep_get_position_on_background), object : PermissionDenial.Callback {
                        // Called when PermissionDenial reports a denial. The alert's button tries
                        // to open the denial's settings intent.
                        override fun onDenied(denial: PermissionDenial?, tile: String?, message: String?) {
                            DialogUtils.createAlertDialog(activity, message, getString(R.string.go_to_settings),
                                R.color.color_1d76df) { dialog, _ ->
                                try {
                                    startActivity(denial?.settingsIntent())
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                dialog.dismiss()
                            }.show()
                        }
                    })
                }
                UatuViewTrackingManager.trackViewOnClick(view)
            }
            menuList.add(MenuItem(R.drawable.icon_map_locate, textLocation, clickPermission))

            // 修改密码按钮
            if (PassManager.getLoginStatus() != LoginStatus.SHUNFENGLOGIN) {
                val textModifyPsd = getString(R.string.change_password)
                val clickModifyPsd = View.OnClickListener {
                    StatLogger.logStat(mActivity, "mycenterpg.changepasswordbt click 个人中心-修改密码按钮点击")
                    ModifyPwdActivity.start(mActivity)
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
                menuList.add(MenuItem(R.drawable.user_icon_modify_psd_xxhdpi, textModifyPsd, clickModifyPsd))
            }
            //常用联系人
            val textContact = "常用联系人"
            val clickContact = View.OnClickListener {
                (activity as? BaseActivity)?.startFragment(FrequentlyUsedEmailFragment.createFragment())
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.icon_contract, textContact, clickContact))

            // 关于按钮
            val textAbout = getString(R.string.about)
            val clickAbout = View.OnClickListener {
                AboutActivity.start(mActivity)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.user_icon_about_xxhdpi, textAbout, clickAbout))

            // 退出登录
            val textLogOut = getString(R.string.log_out)
            // The exit and cancel buttons are handled by the shared ConfirmClickListener and
            // CancelClickListener instances, not by this fragment.
            val clickLogOut = View.OnClickListener {
                DialogUtils.createConfirmDialog(context,
                    "${getString(R.string.exit_the_current_account)}?",
                    getString(R.string.exit), R.color.app_blue,
                    getString(R.string.app_business_cancel),
                    ConfirmClickListener.instance, CancelClickListener.instance).show()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            menuList.add(MenuItem(R.drawable.user_icon_logout_xxhdpi, textLogOut, clickLogOut))


            // 构建UI
            adapter = UserCenterAdapter(menuList)
            layoutManager = LinearLayoutManager(activity)
        }

        rootView!!.findViewById<ImageView>(R.id.messageIv).setOnClickListener {
            MessageListFragment.start(mActivity)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The picker is rebuilt on every click from the current scanEnable flags. Each add call
        // receives whether that task type is enabled, with a null scanEnable counted as false.
        rootView!!.findViewById<ImageView>(R.id.ivScan).setOnClickListener {
            StatLogger.logStat(mActivity, "mycenterpg.scanbt click 个人中心扫码按钮点击")
            TaskItemViewFactory
                .create(mActivity)
                .setTitle(getString(R.string.please_select_scan_task))
                .addObtainTask(ScanEnableManager.scanEnable?.isMultiDriver() ?: false)
                .addTransferTask(ScanEnableManager.scanEnable?.isScanHandoverTab() ?: false)
                .addLoadAndSealTasks(ScanEnableManager.scanEnable?.isNoTaskLoadClose() ?: false)
                .addSearchTask(ScanEnableManager.scanEnable?.isSearchTask() ?: false)
                .setCloseListener { it.dismiss() }
                .build()
                .showIfNotShowing()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Uses the first supplier's servicePhone. When there is no supplier or no phone, the click
        // is only tracked. refreshUserProfile also hides the button in that case.
        rootView!!.findViewById<TextView>(R.id.btnServicePhone).setOnClickListener {
            CacheManager.userInfo?.supplierInfo?.firstOrNull()?.servicePhone?.let { phone ->
                PhoneCallDialog(mActivity, phone).showDialog()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * CacheManager callback. It redraws the whole profile header.
     */
    override fun onUserInfoChanged() {
        refreshUserProfile()
    }

    /**
     * Redraws every profile field from CacheManager.userInfo. A null userInfo gives the driver
     * portrait, an empty name, the editable no-carrier state, a hidden service phone and the
     * driver flag. Each carrier branch sets the carrier view's text, end drawable and
     * clickability, so a change in the number of suppliers switches the row's mode on the next
     * call.
     */
    private fun refreshUserProfile() {
        // 用户头像
        val defaultPortrait = if(CacheManager.userInfo?.isCourier == true) {
            R.drawable.icon_operator_photo
        } else {
            R.drawable.icon_driver_photo
        }
        ImageLoaders.with(context).load(rootView?.findViewById<ImageView>(R.id.userprofileIv),
            CacheManager.userInfo?.driverImage, ImageOptions.of(defaultPortrait, defaultPortrait))

        // 用户名
        rootView?.findViewById<TextView>(R.id.userNameTv)?.text = CacheManager.userInfo?.driverName ?: ""

        // 承运商相关
        if (!CacheManager.userInfo?.supplierInfo.isNullOrEmpty()) {
            // The text is the first supplier's carrierCode followed directly by its carrierName,
            // with no separator. Example: code "A1" and name "North" show "A1North". A null field
            // appears as "null" because of the string template.
            rootView?.findViewById<TextView>(R.id.carrierTv)?.apply {
                "${CacheManager.userInfo!!.supplierInfo?.firstOrNull()?.carrierCode}${CacheManager.userInfo!!.supplierInfo?.firstOrNull()?.carrierName}".also { text = it }
            }

            // Clears the edit icon that the no-carrier branch may have set during an earlier call.
            rootView?.findViewById<TextView>(R.id.carrierTv)
                ?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            // The supplier list is offered only when driverType is "1" and there is more than one
            // supplier. Example: driverType "1" with 2 suppliers shows the more icon and makes the
            // row clickable; driverType "2" with 3 suppliers falls to the else branch.
            if (CacheManager.userInfo!!.driverType == "1"
                && (CacheManager.userInfo!!.supplierInfo?.size ?: 0) > 1
            ) {
                rootView!!.findViewById<ImageView>(R.id.moreSupplierIv).wrapImageView().visible()
                rootView?.findViewById<TextView>(R.id.carrierTv)?.setOnClickListener {
                    // 点击承运商
                    StatLogger.logStat(mActivity, "mycenterpg.morecarrierbt click 个人中心查看所有承运商按钮点击")
                    // Builds one line per supplier, code followed by name, with a newline after
                    // every entry, including the last.
                    val sb = StringBuffer()
                    CacheManager.userInfo!!.supplierInfo?.also {
                        for (item in it) {
                            sb.append("${item.carrierCode}${item.carrierName}").append("\n")
                        }
                    }
                    DialogHelper.createBuilder(mActivity)
                                .setTitle(getString(R.string.carrier_information))
                                .setMessage(sb)
                                .enableCenterContent()
                                .addButton(
                                    ButtonMessageWrapper(
                                        getString(R.string.close),
                                        ButtonStatus.Default
                                    ) { dialog -> dialog.dismiss() })
                                .build()
                                .showDialog()
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            } else {
                // With exactly one supplier, or a driverType other than "1", the row shows only
                // the first carrier and the more icon is hidden.
                rootView!!.findViewById<TextView>(R.id.carrierTv).isClickable = false
                rootView!!.findViewById<ImageView>(R.id.moreSupplierIv).wrapImageView().gone()
            }
        } else {
            // No supplier: the row shows a placeholder and an edit icon at its end, and a click
            // opens the dialog for entering a carrier code.
            rootView?.findViewById<TextView>(R.id.carrierTv)?.text = getString(R.string.no_carrier)
            rootView!!.findViewById<ImageView>(R.id.moreSupplierIv).visibility = View.GONE
            rootView?.findViewById<TextView>(R.id.carrierTv)
                ?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getDrawable2(R.drawable.icon_edit_gray)
                    , null)
            rootView?.findViewById<TextView>(R.id.carrierTv)?.isClickable = true
            rootView?.findViewById<TextView>(R.id.carrierTv)?.setOnClickListener {
                // 补填承运商信息
                StatLogger.logStat(mActivity, "mycenterpg.inputcarrierbt click 个人中心补填承运商按钮点击")
                // An empty input shows a warning and leaves the dialog open. Otherwise the dialog
                // closes and the code is checked. On failure, an alert shows the returned error
                // message. On success, the carrier returned by the check is shown for
                // confirmation.
                DialogHelper.createLoading(activity as FragmentActivity)
                    .setTitle(getString(R.string.supplement_carrier_information))
                    .setHint(getString(R.string.input_carrier_code))
                    .addButton(ButtonInputWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                    })
                    .addButton(ButtonInputWrapper(getString(R.string.confirm), ButtonStatus.Default) { dialog, supplierCode ->
                        if (supplierCode.isNullOrEmpty()) {
                            ToastFacade.showWarning(getString(R.string.input_cannot_be_empty))
                        } else {
                            dialog.dismissAllowingStateLoss()
                            checkSupplierCode(supplierCode) { status ->
                                when (status) {
                                    is ApiResult.Failure -> {
                                        DialogHelper.showAlert(activity!!, status.errMsg, getString(R.string.confirm)) {
                                            it.dismissAllowingStateLoss()
                                        }
                                    }
                                    is ApiResult.Success -> {
                                        val data = status.data.data
                                        // Missing response fields become empty strings, so a
                                        // success without data leads to confirming, and possibly
                                        // submitting, an empty code.
                                        val code = data?.supplier_code ?: ""
                                        val name = data?.supplier_name ?: ""
                                        DialogHelper.showConfirm(activity!!,
                                            getString(R.string.confirm_supplier_info_and_finish_registing)
                                                    + "\n" + getString(R.string.carrier)
                                                    + ":" + code + name) { dialog, action ->
                                            if (action == ButtonAction.Confirm) {
                                                dialog.dismissAllowingStateLoss()
                                                // Submits the code returned by the check, not the
                                                // text the user typed.
                                                submitSupplierCode(code)
                                            } else if (action == ButtonAction.Cancel) {
                                                dialog.dismissAllowingStateLoss()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }).build().showDialogSafely()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        // 服务电话
        if (!CacheManager.userInfo?.supplierInfo.isNullOrEmpty()
            && CacheManager.userInfo?.supplierInfo!![0].servicePhone != null
        ) {
            TextViewHolder(rootView!!.findViewById<TextView>(R.id.btnServicePhone))
                .visible()
            rootView!!.findViewById<TextView>(R.id.btnServicePhone).text = "${getString(R.string.service_tel)}:${CacheManager.userInfo!!.supplierInfo?.firstOrNull()?.servicePhone}"
        } else {
            TextViewHolder(rootView!!.findViewById<TextView>(R.id.btnServicePhone))
                .gone()
        }

        // 快递员/司机身份标记
        val userInfo = CacheManager.userInfo
        val tvUserFlag = rootView!!.findViewById<TextView>(R.id.userFlagTv)
        // A null userInfo falls into the driver branch, matching the default portrait chosen
        // above.
        if (userInfo != null && userInfo.isCourier) {
            tvUserFlag.setBackgroundResource(R.drawable.bg_courier_flag)
            tvUserFlag.text = getString(R.string.courier_flag)
        } else {
            tvUserFlag.setBackgroundResource(R.drawable.bg_driver_flag)
            tvUserFlag.text = getString(R.string.driver_flag)
        }
    }

    /**
     * Shows the loading dialog and runs CheckSupplierCodeTask through MultiThreadManager bound to
     * this fragment. On completion it hides the loading dialog, converts the result with
     * toExtStatus and passes it to the callback. The callback decides what to show next.
     */
    private fun checkSupplierCode(supplierCode: String, callback: (ApiResult<MotherResultModel<CarrierModel>>) -> Unit) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(CheckSupplierCodeTask.Params(supplierCode), CheckSupplierCodeTask::class.java) {
            dismissLoadingDialog()
            val status = it.toExtStatus()
            callback(status)
        }
    }

    /**
     * Same task pattern as checkSupplierCode. On success it shows a toast and reloads user info.
     * The reload's onUserInfoChanged then redraws the carrier row, which leaves the no-carrier
     * mode once the returned userInfo lists a supplier. On failure it shows the error message as a
     * warning.
     */
    private fun submitSupplierCode(supplierCode: String) {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(AddSupplierCodeTask.Params(supplierCode),
            AddSupplierCodeTask::class.java) {
            dismissLoadingDialog()
            val status = it.toExtStatus()
            when (status) {
                is ApiResult.Success -> {
                    ToastFacade.showSuccess(getString(R.string.submit_successfully))
                    CacheManager.loadUserInfo()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showWarning(status.errMsg)
                }
            }
        }
    }

    /**
     * ScanEnableManager callback. Only the scan icon's visibility is recomputed.
     */
    override fun onChanged() {
        updateScanEntryVisibility()
    }

    /**
     * One menu row: an icon drawable resource, a label and the click handler, read by
     * UserCenterAdapter.
     */
    class MenuItem(@DrawableRes val iconRes: Int, val text: String, val onClickListener: View.OnClickListener)
}
