/*
 * Collects device locations through MapManager, using either the AMAP or the HERE map type, and
 * uploads them in batches. start takes a wake lock, picks the map type from the user info and
 * registers a listener that calls uploadLocation(false) on each update. It also starts a 30-second
 * poll that calls uploadLocation(true). uploadLocation drops unusable fixes, restarts location
 * when the fix is stale, and, when the batch rule passes, turns the cached points into a nested
 * array string for uploadPositions. The response handler stamps lastUploadTime on every outcome
 * and removes the sent points from MapManager only when the server answers "true".
 */
package com.evrario.extmse.driver.location

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import android.util.Log
import com.here.android.mpa.common.GeoPosition
import com.solrodor.ghostinmatrix.lib_android_shadow.ShadowHelper
import com.solrodor.mapsdk.location.ContinuousLocationListener
import com.solrodor.mapsdk.location.LocationCallback
import com.solrodor.mapsdk.location.LocationCallbackToken
import com.solrodor.mapsdk.location.SFLocation
import com.solrodor.mapsdk.location.SFLocationErrorEnum
import com.solrodor.mapsdk.location.SFLocationManager
import com.solrodor.polling.PollingHelper
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.heremap.HereLocationManager
import com.evrario.extmse.driver.heremap.LocationListener2
import com.evrario.extmse.driver.heremap.LocationProvider
import com.evrario.extmse.driver.hybirdmap.MapLocation
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.model.UploadLocationRequestData
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.extmse.driver.util.parseDefaultTime
import com.evrario.lib.multithreading.MultiThreadManager
import kotlin.math.abs

/**
 * @Description: (上传位置信息)
 */
object UploadLocationManager {

    /**
     * Holds the batch built for the latest upload. Each request keeps its own copy, and a
     * successful response removes exactly the points that request sent from MapManager.
     */
    private val locationCache = ArrayList<MapLocation>()

    // The batch sent by the request whose response is being handled.
    private var sentBatch = ArrayList<MapLocation>()

    private var uploadRequest: UploadLocationTask? = null

    //上次上传的时间
    private var lastUploadTime = 0L

    //上次刷新的时间
    private var lastRefreshTime = 0L

    /**
     * 开始上传
     */
    fun start() {
        ShadowHelper.register(SfApplication.instance, NewMessageService::class.java)
        //设置锁屏后能继续请求定位服务
        acquireWakeLock()
        //初始化定位Manager
        if (CacheManager.userInfo?.isInteriorly != "0") {
            // Any value other than "0", including a missing user info or field, selects AMAP; only
            // "0" selects HERE.
            MapManager.getInstance().init(MapType.AMAP)
        } else {
            MapManager.getInstance().init(MapType.HERE)
        }
        MapManager.setInterval(100)
        //注册监听
        if (MapManager.getMapType() == MapType.HERE) {
            // The listener registered must match the map type just initialised, because each one
            // feeds a different SDK's updates into uploadLocation.
            registerHereListener()
        } else {
            registerMapListener()
        }
        MapManager.getInstance().resumeLocation()
        // Polling id 3 is the one stop passes to stopPolling; each round calls
        // uploadLocation(true) inside a try block, so an exception in one round never reaches
        // PollingHelper.
        PollingHelper.startPollingWithDelay(3, "", object : PollingIntervalListener(30000) {
            override fun onIntervalElapsed(count: Int, action: String, fixedIntervalMills: Long) {
                Log.d("gxh", "polling:$count--$action")
                try {
                    uploadLocation(true)
                } catch (e: Exception) {
                }
            }
        }, 0, 30000)
    }

