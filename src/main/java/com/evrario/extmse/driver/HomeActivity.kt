/*
 * Runs the driver home screen: a fresh launch checks the FENG_YUAN_ACCOUNT extra, then shows
 * MainFragment from cached user info or first fetches user info through UserInfoTask to pick
 * between registration and home. Launch extras then open task details, the current or unstarted
 * task, the message center, or a delayed scan event on top of the home screen. Each onResume
 * checks for upgrades, binds the push device and runs the location permission and GPS flow, and
 * loads districts and new messages once user info is cached. EventBus events 400 and 401 re-run
 * the registration check or close the activity.
 */
package com.evrario.extmse.driver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.LinearLayout
import app.toast.ToastFacade
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.collectsendtask.cancelrecord.CancelRecordFragment
import com.evrario.extmse.driver.collectsendtask.collection.CollectionCasesFragment
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveryCasesFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.enumswitch.TruckLoadCasesFragment
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.UserInfoTask
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.model.NewMsgExtExtra
import com.evrario.extmse.driver.model.NewMsgExtExtraTaskStatus
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.pass.RegistNameActivity
import com.evrario.extmse.driver.push.NewMessagePusher
import com.evrario.extmse.driver.usercenter.message.MessageListFragment
import com.evrario.extmse.driver.util.Logger
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.extmse.driver.util.PrefsHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesign.dialog.input.MessageDialog
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.upgrade.Upgrader
import org.greenrobot.eventbus.Subscribe

class HomeActivity : BaseActivity() {

    /**
     * Set only by event 400 and never cleared here, so every later registration check that
     * succeeds logs the registration stat.
     */
    private var reauthRequired = false
    /**
     * The first location check requests permissions; every later check only shows the GPS dialog
     * when something is still missing.
     */
    private var permissionRequested = false

    /**
     * Removes any fragment tagged with MessageDialog's class name before building a new picker
     * with a single settings button.
     */
    private fun showGpsDialog() {
        val fragment =
            supportFragmentManager.findFragmentByTag(MessageDialog::class.java.name)
        if (fragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
        }
        val dialogBuilder = DialogHelper.createPicker(this)
        dialogBuilder.setMessage(getString(R.string.gps_required_message))
        dialogBuilder.addButton(
            ButtonMessageWrapper(getString(R.string.go_to_settings), ButtonStatus.Default) { dialog ->
                dialog.dismissAllowingStateLoss()
                // The dialog is shown when GPS is off or a location permission is missing, so with
                // GPS already on the gap is the permission and app settings are opened.
                if (PermissionUtils.isGpsEnabled(this)) {
                    openAppSettings()
                } else {
                    openLocationSettings()
                }
                Logger.log("permissioncheckfinished", "permissioncheckfinished1")
            }
        )
        dialogBuilder.build().showDialog()
    }

    /**
     * 检查用户是否完成注册信息。
     *
     * @see fetchUserInfo
     */
    private fun checkRegistration() {
        // A true result opens registration only for the driver type and does nothing else for
        // other types; false binds the message service and shows home.
        fetchUserInfo { createAccount ->
            if (createAccount) {
                val userType = DriverSession.getDriverType()
                if (userType == "driver") {
                    ToastFacade.showWarning(getString(R.string.please_complete_user_information))
                    RegistNameActivity.start(this)
                }
            } else {
                if (reauthRequired) {
                    StatLogger.logStat(
                        this,
                        "driverregister.suc show 后台无账号，注册成功并登录，不包括后台创建账号后登录"
                    )
                }
                DriverSession.bindMessageService()
                showHomeFragment()
            }
        }
    }

    /**
     * The callback receives false when the request succeeds with data and true on errno 110001 (no
     * driver for this account yet). Another failure or missing data shows a toast and logs out
     * without calling back, and any other status returns without either.
     */
    private fun fetchUserInfo(callback: (Boolean) -> Unit) {
        // The loading indicator is dismissed first in the callback, whatever the outcome.
        showLoading()
        MultiThreadManager.with(this).execute(UserInfoTask.Params(), UserInfoTask::class.java) { task ->
            dismissLoading()
            when (val retStatus = task.toExtStatus()) {
                is ApiResult.Success -> {
                    val response = task.response
                    val data = response?.getData()
                    if (data != null) {
                        CacheManager.userInfo = data
                        // Stores empNo, or an empty string when it is null; onCreate compares this
                        // value with the FENG_YUAN_ACCOUNT extra.
                        PrefsHelper.saveSettingValue("shunfeng_user_code", data.empNo ?: "")
                        callback(false)
                        return@execute
                    }
                    ToastFacade.showWarning(getString(R.string.fail_to_get_user_information))
                }
                is ApiResult.Failure -> {
                    // errno 110001: the pass account has no driver yet, so the caller opens registration
                    if (retStatus.errorCode == 110001) {
                        callback(true)
                        return@execute
                    }
                    ToastFacade.showWarning(retStatus.message)
                }
                else -> return@execute
            }
            // Reached after the warning toast, for success without data and for any failure other
            // than 110001.
            DriverSession.logout()
        }
    }

