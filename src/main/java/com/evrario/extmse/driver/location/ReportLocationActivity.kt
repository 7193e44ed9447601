/*
 * Shows a map centred on the driver's position beside a list of nearby candidate places, and
 * either reports the selected place for the waybills passed in or returns its address to the
 * caller. onCreate picks the AMap mapView or the HERE map from MapManager, then builds the list,
 * checks GPS, initialises the map and binds the confirm button. fetchLocations fills locations
 * through ReportLocationAdapter. Binding the selected row copies its name, address, region and
 * coordinate text into the activity fields and moves the map there. The confirm button sends those
 * fields through ReportButtonTask, and the move button asks for a fresh fix whose listener redraws
 * the map and reloads the list.
 */
package com.evrario.extmse.driver.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.Image
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapCircle
import com.here.android.mpa.mapping.MapMarker
import com.solrodor.mapsdk.location.LocationCallback
import com.solrodor.mapsdk.location.SFLocation
import com.solrodor.mapsdk.location.SFLocationErrorEnum
import com.solrodor.mapsdk.location.SFLocationManager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.heremap.HereLocationManager
import com.evrario.extmse.driver.heremap.LocationListener2
import com.evrario.extmse.driver.home.ReportButtonTask
import com.evrario.extmse.driver.home.ReportLocationTask
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.requesetparams.ReportLocationModel
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import kotlinx.android.synthetic.main.activity_report_location.*
import kotlinx.android.synthetic.main.item_report_location_list.view.*
import kotlin.math.roundToInt

/**
 * 上报位置
 * 上报选择下方的所有运单位置
 */
class ReportLocationActivity : BaseActivity() {

    // 列表数据
    private val locations = ArrayList<ReportLocationModel>()

    // 为单次定位创建一个全局的listener
    private val amapLocationListener = AmapLocationListener()
    /**
     * Both listeners are single instances, so repeated taps on moveBtn pass the same object to the
     * location managers.
     */
    private val hereLocationListener = HereLocationListener()

    // 当前位置，经纬度
    private var currentLatitude = 0.0
    /**
     * Only the fix callbacks write these two fields. The initial camera position, taken from the
     * last known location, does not update them.
     */
    private var currentLongitude = 0.0

    // 列表的Adapter
    private var locationAdapter: ReportLocationAdapter? = null

    /**
     * AMap marker for the selected place and the 500 m range circle. Each is removed before it is
     * redrawn, so at most one of each stays on the map.
     */
    private var locationMarker: Marker? = null
    private var locationCircle: Circle? = null

    // poi名称
    private var poiName: String? = null
    // 地址
    private var address: String? = null

    // 经度(传入服务端使用，尽量保证位数)
    private var longitudeText: String? = null
    // 纬度（传入服务端使用，尽量保证位数）
    private var latitudeText: String? = null
    // 日志中上传的地址
    private var logAddress: String? = null

    // 省市区
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null

    // 运单id，逗号拼接
    private var waybillIds: String? = null

    // 是否需要回调结果
    private var needCallback = false

    // 页面高度
    private var screenHeight = 0

    // ----------------------------------- HERE MAP ----------------------------------
    // here的地图
    private var hereMap: Map? = null
    // here的地图圆
    private var hereCircle: MapCircle? = null

    // 我当前位置的标识(只会触发移动)
    private var myLocationMarker: MapMarker? = null
    // 选中位置的标识（坐标会变，需要remove）
    private var selectedMarker: MapMarker? = null