    /**
     * 执行上传位置任务
     * @param isFromPolling 是否是轮训任务
     */
    fun uploadLocation(isFromPolling: Boolean) {
        // AMAP needs an SFLocation and HERE needs a GeoPosition; without one, nothing is cached or
        // sent this call.
        val currentLocation = MapManager.getInstance().getCurrentLocation()
        //currentLocation 为空，不处理
        if (MapManager.getMapType() == MapType.AMAP
            && currentLocation?.sfLocation == null
        ) {
            return
        }
        if (MapManager.getMapType() == MapType.HERE
            && currentLocation?.getGeoPosition() == null
        ) {
            return
        }
        //获取当前的经纬度和时间,如果坐标为空，则不处理
        val latitude = currentLocation?.getLatitude() ?: 0.0
        val longitude = currentLocation?.getLongitude() ?: 0.0
        val timeText = currentLocation?.getTimeText()
        // A missing coordinate falls back to 0.0 and is then rejected by the near-zero test, as is
        // Double.MIN_VALUE, so a fix with either coordinate within 1e-9 of zero is never uploaded.
        if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE ||
            abs(latitude - 0) < 1e-9 || abs(longitude - 0) < 1e-9
        ) {
            return
        }

        //精度大于1000，则不处理
        val accuracy = currentLocation?.getAccuracy()
        // Fixes with accuracy up to 1000 pass, and 1000 itself is kept.
        if (accuracy!! > 1000) {
            return
        }

