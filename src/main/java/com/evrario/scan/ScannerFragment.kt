/*
 * Runs a barcode-scanning screen as a fragment. When the view is created, it reads options and
 * callbacks from ScanLauncher, builds the title bar and menu, and asks for camera permission. Each
 * onResume creates a new CameraManager, then opens the camera at once if the preview surface
 * already exists, or waits for surfaceCreated. onPause stops the handler and closes the camera.
 * Live decodes, manual input and gallery images all report through the same resultCallback, and
 * the flags hasSurface, skipNextResume, torchOn and cameraInitAllowed coordinate these lifecycle
 * callbacks.
 */
package com.evrario.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.Result
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.camera.CameraManager
import com.evrario.scan.decode.ImageDecoder
import com.evrario.scan.common.ScanResultType
import com.evrario.scan.utils.ScreenUtils
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.io.IOException

/**
 * Implements SurfaceHolder.Callback so the fragment itself gets the preview surface events that
 * onResume registers for.
 */
open class ScannerFragment: Fragment(), SurfaceHolder.Callback {
    companion object {
        private val TAG = ScannerFragment::class.java.simpleName
        /**
         * Creates clazz through its no-argument constructor and adds it to the parent's child
         * fragment manager in containerViewId. The commit is asynchronous, so the returned
         * fragment has no view yet when this returns.
         */
        fun <Clazz: ScannerFragment> createFragment(fragment: Fragment, clazz: Class<Clazz>, containerViewId: Int): Clazz{
            val f = clazz.newInstance()
            val transaction = fragment.childFragmentManager.beginTransaction()
            transaction.add(containerViewId, f)
            transaction.commit()
            return f
        }
    }

    /**
     * Each getter searches the view on every access and returns null before onCreateView or after
     * the view is destroyed.
     */
    val barLayout: LinearLayout? get() = view?.findViewById<LinearLayout>(R.id.llBarLayout)
    val leftView: ImageView? get() = view?.findViewById(R.id.ivLeftView)
    val menuLayout: LinearLayout? get() = view?.findViewById(R.id.menuLayout)
    val rightView: TextView? get() = view?.findViewById(R.id.tvRightView)

    /** 相機預覽介面是否初始化完成 */
    private var hasSurface = false
    /**
     * Filled from ScanLauncher in onCreateView and cleared in onDestroyView, so they are only
     * non-null while the view exists.
     */
    private var scannerOptions: ScannerOptions? = null
    private var resultCallback: ((result: ScanResultType) -> Boolean)? = null
    private var leftClickListener: (() -> Unit)? = null
    private var rightClickListener: (() -> Unit)? = null

    /** 相機管理 */
    private var cameraManager: CameraManager? = null
    /**
     * Built in initCamera2 once the camera opens, and quit and nulled in onPause. A restart
     * request made while paused therefore has nothing to post to.
     */
    private var cameraHandler: ScannerFragmentHandler? = null
    /** 掃描成功後的叮咚聲 */
    private var beepManager: BeepManager? = null
    /** 閃光燈是否開啟 */
    private var torchOn = false
    /** 跳過下一次 onResume 的權限檢查 */
    private var skipNextResume = false

    /** 是否允許初始化相機 */
    private var cameraInitAllowed = true
    /** 各選單項目的 View */
    private val menuViews = HashMap<MenuTypeEnum, View>()

    /**
     * Reads the MediaStore DATA column for the picked image. When the query gives a null cursor or
     * no rows, an empty string is returned.
     */
    private fun getPathFromUri(uri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = activity!!.contentResolver?.query(uri, proj, null, null, null)
        var imgPath = ""
        // A null cursor makes the elvis yield false, so the path stays empty and the cursor!!
        // below is reached only with a real cursor.
        if (cursor?.moveToFirst() ?: false) {
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            imgPath = cursor.getString(columnIndex)
        }
        cursor?.close()
        return imgPath
    }