    /**
     * With needCallback set, only the selected address goes back as the result and nothing is
     * reported. Otherwise the comma-separated ids are split into batches of at most 50, and each
     * batch gets its own ReportButtonTask call. Example: 120 ids give groupNum 2, so the batches
     * cover indices 0–49 and 50–99, and the remainder check then sends 100–119. A null waybillIds
     * gives size 0 and a single call with null ids.
     */
    private fun bindBottomOperate() {
        bottomOperateContainerCl.setOnClickListener {
            if (needCallback) {
                val intent = Intent().apply {
                    putExtra("address", address)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // 每批最多上报50个运单
                val waybills = waybillIds?.split(",")
                val size = waybills?.size ?: 0
                if (size <= 50) {
                    reportLocation(waybillIds)
                } else {
                    // 50以上分批上报
                    val groupNum = size / 50
                    for (index in 0 until groupNum) {
                        val sublist = waybills?.subList(index * 50, index * 50 + 50)
                        val batchIds = sublist?.joinToString(",")
                        reportLocation(batchIds)
                    }
                    // Skipped when size is an exact multiple of 50; for example, 100 ids give two
                    // full batches and no remainder.
                    if (groupNum * 50 < size) {
                        val sublist = waybills?.subList(groupNum * 50, size)
                        val batchIds = sublist?.joinToString(",")
                        reportLocation(batchIds)
                    }
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Sets the list panel to half the screen, so screenHeight must already be set when this runs.
     */
    private fun initLocationList() {
        // 加载最开始的地址列表，等待动画请求
        reportLocationParent.layoutParams.height = screenHeight / 2

        reportLocationRv.layoutManager = LinearLayoutManager(this)
        locationAdapter = ReportLocationAdapter()
        reportLocationRv.adapter = locationAdapter
        // A row click clears every isSelected flag, sets the clicked one and rebinds all rows. The
        // rebind of the selected row is what updates the activity fields and the map.
        locationAdapter?.onItemClickListener = { position ->
            // 点击事件，当前位置选中
            for (index in 0 until locations.size) {
                locations[index].isSelected = false
            }
            locations[position].isSelected = true
            locationAdapter?.notifyDataSetChanged()
        }
        // The wait animation keeps uploadingTv disabled until the callback of fetchLocations stops
        // it, on success or failure.
        startWaitAnimation()
        fetchLocations()
    }

    /**
     * The arithmetic is integer. On a 1920 px screen, screenHeight / 3 * 2 is 1280, so a list
     * exactly 1280 px high leaves both maps at 640 px, and any other height gives them 960 px.
     * Both map views are resized, although only one is visible.
     */
    private fun initHeightListener() {
        // 监听列表拖动后的高度变化，调整地图高度
        reportLocationParent.onLocationHeightChangeListener = { height ->
            if (height == (screenHeight / 3 * 2)) {
                mapView.layoutParams.height = screenHeight / 3
                hereMapView.layoutParams.height = screenHeight / 3
            } else {
                mapView.layoutParams.height = screenHeight / 2
                hereMapView.layoutParams.height = screenHeight / 2
            }
        }
    }

    // 确保开启了gps
    private fun ensureGpsEnabled() {
        // gps未开启时，提示去系统设置中打开
        if (isGpsEnabled()) {
            initMap()
        } else {
            // With GPS off, the map is not initialised here. The settings button opens the system
            // location settings with request code 1, and onActivityResult runs this check again on
            // return. Cancel only dismisses the dialog, which leaves the map uninitialised.
            DialogHelper.createPicker(this).apply {
                setMessage(getString(R.string.turn_on_gps))
                enableCenterContent()
                addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                    it.dismissAllowingStateLoss()
                })
                addButton(ButtonMessageWrapper(getString(R.string.set_up), ButtonStatus.Default) {
                    it.dismissAllowingStateLoss()
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 1)
                })
            }.build().showDialog()
        }
    }

    // 获取列表
    private fun fetchLocations() {
        // Runs ReportLocationTask with default params and handles the result in the callback.
        // stopWaitAnimation runs first, so the loading view clears on both outcomes. A null data
        // list empties the list through setData.
        MultiThreadManager.with(this).execute(ReportLocationTask.Params(), ReportLocationTask::class.java) { task ->
            stopWaitAnimation()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    locationAdapter?.setData(task.response?.data)
                }
                is ApiResult.Failure -> {
                    // Shows the server's errmsg when present, otherwise a generic failure string.
                    ToastFacade.showWarning(task.response?.errmsg ?: getString(R.string.location_acquisition_failed))
                }
            }
        }
    }