    private fun showAccountMismatch() {
        val builder = DialogHelper.createBuilder(this)
        builder.setMessage(getString(R.string.fengyuan_account_inconsistency))
        builder.enableCenterContent()
        builder.addButton(ButtonMessageWrapper(getString(R.string.close), ButtonStatus.Default){ dialog ->
            dialog.dismissAllowingStateLoss()
        })
        builder.build().showDialog()
    }

    private fun openMessageCenter() {
        MessageListFragment.start(this)
    }

    /**
     * 模拟扫描事件
     */
    private fun postScanEvent() {
        // Posting through the container view sends event 410 on the main thread 1000 ms later
        // instead of during onCreate.
        val container = findViewById<LinearLayout>(R.id.container)
        container.postDelayed({
            EventPoster.postEvent(410)
        }, 1000L)
    }

    private fun showHomeFragment() {
        // Loads MainFragment only when none is found, so onCreate and checkRegistration can both
        // call this without adding a second copy.
        val home = findFragment(MainFragment::class.java)
        if (home == null) {
            loadRootFragmentAnimated(R.id.container, MainFragment(), true, false)
        }
    }

    /**
     * 打开应用设置页面。
     */
    private fun openAppSettings() {
        SFPermission.openAppSettings(this)
    }

    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, 0)
    }

    private fun handleNewMsg(newMsgExtExtra: NewMsgExtExtra?) {
        // A message without a taskId is dropped, and a non-receipt message without a taskStatus
        // opens nothing.
        if (newMsgExtExtra == null) return
        val msgExt = newMsgExtExtra
        val taskId = msgExt.taskId ?: return
        // Return receipts open the sign-back screen for collect tasks and the delivery detail for
        // others, whatever the task status.
        if (msgExt.isReturnReceipt()) {
            val fragment = if(newMsgExtExtra.isCollectTask()){
                DeliverySignBackFragment.newInstance(taskId) {}
            }else{
                DeliveryTaskDetailControlFragment.newInstance(taskId, null)
            }
            fragment.let { startFragment(it) }
        } else {
            val status = msgExt.taskStatus
            if (status != null) {
                if (newMsgExtExtra.isCollectTask()) {
                    openCollectTaskDetail(status, taskId)
                } else {
                    openDeliveryTaskDetail(status, taskId)
                }
            }
        }
    }

    private fun openCollectTaskDetail(status: NewMsgExtExtraTaskStatus, taskId: String) {
        // Only HasSent and Finished open a screen, and Finished opens DeliveryPreviewFragment for
        // collect and delivery tasks alike; other statuses return before startFragment.
        when (status) {
            NewMsgExtExtraTaskStatus.HasSent -> CollectionTaskDetailFragment.create(taskId) {}
            NewMsgExtExtraTaskStatus.Finished -> DeliveryPreviewFragment.newInstance(taskId)
            else -> return
        }.let { startFragment(it) }
    }

    private fun openDeliveryTaskDetail(status: NewMsgExtExtraTaskStatus, taskId: String) {
        when (status) {
            NewMsgExtExtraTaskStatus.HasSent -> DeliveryTaskDetailControlFragment.newInstance(taskId, null)
            NewMsgExtExtraTaskStatus.Finished -> DeliveryPreviewFragment.newInstance(taskId)
            else -> return
        }.let { startFragment(it) }
    }

    private fun openCurrentTask(scheme: String) {
        CurrentTaskFragment.FACTORY.create(scheme).let { startFragment(it) }
    }

    private fun openUnStartTask(scheme: String) {
        val fragment = UnStartTaskFragment.FACTORY.create(scheme)
        startFragment(fragment)
    }

    /**
     * Runs the location permission flow on every onResume. Example: on the first call with
     * permissions granted but GPS off, the callback calls this again; permissionRequested is now
     * true, so the else branch shows the GPS dialog.
     */
    private fun setTranslucentStatus() {
        val permissions = arrayListOf(
            Manifest.permission.ACCESS_FINE_LOCATION, //详细定位
            Manifest.permission.ACCESS_COARSE_LOCATION //粗略定位
        )
        if (!permissionRequested) {
            permissionRequested = true
            SFPermission.requestPermissions(this, permissions) {
                if (!PermissionUtils.isGpsEnabled(this)) {
                    setTranslucentStatus()
                }
            }
        } else {
            if (!PermissionUtils.isGpsEnabled(this) || !PermissionUtils.hasPermissions(
                    this,
                    permissions
                )
            ) {
                showGpsDialog()
            }
        }
    }

    /**
     * Shows a two-button dialog whose second button opens the app settings page; the list passed
     * in is not read here.
     */
    fun showPhotoPermissionDenied(deniedList: List<String>) {
        val dialogBuilder =
            DialogHelper.createPicker(this)
        dialogBuilder.setMessage(getString(R.string.please_turn_photo_permission))
        dialogBuilder.enableCenterContent()
        dialogBuilder.addButton(
            ButtonMessageWrapper(
                getString(R.string.cancel),
                ButtonStatus.Black
            ) { dialog ->
                dialog.dismissAllowingStateLoss()
            }
        )
        dialogBuilder.addButton(
            ButtonMessageWrapper(getString(R.string.go_turn_on), ButtonStatus.Black) { dialog ->
                dialog.dismissAllowingStateLoss()
                SFPermission.openAppSettings(this)
            }
        )
        dialogBuilder.build().showDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment now in the container, and only when it is one of these four types,
        // gets the result passed on.
        val cFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (cFragment is CancelRecordFragment
            || cFragment is DeliveryCasesFragment
            || cFragment is CollectionCasesFragment
            || cFragment is TruckLoadCasesFragment
        ) {
            cFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance is not rebuilt: it calls goHomeActivity and finishes, so saved
        // fragment state is never reused here.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }

        setContentView(R.layout.activity_home)

        // Null when start was called without loginMessage, which skips the account check entirely.
        intent.getStringExtra("FENG_YUAN_ACCOUNT")?.let { loginMessage ->
            // 非司机账号且 SP 里面的「丰源账号」与「登录信息」相同时标记为已登录，否则弹窗提示账号不一致。
            if (DriverSession.getDriverType() != "driver" && PrefsHelper.getSettingValue("shunfeng_user_code", "") == loginMessage) {
                DriverSession.setLoggedIn(true)
            } else {
                showAccountMismatch()
            }
        }

        // Cached user info skips the network request; otherwise fetchUserInfo decides between
        // registration and home.
        val userInfo = CacheManager.userInfo
        if (userInfo != null) {
            DriverSession.bindMessageService()
            showHomeFragment()
            CacheManager.loadDistricts()
        } else {
            checkRegistration()
        }
        // Each extra is checked on its own, so one intent carrying several of them starts several
        // screens in this order.
        intent.getStringExtra("intent_home_to_current_task_scheme")?.let { scheme ->
            openCurrentTask(scheme)
        }
        intent.getStringExtra("intent_home_to_un_start_task_scheme")?.let { scheme ->
            openUnStartTask(scheme)
        }
        intent.getStringExtra("intent_home_to_to_scan_task_scheme")?.let {
            postScanEvent()
        }
        intent.getBundleExtra("intent_home_to_collect_send_scheme")?.let { bundle ->
            val newMsgExtExtra = bundle.getSerializable("bundle_key_collect_send") as? NewMsgExtExtra
            handleNewMsg(newMsgExtExtra)
        }
        // As with the scan extra, the extra's value is ignored.
        intent.getStringExtra("intent_home_to_message_center_scheme")?.let {
            openMessageCenter()
        }
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        // Other event types are ignored.
        when (event.type) {
            400 -> {
                reauthRequired = true
                checkRegistration()
            }
            401 -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        Upgrader.checkUpgradeWithCache()

        SFMixPushManager.bindDevice()
        setTranslucentStatus()
        // Districts and new messages load only once user info is cached, so the first resume while
        // the fetch is still pending skips them.
        if (CacheManager.userInfo != null) {
            CacheManager.loadDistricts()
            NewMessagePusher.requestNewMessages()
        }
    }

    companion object {
        /**
         * A null loginMessage stores a null extra, so onCreate reads null and skips the account
         * check.
         */
        fun start(activity: Activity, loginMessage: String? = null) {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.putExtra("FENG_YUAN_ACCOUNT", loginMessage)
            activity.startActivity(intent)
        }
    }
}