    /** 開啟應用程式設定（開放權限） */
    private fun FragmentActivity.openAppSettings(){
        // Opens this app's details page in system settings, identified by its own package name,
        // where a denied permission can be granted by hand.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /** 請求權限，已有權限時回傳 true */
    private fun requestPermission(permission: String, requestCode: Int): Boolean {
        val permissionList: ArrayList<String> = ArrayList()
        return if(!hasPermission(permission)){
            permissionList.add(permission)
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult with the same code (33 for camera, 34 for
            // storage).
            requestPermissions(permissionList.toTypedArray(), requestCode)
            false
        }else true
    }

    private fun hasPermission(permission: String): Boolean{
        var hasPermission = true
        val pm = activity!!.packageManager
        val packageName = activity!!.packageName
        // Below API 23 permissions are granted at install, so true is returned unchanged. From API
        // 23, apps targeting 23 or higher use ContextCompat, and older targets use
        // PermissionChecker, which also checks the app-op state.
        val targetSdkVersion = pm.getPackageInfo(packageName, 0).applicationInfo.targetSdkVersion
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = if (targetSdkVersion >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED
            } else {
                PermissionChecker.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED
            }
        }
        return hasPermission
    }

    /** 建立選單項目 */
    private fun addMenuItems() {
        // Builds views for both menu types on every call and overwrites their menuViews entries.
        // onViewCreated then adds only the types listed in scannerOptions.menuTypes.
        listOf(MenuTypeEnum.MANUAL_INPUT, MenuTypeEnum.FLASH_LIGHT).forEach { menuType ->
            val layout: View = View.inflate(activity!!, R.layout.item_memu, null)
            val icon: ImageView = layout.findViewById(R.id.ivMenuItem)
            val name: TextView = layout.findViewById(R.id.tvMenuItem)
            when (menuType) {
                MenuTypeEnum.MANUAL_INPUT -> {
                    icon.setImageResource(R.drawable.icon_input)
                    name.text = getString(R.string.input_manually)
                    layout.setOnClickListener { view ->
                        showInputDialog()
                        UatuViewTrackingManager.trackViewOnClick(view)
                    }
                }
                MenuTypeEnum.FLASH_LIGHT -> {
                    icon.setImageResource(R.drawable.selector_image_flashlight)
                    name.text = getString(R.string.flashlight)
                    layout.setOnClickListener { view ->
                        toggleFlashLight(icon)
                        UatuViewTrackingManager.trackViewOnClick(view)
                    }
                }
                else -> {}
            }
            menuViews[menuType] = layout
        }
    }

    /** 開啟相簿 */
    private fun openGallery(){
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // Request code 258 is the one onActivityResult matches to read the picked image.
        startActivityForResult(intent, 258)
    }

    /** 掃描成功後播放提示音 */
    private fun startInactivityTimer() {
        // The beep is skipped only when maxScanCount is exactly 0. A null scannerOptions gives
        // null, which is not 0, so it still beeps. A new BeepManager replaces the field on each
        // call.
        if (scannerOptions?.maxScanCount != 0) {
            beepManager = BeepManager(activity!!)
            beepManager!!.setBeepResId(R.raw.beep)
            beepManager!!.playBeepAndVibrate()
        }
    }

    /**
     * 提示使用者到開放權限
     * */
    private fun showPermissionDialog(){
        // Two buttons: one only dismisses the dialog, the other dismisses it and opens this app's
        // settings page.
        DialogHelper.createPicker(activity!!).apply {
            setMessage(getString(R.string.camera_permissions_are_not_enabled))
            addButton(ButtonMessageWrapper(
                getString(R.string.not_allow_for_now),
                ButtonStatus.Black,
                { it.dismiss() }
            ))
            addButton(ButtonMessageWrapper(
                getString(R.string.go_to_allow),
                ButtonStatus.Default,
                {
                    it.dismiss()
                    activity!!.openAppSettings()
                }
            ))
        }.build().showDialog()
    }

    /** 返回 */
    private fun onBackPress(){
        activity!!.supportFragmentManager.popBackStack()
    }

    /**
     * Keeps the order of menuTypes and skips any type without a built view, so unknown types give
     * a shorter list rather than an error.
     */
    protected fun getMenuViews(menuTypes: List<MenuTypeEnum>): List<View> {
        val views = ArrayList<View>()
        menuTypes.forEach { type ->
            menuViews[type]?.run {
                views.add(this)
            }
        }
        return views
    }

    /** 重新開始掃描 */
    fun restartPreviewAfterDelay(delayMS: Long) {
        // Posts an empty message with what = 0 after delayMS. It does nothing while cameraHandler
        // is null, as it is between onPause and the next camera open.
        cameraHandler?.sendEmptyMessageDelayed(0, delayMS)
    }

    /** 切換閃光燈 */
    protected fun toggleFlashLight(ivFlashLight: ImageView) {
        // oldState holds the flipped selection. It drives both the selector icon and the torch, so
        // the icon always shows the requested torch state.
        val oldState = !ivFlashLight.isSelected
        ivFlashLight.isSelected = oldState
        setTorchEnabled(oldState)
    }

    /** 處理掃描圖片後的結果 */
    fun handleDecodeResult(rawResult: Result, barcode: Bitmap?, scaleFactor: Float) {
        // Only the decoded text is passed on; barcode and scaleFactor are not used. A true return
        // restarts the preview after 300 ms, false leaves it stopped, and the beep plays either
        // way.
        resultCallback?.let {
            val isRestart = it(ScanResultType.ScanSuccess(rawResult.text))
            if(isRestart){
                restartPreviewAfterDelay(300L)
            }
        }
        startInactivityTimer()
    }

    /** 設定是否允許初始化相機 */
    protected fun setCameraInitAllowed(cameraInitAllowed: Boolean){
        this.cameraInitAllowed = cameraInitAllowed
    }

    /** 設定閃光燈開關 */
    fun setTorchEnabled(enabled: Boolean): ScannerFragment {
        // Saves the state first so initCamera2 can apply it later if no camera is open yet.
        // Returns this so calls can be chained.
        torchOn = enabled
        cameraManager?.setTorch(torchOn)
        return this
    }

    /**
     * 重置掃描框
     * */
    fun resetViewfinder(){
        // Clears any result bitmap drawn on the viewfinder, if the view exists.
        view?.findViewById<ViewfinderView>(R.id.viewfinderView)?.clearResultBitmap()
    }

    /**
     * 輸入條碼的Dialog
     * */
    protected fun showInputDialog(){
        // hintText may be null, but lightText is force-unwrapped, so this must run while the view
        // exists and scannerOptions is set.
        DialogHelper.createDialog(activity!!, scannerOptions?.hintText)
            .setMessage(scannerOptions!!.lightText)
            .addButton(ButtonInputWrapper(
                getString(R.string.cancel),
                ButtonStatus.Black,
                { dialog, _ -> dialog.dismiss() }))
            .addButton(ButtonInputWrapper(
                getString(R.string.confirm),
                ButtonStatus.Default,
                { dialog, inputText: String? ->
                    dialog.dismiss()
                    // The callback's return value is ignored here. An empty or null entry is sent
                    // as an empty string.
                    resultCallback?.invoke(ScanResultType.ScanSuccess(inputText ?: ""))
                }))
            .build().showDialogSafely()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful gallery picks are handled; a cancelled pick or another request code
        // falls through.
        if(resultCode == Activity.RESULT_OK && requestCode == 258){
            data?.let {
                val uri: Uri? = it.data
                uri?.let{
                    Log.e("onActivityResult", it.toString())
                    val path = getPathFromUri(it)
                    Log.e("setImage:Path",path)
                    // Passes the file path and resultCallback to the decoder. The beep follows
                    // right after, whatever the decode result.
                    ImageDecoder.decodeFile(path, resultCallback)
                    startInactivityTimer()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with no surface, so the first onResume waits for surfaceCreated instead of
        // opening the camera.
        hasSurface = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Makes the first onResume after view creation skip the permission check, because
        // onViewCreated already requests the camera permission and its result updates the same
        // views.
        skipNextResume = true
        // Read each time the view is created, so ScanLauncher must hold options before the
        // fragment is shown. Later force-unwraps of scannerOptions depend on this.
        scannerOptions = ScanLauncher.getScannerOptions()
        resultCallback = ScanLauncher.getOnScanComplete()
        leftClickListener = ScanLauncher.getBeforeScanCallback()
        rightClickListener = ScanLauncher.getAfterScanCallback()

        return inflater.inflate(R.layout.fragment_scanner, null)
    }


    override fun onDestroyView() {
        // Clears the launcher-supplied state so the next view creation reads it fresh.
        skipNextResume = false
        scannerOptions = null
        resultCallback = null
        leftClickListener = null
        rightClickListener = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The handler is quit before the camera driver closes and set to null. cameraManager!!
        // relies on onResume having created it.
        cameraHandler?.quitSynchronously()
        cameraHandler = null
        beepManager?.close()
        cameraManager!!.closeDriver()
        view?.findViewById<ViewfinderView>(R.id.viewfinderView)?.recycleLaserBitmap()
    }

    /**
     * 權限開啟後的行為
     * */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 33 comes from the camera request in onViewCreated, and 34 from the storage request
        // on the right button.
        when(requestCode){
            33 -> {
                val flashMenu = menuViews[MenuTypeEnum.FLASH_LIGHT]
                // An empty grantResults counts as a denial: the flashlight item is disabled and
                // the permission banner is shown.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    flashMenu?.isEnabled = true
                    view?.findViewById<LinearLayout>(R.id.llCameraPermission)?.visibility = View.GONE
                } else {
                    flashMenu?.isEnabled = false
                    view?.findViewById<LinearLayout>(R.id.llCameraPermission)?.visibility = View.VISIBLE
                }
            }
            34 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                } else {
                    // Storage denied, so the dialog offers the path to app settings.
                    showPermissionDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After the skip is used, every later resume rechecks the camera permission, which catches
        // changes made in settings.
        if(skipNextResume) {
            skipNextResume = false
        } else {
            val flashMenu = menuViews[MenuTypeEnum.FLASH_LIGHT]
            val isOpen = hasPermission(Manifest.permission.CAMERA)
            if(isOpen){
                flashMenu?.isEnabled = true
                view?.findViewById<LinearLayout>(R.id.llCameraPermission)?.visibility = View.GONE
            } else {
                flashMenu?.isEnabled = false
                view?.findViewById<LinearLayout>(R.id.llCameraPermission)?.visibility = View.VISIBLE
            }
        }

        // A new CameraManager is made on every resume and given to the viewfinder. cameraHandler
        // is reset so initCamera2 builds a handler bound to this manager.
        cameraManager = CameraManager(activity!!, scannerOptions!!)
        view?.findViewById<ViewfinderView>(R.id.viewfinderView)?.setCameraManager(cameraManager!!)
        view?.findViewById<ViewfinderView>(R.id.viewfinderView)?.setScannerOptions(scannerOptions!!)
        beepManager?.updateBeepState()
        cameraHandler = null

        val surfaceView = view?.findViewById<SurfaceView>(R.id.surfaceView)
        val surfaceHolder = surfaceView?.holder
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera2(surfaceHolder)
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder?.addCallback(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the status bar spacer's height from ScreenUtils, based on the activity and
        // tipTextSize.
        val llStatusBar = requireView().findViewById<View>(R.id.statusBar)
        llStatusBar.layoutParams.let{
            it.height = ScreenUtils.statusBarHeight(activity!!, scannerOptions!!.tipTextSize)
            llStatusBar.layoutParams = it
        }
        requireView().findViewById<TextView>(R.id.tvTitleView).text = scannerOptions!!.titleText
        addMenuItems()
        // Clearing the layout first makes the menu show exactly scannerOptions.menuTypes, in that
        // order.
        requireView().findViewById<LinearLayout>(R.id.menuLayout).removeAllViews()
        getMenuViews(scannerOptions!!.menuTypes).forEach {
            requireView().findViewById<LinearLayout>(R.id.menuLayout).addView(it)
        }
        // Pops the host activity's back stack first, then runs leftClickListener.
        requireView().findViewById<ImageView>(R.id.ivLeftView).setOnClickListener { view ->
            onBackPress()
            leftClickListener?.invoke()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        requireView().findViewById<TextView>(R.id.tvRightView).setOnClickListener { view ->
            if (rightClickListener == null) {
                if(requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 34)){
                    openGallery()
                }
            } else {
                rightClickListener?.invoke()
            }
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        requireView().findViewById<TextView>(R.id.tvCameraPermissionBtn).setOnClickListener { view ->
            activity!!.openAppSettings()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        // The result for code 33 sets the flashlight item and the permission banner.
        requestPermission(Manifest.permission.CAMERA, 33)
    }

    /**
     * Throws when no holder is given. Returns early when the camera is already open or
     * setCameraInitAllowed(false) was called. Open failures are only logged and leave
     * cameraHandler null.
     */
    private fun initCamera2(surfaceHolder: SurfaceHolder?) {
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        if (cameraManager!!.isOpen || !cameraInitAllowed) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?")
            return
        }
        try {
            cameraManager?.let { manager ->
                manager.openDriver(surfaceHolder)
                // Applies the torch state saved by setTorchEnabled, which may have been set before
                // the camera opened.
                manager.setTorch(torchOn)
                if (cameraHandler == null) {
                    // Created only if missing, so a second successful open does not replace a
                    // running handler.
                    cameraHandler = ScannerFragmentHandler(this, scannerOptions!!, manager)
                }
            }
        } catch (ioe: IOException) {
            Log.w(TAG, ioe)
        } catch (e: RuntimeException) {
            Log.w(TAG, "Unexpected error initializing camera", e)
        }
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // do nothing
    }

    /**
     * The flag keeps a repeated creation callback from opening the camera twice. It also lets
     * onResume open the camera directly when the surface survived a pause.
     */
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        if (!hasSurface) {
            hasSurface = true
            initCamera2(surfaceHolder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again. Removing the
        // callback stops events from this holder until onResume adds it back.
        hasSurface = false
        holder?.removeCallback(this)
    }
}