    // 加载提示，要三个风火轮播放
    private fun startWaitAnimation() {
        // uploadingTv stays disabled until stopWaitAnimation re-enables it.
        loadingCl.visibility = View.VISIBLE
        uploadingTv.isEnabled = false
        // 第一个轮毂的渐隐渐现的动画
        val animation1 = AlphaAnimation(1.0f, 0.1f)
        animation1.duration = 1000
        // fillAfter holds waitViewOne at 0.1 alpha between runs. animation1 runs again each time
        // animation2 starts.
        animation1.fillAfter = true

        // The three wait views form a loop. animation2 fades waitViewTwo in and, when it starts,
        // fades waitViewOne out. When animation2 ends, waitViewTwo fades out with animation4,
        // whose start fades waitViewThree in and whose end restarts animation2. Each step lasts
        // 1000 ms, so one cycle takes about 2 s.
        val animation2 = AlphaAnimation(0.1f, 1.0f)
        animation2.duration = 1000
        // fillBefore applies the 0.1 start alpha before the fade-in begins.
        animation2.fillBefore = true
        waitViewTwo.startAnimation(animation2)

        val animation3 = AlphaAnimation(0.1f, 1.0f)
        animation3.duration = 1000
        animation3.fillBefore = true

        val animation4 = AlphaAnimation(1.0f, 0.1f)
        animation4.duration = 1000
        animation4.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                waitViewTwo.startAnimation(animation2)
            }