        //如果定位时间距今超过3分钟，且距上次刷新超过3分钟，则刷新定位
        if (timeText.isNullOrEmpty().not()) {
            // A time that cannot be parsed becomes 0, which always looks older than three minutes
            // and so can trigger a refresh.
            val time = parseDefaultTime(timeText!!) ?: 0L
            // Example: a fix 240000 ms old, with lastRefreshTime still 0, starts a refresh and
            // stamps lastRefreshTime, so the next refresh waits at least another 180000 ms.
            if (System.currentTimeMillis() - time > 3 * 60 * 1000
                && System.currentTimeMillis() - lastRefreshTime > 3 * 60 * 1000
            ) {
                lastRefreshTime = System.currentTimeMillis()
                // Both callbacks are empty, so nothing is done here with the results of this call.
                MapManager.getInstance().startLocationWithListeners(object : LocationCallback {
                    override fun onLocateError(
                        errorCode: SFLocationErrorEnum?,
                        locateErrorMsg: String?
                    ) {}

                    override fun onReceivedLocation(location: SFLocation?) {}
                },object :LocationListener2{
                    override fun onPositionChanged(location: GeoPosition) {}

                    override fun onLocateError(type: SFLocationErrorEnum, msg: String) {}
                })
            }
        }
        //缓存坐标
        val locations = MapManager.getInstance().getLocations()
        Log.e("uploadPosition", "list size --> " + locations.size + "  isFromPolling --> " + isFromPolling)
        val locationSize = locations.size
        // Example: with 12 cached points, a listener call does nothing while a poll uploads them.
        // Either way, the upload waits until 15000 ms have passed since lastUploadTime, which the
        // response handler also stamps.
        if ((isFromPolling || locationSize >= 30) && System.currentTimeMillis() - lastUploadTime >= 1000 * 15) {
            //坐标大小满足30，或者由轮询任务发起，则发起网络请求
            if (uploadRequest == null) {
                uploadRequest = UploadLocationTask()
            }
            //请开始的时间
            lastUploadTime = System.currentTimeMillis()
            //需要上传的坐标缓存
            locationCache.clear()
            if (locationSize > 0) {
                locationCache.addAll(locations)
            } else {
                // currentLocation is non-null here because the checks above returned on null, so
                // an empty cache still sends one point.
                locationCache.add(currentLocation!!)
            }
            //执行上传
            Log.e("uploadPosition", "启动网络请求上传location")
            // Builds one entry per point: latitude, longitude, speed divided by 3.6, accuracy, and
            // time divided by 1000, with commas only between entries. Example: latitude 22.5,
            // longitude 114.1, speed 36, accuracy 20 and time 1700000000000 give an entry like
            // [22.5,114.1,10.0,20.0,1700000000]. A null speed or time appends null.
            val positionBuilder = StringBuilder("[")
            locationCache.forEachIndexed { index: Int, location: MapLocation ->
                //拼接参数
                positionBuilder.append("[")
                positionBuilder.append(location.getLatitude()) //纬度
                positionBuilder.append(",")
                positionBuilder.append(location.getLongitude()) //经度
                positionBuilder.append(",")
                positionBuilder.append(location.getSpeed()?.div(3.6f))
                positionBuilder.append(",")
                positionBuilder.append(location.getAccuracy())
                positionBuilder.append(",")
                positionBuilder.append(location.getTime()?.div(1000))
                positionBuilder.append("]")
                if (index < locationCache.size - 1) {
                    positionBuilder.append(",")
                }
            }
            positionBuilder.append("]")
            uploadPositions(positionBuilder)
        }
    }

    fun stop() {
        releaseWakeLock()
        MapManager.getInstance().pauseLocation()
        MapManager.getInstance().startLocation()
        MapManager.getInstance().stopLocation()
        locationCache.clear()
        PollingHelper.stopPolling(3)
    }

    /**
     * 上传定位
     */
    private fun uploadPositions(positionBuilder: StringBuilder) {
        Log.d("uploadPosition", positionBuilder.toString())
        val requestData = UploadLocationRequestData(positionBuilder.toString())
        // The batch is copied now because the next upload clears and refills locationCache,
        // possibly before this response arrives; the callback hands this copy to the handler
        // through sentBatch.
        val batch = ArrayList(locationCache)
        MultiThreadManager
            .with(SfApplication.instance)
            .execute(requestData, UploadLocationTask::class.java) { task: UploadLocationTask ->
                sentBatch = batch
                UploadResponseHandler(task)
            }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off so location requests can
     * continue. Because it is not reference counted, one release in stop frees it, and with no
     * timeout it stays held until then. Any failure is ignored.
     */
    @SuppressLint("InvalidWakeLockTag", "WakelockTimeout")
    private fun acquireWakeLock() {
        try {
            val powerManager: PowerManager =
                SfApplication.instance.getSystemService(Context.POWER_SERVICE) as PowerManager
            val levelAndFlags: Int = PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE
            wakeLock = powerManager.newWakeLock(levelAndFlags, "LocationUploadManager")
            wakeLock!!.setReferenceCounted(false)
            wakeLock!!.acquire()
        } catch (exception: Exception) {
        }
    }

    /**
     * Null until acquireWakeLock creates one; releaseWakeLock does nothing while it is null.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private fun releaseWakeLock() {
        try {
            wakeLock?.release()
        } catch (ignore: Exception) {
        }
    }

    /**
     * 注册SDK的定位监听
     */
    private fun registerMapListener() {
        // Each continuous update calls uploadLocation(false) and ignores the delivered list; the
        // points to upload are read from MapManager instead.
        SFLocationManager.getInstance().setContinuousListener(object : ContinuousLocationListener() {

            override fun onLocationsUpdated(
                mLocationModelCache: List<SFLocation>,
                successListener: LocationCallbackToken
            ) {
                uploadLocation(false)
            }

            override fun isActive(): Boolean {
                return true
            }
        })
    }

    /**
     * 注册HereSDK的定位监听
     */
    private fun registerHereListener() {
        // Same role as registerMapListener for HERE: each request ignores the given positions and
        // calls uploadLocation(false).
        HereLocationManager.getInstance()
            .setUploadProxy(object : LocationProvider() {

                override fun requestLocation(
                    mLocationModelCache: List<GeoPosition>,
                    successListener: LocationCallbackToken
                ) {
                    uploadLocation(false)
                }

                override fun isAvailable(): Boolean {
                    return true
                }
            })
    }

    /**
     * 上传定位坐标的结果回调函数
     */
    private object UploadResponseHandler : (UploadLocationTask) -> Unit {

        /**
         * Every outcome stamps lastUploadTime, so the next upload waits 15000 ms after the
         * response as well as after the request. Only a Success whose data is the string "true"
         * removes sentBatch from MapManager. A missing response, null data or any other value
         * leaves those points there.
         */
        override fun invoke(task: UploadLocationTask) {
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    task.response
                        ?.takeIf {
                            val data = it.data
                            return@takeIf data != null
                        }
                        ?.also {
                            lastUploadTime = System.currentTimeMillis()
                            if ("true" == it.data) {
                                //上传成功，清除缓存的坐标
                                MapManager.getInstance().removeLocations(sentBatch)
                            }
                        }
                        ?: run {
                            lastUploadTime = System.currentTimeMillis()
                        }
                }
                is ApiResult.Failure -> {
                    lastUploadTime = System.currentTimeMillis()
                }
            }
        }
    }
}