            override fun onAnimationStart(animation: Animation?) {
                waitViewThree.startAnimation(animation3)
            }

        })

        animation2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                waitViewTwo.startAnimation(animation4)
            }

            override fun onAnimationStart(animation: Animation?) {
                waitViewOne.startAnimation(animation1)
            }

        })
    }

    // 初始化高德地图
    private fun initAmapMap() {
        // 刚开始加载地图，将地图的高度置于中间
        mapView.layoutParams.height = screenHeight / 2
        // 不画精度圈，使用自定义的定位图标
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.showMyLocation(true)
        // Zero-alpha stroke and fill make the accuracy circle invisible, so only the custom icon
        // marks the position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.myLocationType(0)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_mylocation))
        mapView.map?.isMyLocationEnabled = true
        mapView.map?.uiSettings?.setLogoBottomMargin(-60) // 隐藏logo
        mapView.map?.uiSettings?.isZoomControlsEnabled = false // 隐藏缩放控制
        mapView?.map?.moveCamera(CameraUpdateFactory.zoomTo(15f))
        mapView.map?.myLocationStyle = myLocationStyle

        // 刚进来的时候只会加载出当前位置，不会进行定位
        // Only the last known location is used here. A fresh single fix is requested only when
        // moveBtn is tapped.
        val location = SFLocationManager.getInstance().lastLocation
        // Centres the AMap camera at zoom 15 with no tilt or bearing and draws the 500 m circle
        // around this last-known point. No selected marker appears until a selected row is bound
        // or a fix arrives.
        val lng = location.longitude
        val lat = location.latitude
        moveCamera(lat, lng, 15f, 0f, 0f)
        drawAmapCircle(lat, lng)
        // Each tap starts the wait animation and asks for one fix. AmapLocationListener ends the
        // animation on an error, on a null fix, or through fetchLocations after a good fix.
        moveBtn.setOnClickListener {
            startWaitAnimation()
            SFLocationManager.getInstance().requestSingleLocation(amapLocationListener)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // 初始化here地图
    private fun initHereMap() {
        hereMapView.layoutParams.height = screenHeight / 2
        // The own-position marker is created once here and only moved later by
        // HereLocationListener. selectedMarker, by contrast, is replaced each time.
        val image = Image()
        image.setImageResource(R.drawable.icon_map_mylocation)
        myLocationMarker = MapMarker()
        myLocationMarker?.setIcon(image)
        myLocationMarker?.setVisible(true)
        // 设置缩放级别
        hereMap?.zoomLevel = 15.0
        val position = HereLocationManager.getInstance().getCurrentPosition()
        // Without a current position, the map centres on 0,0 and the circle is drawn there.
        val geoCoordinate = position?.coordinate ?: GeoCoordinate(0.0, 0.0)
        val lng = geoCoordinate.longitude
        val lat = geoCoordinate.latitude
        hereMap?.setCenter(geoCoordinate, Map.Animation.BOW)
        myLocationMarker?.setCoordinate(geoCoordinate)
        hereMap?.addMapObject(myLocationMarker)
        drawHereCircle(lat, lng)
        // Each tap registers hereLocationListener with HereLocationManager again.
        // HereLocationListener stops the wait animation on an error, on a null coordinate, or
        // through fetchLocations.
        moveBtn.setOnClickListener {
            startWaitAnimation()
            HereLocationManager.getInstance().addLocationCallback(hereLocationListener)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // 初始化地图
    private fun initMap() {
        // Any map type other than HERE takes the AMap path, matching the view choice made in
        // onCreate.
        when (MapManager.getMapType()) {
            MapType.HERE -> {
                initHereMap()
            }
            else -> {
                initAmapMap()
            }
        }
    }

    // 停止加载提示
    private fun stopWaitAnimation() {
        waitViewOne.clearAnimation()
        waitViewTwo.clearAnimation()
        waitViewThree.clearAnimation()
        // INVISIBLE keeps the loading container's layout space, so the page does not shift when
        // loading ends.
        loadingCl.visibility = View.INVISIBLE
        uploadingTv.isEnabled = true
    }

    // 显示选中位置的标识
    fun showSelectedMarker(lat: Double, lng: Double) {
        // The previous selected marker is removed before a new MapMarker is built, so the HERE map
        // shows one selected point at a time. This runs both from row binding and from a fresh
        // fix.
        hereMap?.removeMapObject(selectedMarker)
        val geo = GeoCoordinate(lat, lng)
        val image = Image()
        image.setImageResource(R.drawable.icon_map_selectedlocation)
        selectedMarker = MapMarker(geo, image)
        hereMap?.addMapObject(selectedMarker)
    }

    // 地图移动中心点的方法
    fun moveCamera(lat: Double, lng: Double, zoom: Float, tilt: Float, bearing: Float) {
        val latLng = LatLng(lat, lng)
        // Moves the AMap camera without animation. Only the AMap code paths call this; the HERE
        // path uses setCenter instead.
        mapView.map?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, zoom, tilt, bearing)))
    }

    // 高德地图添加位置标识
    fun showLocationMarker(lat: Double, lng: Double, iconRes: Int) {
        val latLng = LatLng(lat, lng)
        // Removing the old marker first keeps a single selected-place marker on the AMap map.
        locationMarker?.remove()
        locationMarker = mapView.map?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(iconRes)))
    }

    // 高德地图画范围圈，确定中心点，确定范围，确定颜色
    fun drawAmapCircle(lat: Double, lng: Double) {
        locationCircle?.remove()
        val latLng = LatLng(lat, lng)
        // The radius is 500 m. A fill alpha of 0 leaves the circle hollow, so only the translucent
        // green outline shows.
        locationCircle = mapView.map?.addCircle(
            CircleOptions().center(latLng).radius(500.0).fillColor(Color.argb(0, 255, 255, 255))
                .strokeColor(Color.argb(90, 0, 191, 110)).setStrokeDottedLineType(0)
        )
    }

    // here地图画范围圈，传入参数为中心点的纬度和经度
    private fun drawHereCircle(lat: Double, lng: Double) {
        // 清除掉以前的圈
        hereCircle?.let {
            hereMap?.removeMapObject(hereCircle!!)
        }
        // Draws the same 500 m hollow circle as the AMap version, with a dashed line of width 5.
        hereCircle = MapCircle(500.0, GeoCoordinate(lat, lng))
        hereCircle?.setFillColor(Color.argb(0, 255, 255, 255))
        hereCircle?.setLineColor(Color.argb(90, 0, 191, 110))
        hereCircle?.setLineWidth(5)
        hereCircle?.setPatternStyle(MapCircle.PatternStyle.DASH_PATTERN)
        hereMap?.addMapObject(hereCircle!!)
    }

    // 上报地址
    private fun reportLocation(waybillIds: String?) {
        // Sends the batch ids together with the values last copied from the selected row. If no
        // row was ever bound as selected, those fields are still null. Each batch call has its own
        // callback, and a success in any of them shows the success toast and finishes the
        // activity.
        MultiThreadManager.with(this).execute(
            ReportButtonTask.Params(
                waybillIds,
                poiName,
                address,
                longitudeText,
                latitudeText,
                logAddress,
                province,
                city,
                district
            ), ReportButtonTask::class.java
        ) { task ->
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    ToastFacade.showSuccess(getString(R.string.report_success))
                    finish()
                }
                is ApiResult.Failure -> {
                    ToastFacade.showError(getString(R.string.failed_to_report_location))
                }
            }
        }
    }

    // 初始化顶部栏
    private fun initTopBar(from: String?) {
        DeviceHelper.setTranslucentStatus(this)
        // Sizing blankView to the status bar height keeps the content below the translucent status
        // bar set on the previous line.
        blankView.layoutParams.height = DeviceHelper.getStatusBarHeight(this)
        backView.setOnClickListener {
            finish()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        rightTv.setOnClickListener {
            // Opens ReportRecordingActivity with the same comma-joined waybill ids.
            ReportRecordingActivity.start(this, waybillIds)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // 从批量入口进入时隐藏右侧按钮
        rightTv.visibility = if (from == "batch") View.GONE else View.VISIBLE
    }

    // 判断gps是否开启
    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so an enabled network location does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one ensureGpsEnabled uses for the location settings screen. The
        // result code is ignored because the check reads the provider state directly.
        if (requestCode == 1) {
            // 此处为从系统gps设置回退回来了，尝试获取gps
            ensureGpsEnabled()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 页面被系统恢复时回到首页
        if (savedInstanceState != null) {
            // Because a restored instance leaves here, the map views below only ever get onCreate
            // with a null bundle.
            this.goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_report_location)
        // 根据地图类型初始化地图
        if (MapManager.getMapType() == MapType.HERE) {
            // The HERE map is read from HereLocationManager rather than created by this page, so
            // onDestroy removes this page's objects from it. When it is null, initMapEngine is
            // called before the map is read back.
            if (HereLocationManager.map == null) {
                Log.d("HereMapManager", "map为空")
                HereLocationManager.getInstance().initMapEngine(this)
            }
            hereMap = HereLocationManager.map
            hereMapView.map = hereMap
            hereMapView.visibility = View.VISIBLE
            mapView.visibility = View.GONE
        } else {
            // Only the AMap view gets onCreate; the HERE view stays hidden.
            mapView.onCreate(savedInstanceState)
            mapView.visibility = View.VISIBLE
            hereMapView.visibility = View.GONE
        }

        // 获取运单号，全路径逗号隔开
        waybillIds = intent.getStringExtra("waybillids")

        // 获取是否需要回调，回调需要能够带回地址信息
        needCallback = intent.getBooleanExtra("needCallback", false)

        // 初始化顶部栏
        initTopBar(intent.getStringExtra("from"))

        // 获取高度
        screenHeight = ScreenUtils.getScreenHeight(this)

        // 初始化上报位置列表
        initLocationList()

        // 尝试开启gps定位
        try {
            // screenHeight and the list are set up before this call because initMap sizes the map
            // from screenHeight. Exceptions thrown while checking GPS or initialising the map are
            // swallowed, so the page still binds its buttons.
            ensureGpsEnabled()
        } catch (e: Exception) {
        }

        // 绑定底部的确认按钮
        bindBottomOperate()

        // 初始化列表拖动高度的监听
        initHeightListener()
        // Logs a page-view stat tagged with the waybill ids.
        StatLogger.logStat(this, "rppositionpg show 上报位置页面曝光", UatuExtraInfoModel(waybill_id = waybillIds))
    }

    /**
     * Android calls this overload only for activities declared to persist across reboots. It
     * passes the saved bundle to the mapView's onSaveInstanceState and also calls
     * onSaveInstanceState on the HERE view.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState)
        }
        if (hereMapView != null) {
            hereMapView.onSaveInstanceState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mapView != null) {
            mapView.onDestroy()
        }
        // Removes this page's marker, circle and selected marker from the map obtained from
        // HereLocationManager, instead of leaving them on it after the page closes.
        if (MapManager.getMapType() == MapType.HERE) {
            hereMap?.removeMapObject(myLocationMarker)
            hereMap?.removeMapObject(hereCircle)
            hereMap?.removeMapObject(selectedMarker)
            hereMap = null
        }

    }

    override fun onPause() {
        super.onPause()
        // Lifecycle calls go to both views, visible or not, so whichever map is active pauses and
        // resumes with the activity.
        if (mapView != null) {
            mapView.onPause()
        }
        if (hereMapView != null) {
            hereMapView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mapView != null) {
            mapView.onResume()
        }
        if (hereMapView != null) {
            hereMapView.onResume()
        }
    }

    // 高德的监听，单次的回调
    private inner class AmapLocationListener : LocationCallback {
        /**
         * Any error ends the wait animation and shows a retry hint. The fields and the map are
         * left as they were.
         */
        override fun onLocateError(error: SFLocationErrorEnum?, message: String?) {
            stopWaitAnimation()
            ToastFacade.showWarning(getString(R.string.positioning_failure_please_try_later))
        }

        override fun onReceivedLocation(location: SFLocation?) {
            // A good fix updates the current coordinates, recentres at zoom 15, redraws the
            // circle, places the selected marker there and reloads the list. Once the list
            // reloads, binding its first, selected row moves the marker and camera again to that
            // row's coordinates.
            if (location != null) {
                currentLatitude = location.latitude
                currentLongitude = location.longitude
                moveCamera(
                    currentLatitude,
                    currentLongitude,
                    15f,
                    0f,
                    0f
                )
                drawAmapCircle(currentLatitude, currentLongitude)
                showLocationMarker(currentLatitude, currentLongitude, R.drawable.icon_map_selectedlocation)
                fetchLocations()
            } else {
                stopWaitAnimation()
                ToastFacade.showWarning(getString(R.string.positioning_failure_please_try_later))
            }
        }
    }

    // here的地图监听
    private inner class HereLocationListener : LocationListener2 {

        /**
         * Any error ends the wait animation and shows the same retry hint as the AMap listener.
         */
        override fun onLocateError(type: SFLocationErrorEnum, msg: String) {
            stopWaitAnimation()
            ToastFacade.showWarning(getString(R.string.positioning_failure_please_try_later))
        }

        override fun onPositionChanged(location: GeoPosition) {
            // Same steps as the AMap fix handler, but on the HERE map: the own-position marker
            // moves, the circle and selected marker are redrawn, and the list reloads, whose
            // callback ends the wait animation.
            if (location.coordinate != null) {
                currentLatitude = location.coordinate.latitude
                currentLongitude = location.coordinate.longitude
                // 移动地图中心到当前位置
                hereMap?.setCenter(GeoCoordinate(currentLatitude, currentLongitude), Map.Animation.BOW)
                myLocationMarker?.setCoordinate(GeoCoordinate(currentLatitude, currentLongitude))
                drawHereCircle(currentLatitude, currentLongitude)
                showSelectedMarker(currentLatitude, currentLongitude)
                fetchLocations()
            } else {
                stopWaitAnimation()
                ToastFacade.showWarning(getString(R.string.positioning_failure_please_try_later))
            }
        }
    }

    // 列表
    inner class ReportLocationAdapter :
        RecyclerView.Adapter<ReportLocationAdapter.ReportLocationViewHolder>() {

        /**
         * Set by initLocationList. It receives the adapter position of a clicked normal row.
         */
        var onItemClickListener: ((Int) -> Unit)? = null

        /**
         * Only view type 0 rows are bound and made clickable; the footer row (type 1) gets no
         * binding. The position captured at bind time stays valid because every change goes
         * through notifyDataSetChanged.
         */
        override fun onBindViewHolder(holder: ReportLocationViewHolder, position: Int) {
            val itemViewType = this.getItemViewType(position)
            val locationModel = locations[position]
            when (itemViewType) {
                0 -> {
                    holder.bind(locationModel)
                    holder.itemView.setOnClickListener {
                        onItemClickListener?.invoke(position)
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                }
            }
        }

        /**
         * Replaces the shared locations list. When data is non-empty, the first entry is marked
         * selected and an empty ReportLocationModel is appended as a footer, so three results give
         * four items with the last one a footer. An empty or null result leaves zero items and no
         * footer, and the activity fields then keep whatever the last selected bind set.
         */
        fun setData(data: ArrayList<ReportLocationModel>?) {
            locations.clear()
            data?.let {
                locations.addAll(data)
            }
            if (locations.isEmpty()) {
                notifyDataSetChanged()
                return
            }
            // 将第一个设置默认选中
            val reportLocationModel = locations[0]
            reportLocationModel.isSelected = true
            // 末尾添加一个空项作为底部
            val model = ReportLocationModel()
            locations.add(model)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return locations.size
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is the footer only because setData appends one. For example, with
            // 4 items, positions 0–2 are type 0 and position 3 is type 1.
            return if (position != locations.size - 1) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportLocationViewHolder {
            // Type 0 inflates the place row; any other type inflates the footer layout.
            val itemView = if (viewType == 0) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_report_location_list, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_report_location_bottom, parent, false)
            }
            return ReportLocationViewHolder(itemView)
        }

        // 上报地址列表项
        inner class ReportLocationViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            /**
             * Binding does more than display. For the selected row, it copies name, address,
             * logAddress and region into the activity fields that reportLocation and the callback
             * result send, and it moves the map to the row.
             */
            fun bind(locationModel: ReportLocationModel) {
                itemView.poiTv.text = locationModel.name
                itemView.specificTv.text = locationModel.address
                // Distance is parsed as a number and rounded. "87.6" becomes 88 and shows the
                // within-100 m text, and "250.4" shows "250m". A null or non-numeric value clears
                // the text.
                locationModel.distance?.toDoubleOrNull()?.roundToInt()?.let {
                    itemView.distanceTv.text = if (it <= 100) {
                        "${getString(R.string.within)}100m${getString(R.string.nei)}"
                    } else {
                        "${it}m"
                    }
                } ?: kotlin.run {
                    itemView.distanceTv.text = ""
                }
                if (locationModel.isSelected) {
                    itemView.selectIv.visibility = View.VISIBLE
                    poiName = locationModel.name
                    address = locationModel.address
                    logAddress = locationModel.logAddress
                    province = locationModel.province
                    city = locationModel.city
                    district = locationModel.district
                    // 当前选中，刷新地图上的值
                    val splitLocation = locationModel.location?.split(",")
                    if (splitLocation?.size != 2
                        || splitLocation?.get(0)?.toDoubleOrNull() == null
                        || splitLocation[1]?.toDoubleOrNull() == null
                    ) {
                        ToastFacade.showWarning(getString(R.string.latitude_and_longitude_failed))
                    } else {
                        // The raw substrings are kept for the request, so "120.5,30.25" is sent
                        // exactly as received and is parsed to doubles only for the map.
                        longitudeText = splitLocation[0]
                        latitudeText = splitLocation[1]
                        val lng = longitudeText!!.toDouble()
                        val lat = latitudeText!!.toDouble()
                        // HERE recentres with animation and replaces the selected marker. AMap
                        // replaces the marker and jumps the camera to zoom 15.
                        if (MapManager.getMapType() == MapType.HERE) {
                            // 移动地图中心并更新选中标识
                            hereMap?.setCenter(GeoCoordinate(lat, lng), Map.Animation.BOW)
                            showSelectedMarker(lat, lng)
                        } else {
                            showLocationMarker(lat, lng, R.drawable.icon_map_selectedlocation)
                            moveCamera(lat, lng, 15f, 0f, 0f)
                        }
                    }
                } else {
                    itemView.selectIv.visibility = View.GONE
                }
            }
        }

    }

    companion object {
        /**
         * 带权限检查的启动方法
         */
        fun startWithPermission(
            context: Context,
            waybillIds: String?,
            from: String? = null
        ) {
            // Launches only when every requested permission is granted. Otherwise a dialog from
            // PermissionUtils is shown and nothing starts.
            PermissionUtils.requestLocationAndStorage(context) { allGranted ->
                if (allGranted) {
                    launchActivity(context, waybillIds, from)
                } else {
                    PermissionUtils.showGpsDisabledDialog(context)
                }
            }
        }

        /**
         * 带权限检查的Fragment启动方法
         */
        fun startForResult(
            fragment: Fragment,
            requestCode: Int
        ) {
            // A detached fragment has no context, so the call returns without requesting anything.
            // The started page has needCallback set and no waybill ids, so its confirm button
            // returns the selected address instead of reporting.
            val context = fragment.context ?: return
            PermissionUtils.requestLocationAndStorage(context) { allGranted ->
                if (allGranted) {
                    val intent = Intent(context, ReportLocationActivity::class.java)
                    intent.putExtra("needCallback", true)
                    fragment.startActivityForResult(intent, requestCode)
                } else {
                    PermissionUtils.showGpsDisabledDialog(context)
                }
            }
        }

        /**
         * 实际的Activity启动逻辑
         */
        private fun launchActivity(context: Context, waybillIds: String?, from: String?) {
            // The extras use the keys that onCreate reads, waybillids and from. needCallback is
            // left unset, so it defaults to false.
            val intent = Intent(context, ReportLocationActivity::class.java)
            intent.putExtra("waybillids", waybillIds)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
