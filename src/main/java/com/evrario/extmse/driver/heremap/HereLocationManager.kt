/*
 * Wraps the map SDK's PositioningManager in one shared instance that turns location requests into
 * callbacks. init stores the application context, opens the preferences, registers an Android
 * LocationManager listener and starts the map engine. requestLocate and addLocationCallback start
 * positioning once the engine is initialized; otherwise they set a flag that the engine-init
 * callback replays. Each position update goes through the listener from createPositionListener,
 * which checks and rounds it, caches it, may pass the cache to an upload proxy, persists it and
 * notifies waiting callbacks. The requesting and locating flags, a timeout runnable and a retry
 * counter coordinate overlapping requests.
 */
package com.evrario.extmse.driver.heremap

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.here.android.mpa.common.ApplicationContext
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.LocationDataSourceHERE
import com.here.android.mpa.common.MapEngine
import com.here.android.mpa.common.MapSettings
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.search.Address
import com.here.android.mpa.search.ErrorCode
import com.here.android.mpa.search.ResultListener
import com.here.android.mpa.search.ReverseGeocodeRequest
import com.solrodor.mapsdk.location.GeoUtils
import com.solrodor.mapsdk.location.LocateStatListener
import com.solrodor.mapsdk.location.LocationCallbackToken
import com.solrodor.mapsdk.location.SFLocationErrorEnum
import com.solrodor.mapsdk.location.SFLocationStatEnum
import java.io.File
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class HereLocationManager {

    /**
     * Assigned only in init; every method that touches it (restartLocationListener,
     * getBestProvider, closeLocationListener) must run after init or the lateinit access throws.
     */
    private lateinit var locationManager: LocationManager
    /**
     * When false, restartLocationListener removes the Android listener and does not register it
     * again.
     */
    private var gpsListenerEnabled: Boolean = true
    private val gpsListener = GpsLocationListener()


    /**
     * Time of the last position that was reported or persisted. The position listener compares it
     * against 5000 ms (persisting) and 10000 ms (full re-notify of an unchanged point).
     */
    var lastUpdateTime: Long = 0
    /**
     * Set each time startLocating actually proceeds; calls within 1000 ms of it are answered from
     * lastPosition when one exists.
     */
    private var lastLocateStartTime: Long = 0
    /**最近上传时间*/
    private var lastUploadTime: Long = 0
    /**
     * Counts startLocating calls that arrive while requesting is still true; zeroed whenever a
     * fresh request starts.
     */
    private var retryCount = 0
    //当定位请求数量超过默认值，给出回调
    private var maxRetryCount = 5

    /**
     * Runs LOCATE_INTERVAL_MSG on the main looper to drive the repeating locate cycle.
     */
    private val locationHandler = LocationHandler(Looper.getMainLooper())
    /**
     * Posts and cancels timeoutRunnable; the same runnable instance is removed before every new
     * post, so at most one timeout is pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both lists receive success and error results. pendingCallbacks is cleared after each
     * notification, while entries in activeCallbacks stay until removed elsewhere.
     */
    private val activeCallbacks = ArrayList<LocationListener2?>()
    private val pendingCallbacks = ArrayList<LocationListener2?>()
    /**
     * Set by requestLocate before checking the engine, so that initEngine's completion callback
     * can replay a request made while the engine was not ready.
     */
    private var pendingLocate = false
    /**
     * Same replay role as pendingLocate, but for addLocationCallback; initEngine re-adds the first
     * pending callback when this is set.
     */
    private var waitingForListener = false
    private var statListener: LocateStatListener? = null
    /**定位是否开启*/
    private var locating = false
    private var preferences: SharedPreferences? = null

    /** 获取当前定位坐标最近的城市 */
    var city: String? = null

    /**
     * Written only by the GPS listener after rounding to three fraction digits, and read there to
     * measure the distance between consecutive GPS fixes.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * True from the start of a positioning request until a result, error or timeout. startLocating
     * uses it to tell a new request from an overlapping one.
     */
    private val requesting = AtomicBoolean(false)
    /**
     * Token passed to the upload proxy with the cached positions on each accepted update.
     */
    private val positionCallback = object : LocationCallbackToken {

    }



    /**
     * Guards initEngine against a second MapEngine.init call while the first is still in progress;
     * cleared in the init callback.
     */
    private var initializing: Boolean = false
    private var positionListener: PositioningManager.OnPositionChangedListener? = null

    /**
     * 定位接口超时时间
     */
    private var locateTimeoutMs: Long = 30 * 1000
    /**
     * Fires locateTimeoutMs (30000 ms) after a request starts if no update cancelled it. It resets
     * both flags, reports LOCATE_TIMEOUT and immediately starts a new request, so a request with
     * no fix keeps retrying every 30 seconds.
     */
    private val timeoutRunnable = Runnable {
        requesting.set(false)
        locating = false
        notifyLocateError(SFLocationErrorEnum.LOCATE_TIMEOUT, "定位超时，重试中")
        requestLocate()
    }

    /**
     * Holds the single instance and the state that outlives it: the shared position cache, the
     * last accepted position, the context and the SDK objects created in initEngine.
     */
    companion object {

        /**循环定位的间隔，单位:ms*/
        private var retryDelayMs = 10000

        /**循环定位的消息*/
        private const val LOCATE_INTERVAL_MSG = 4112

        /**定位坐标列表*/
        val cachedLocations = ArrayList<GeoPosition>()
        /**定位坐标格式化*/
        private val numberFormat: NumberFormat = NumberFormat.getNumberInstance(Locale.US)
        /**定位坐标缓存列表大小*/
        private var maxCacheSize: Int = 20
        /**最后一次定位坐标*/
        var lastPosition: GeoPosition? = null
        /**应用上下文*/
        private var appContext: Context? = null

        /**
         * Created eagerly with the companion, so getInstance always returns this same object.
         */
        private val instance: HereLocationManager =
            HereLocationManager()

        fun getInstance(): HereLocationManager {
            return instance
        }

        fun setMaxCacheSize(cacheSize: Int) {
            maxCacheSize = cacheSize
        }

        private var dataSource:LocationDataSourceHERE? = null
        /**
         * Created in the engine-init callback only after initialization succeeds.
         */
        var map:Map? = null

        /**
         * Set only after a successful engine init with a non-null data source; until then every
         * call through it is skipped by the safe calls.
         */
        var positioningManager: PositioningManager? = null
        /**
         * Optional consumer of the position cache; set and cleared through setUploadProxy and
         * clearUploadProxy.
         */
        private var uploadProxy: LocationProvider? = null

    }

    /**
     * Receives Android LocationManager updates registered in restartLocationListener. Each
     * non-null fix updates latitude and longitude and triggers a positioning request on the map
     * SDK.
     */
    private inner class GpsLocationListener : LocationListener {
        override fun onLocationChanged(location: Location?) {
            if (location == null) {
                print("mGPSLocationListener location is null ")
                return
            }
            var distanceStr = ""
            // The distance is computed only when both stored coordinates are positive; otherwise
            // "-1" is logged, which includes the first fix when both are still 0.0.
            if (latitude > 0 && longitude > 0) {
                //如果当前坐标是有效坐标，则计算两次坐标的距离
                val distance = GeoUtils.distanceMeters(
                    latitude, longitude,
                    location.latitude, location.longitude
                )
                distanceStr += distance
            } else {
                distanceStr += "-1"
            }
            val tag = "【onLocationChanged()】"
            val msg = "$tag" + "distance" + "=" + distanceStr
            print(msg)

            // Rounded to three fraction digits through numberFormat, matching how accepted map
            // positions are stored.
            latitude = numberFormat.format(location.latitude).toDouble()
            longitude = numberFormat.format(location.longitude).toDouble()
            // Every GPS fix therefore drives a request through requestLocate, subject to the 1000
            // ms shortcut and the overlap counting in startLocating.
            requestLocate()
        }

        override fun onProviderDisabled(provider: String) {
            val msg = "onProviderDisabled() onProviderDisabled=" + provider
            print(msg)
        }

        override fun onProviderEnabled(provider: String) {
            val msg = "onProviderEnabled() onProviderEnabled=" + provider
            print(msg)

        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            when (status) {
                // Only the two unavailable states are logged; AVAILABLE and other values fall
                // through silently.
                android.location.LocationProvider.OUT_OF_SERVICE, android.location.LocationProvider.TEMPORARILY_UNAVAILABLE -> {
                    val msg = "onProviderDisabled onStatusChanged=" + provider
                    print(msg)

                }
            }
        }
    }

    private inner class LocationHandler(looper: Looper) : Handler(looper) {

        /**
         * On LOCATE_INTERVAL_MSG it registers a one-shot callback. On success it starts another
         * locate and reschedules the message after retryDelayMs (10000 ms); on error it stops
         * positioning and reschedules. The result is a locate roughly every 10 seconds.
         */
        override fun handleMessage(msg: Message) {
            val msgId = msg.what
            when (msgId) {
                LOCATE_INTERVAL_MSG -> {
                    // Drops any queued copy first so only one cycle is scheduled at a time.
                    locationHandler.removeMessages(LOCATE_INTERVAL_MSG)
                    addLocationCallback(object : LocationListener2 {
                        override fun onPositionChanged(position: GeoPosition) {
                            requestLocate()
                            locationHandler.sendEmptyMessageDelayed(
                                LOCATE_INTERVAL_MSG,
                                retryDelayMs.toLong()
                            )
                        }

                        override fun onLocateError(errorType: SFLocationErrorEnum, msg: String) {
                            stopLocate()
                            locationHandler.sendEmptyMessageDelayed(
                                LOCATE_INTERVAL_MSG,
                                retryDelayMs.toLong()
                            )
                        }
                    })
                }
            }
        }
    }

    /**
     * Starts a positioning run on PositioningManager, or answers or counts the call without
     * starting one. lastLocateStartTime is only updated when the call gets past the 1000 ms
     * shortcut.
     */
    private fun startLocating() {
        // Within 1000 ms of the last start, a known lastPosition is reported at once with addCache
        // false, which skips the LOCATE_SUCCESS stat. With no lastPosition the call continues
        // normally.
        if (System.currentTimeMillis() - lastLocateStartTime < 1000) {
            lastPosition?.let {
                notifyLocateSuccess(it, false)
                return
            }
        }

        statListener?.onLocateStat(SFLocationStatEnum.LOCATE_START)

        lastLocateStartTime = System.currentTimeMillis()
        // While a request is outstanding, further calls only count. The sixth overlapping call
        // (retryCount 6 > 5) resets the count and the flags and reports LOCATE_OUT_RETRYCOUNT.
        // retryCount is also reset when a new request starts.
        if (requesting.get()) {
            retryCount++
            if (retryCount > maxRetryCount) {
                retryCount = 0 //重置重试次数
                requesting.set(false)
                locating = false
                mainHandler.removeCallbacks(timeoutRunnable)
                notifyLocateError(SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT, "定位失败，请稍后重试")
            }
        } else {
            retryCount = 0
            locating = true
            requesting.set(true)
            // Any earlier timeout is cancelled before the new 30 s timeout is posted.
            mainHandler.removeCallbacks(timeoutRunnable)
            mainHandler.postDelayed(timeoutRunnable, locateTimeoutMs.toLong())
            // started is null when positioningManager is not yet created, and the log then reports
            // failure.
            val started = positioningManager?.start(PositioningManager.LocationMethod.GPS_NETWORK_INDOOR)
            Log.d("HereMapManager","开启定位${if (started == true) "成功" else "失败"}${positioningManager?.position?.coordinate?.toString()}")
            Log.d("HereMapManager","开启定位${positioningManager?.getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK_INDOOR).toString()}")
            Log.d("HereMapManager","开启定位${positioningManager?.isActive.toString()}")



        }
    }

    /**
     * Removes the GPS listener before registering it again, so repeated calls keep a single
     * registration. Updates arrive at most every 10000 ms and 30 m apart.
     */
    private fun restartLocationListener() {
        closeLocationListener()

        try {
            if (!gpsListenerEnabled) {
                print("restartLocationListener() start")
                return
            }
            // If getBestProvider gets null from the platform, the Kotlin non-null return type
            // throws; the catch below logs it and no listener is registered.
            locationManager.requestLocationUpdates(
                getBestProvider(),
                getMinTimeMs().toLong(),
                getMinDistance().toFloat(),
                gpsListener
            )
            print("restartLocationListener() start")
        } catch (e: Exception) {
            print("restartLocationListener() open fail " + e.message)
        }

    }

    /**
     * Sends a position to every active and pending callback on the main thread. addCache only
     * controls whether LOCATE_SUCCESS is reported to the stat listener.
     */
    private fun notifyLocateSuccess(location: GeoPosition?, addCache: Boolean) {
        GeoUtils.runOnMainThread(Runnable {
            if (location == null) {
                return@Runnable
            }
            Log.d("HereMapManager","定位成功(${location.coordinate.latitude},${location.coordinate.longitude})")

            if (addCache) {
                statListener?.onLocateStat(SFLocationStatEnum.LOCATE_SUCCESS)
            }
            for (listener in activeCallbacks) {
                listener?.onPositionChanged(location)
            }

            for (listener in pendingCallbacks) {
                listener?.onPositionChanged(location)
            }

            //第二次定位返回的位置监听清除掉
            if (pendingCallbacks.isNotEmpty()) {
                if (activeCallbacks.isEmpty()){
                    stopLocate()
                }
                pendingCallbacks.clear()
            }
        })
    }

    /**
     * Maps the three known error types to the matching stat, notifies both callback lists and
     * clears the pending ones. It does not stop positioning or touch the flags; callers do that.
     */
    private fun notifyLocateError(errorType: SFLocationErrorEnum, msg: String) {
        GeoUtils.runOnMainThread(Runnable {
            Log.d("HereMapManager","定位失败(${msg})")
            when (errorType) {
                SFLocationErrorEnum.LOCATE_TIMEOUT -> {
                    statListener?.onLocateStat(SFLocationStatEnum.LOCATE_TIMEOUT)
                }
                SFLocationErrorEnum.LOCATE_DATA_ERROR -> {
                    statListener?.onLocateStat(SFLocationStatEnum.LOCATE_DATA_ERROR)
                }
                SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT -> {
                    statListener?.onLocateStat(SFLocationStatEnum.LOCATE_OUT_RETRYCOUNT)
                }
                else -> {
                }
            }


            for (listener in activeCallbacks) {
                listener?.onLocateError(errorType, msg)
            }

            for (listener in pendingCallbacks) {
                listener?.onLocateError(errorType, msg)
            }

            pendingCallbacks.clear()
        })
    }

    private fun logMessage(tag: String, msg: String) {
        Log.d("HereMapManager", tag + " --- " + msg)
    }

    /**
     * 只把定位结果回调给等待中的监听，并清空这些监听
     * @param addCache 是否回调定位成功状态
     */
    private fun notifyCachedSuccess(location: GeoPosition?, addCache: Boolean) {
        // Unlike notifyLocateSuccess, this serves only pending callbacks, skips invalid positions
        // and never stops positioning.
        GeoUtils.runOnMainThread {
            if (null == location || !location.isValid) {
                return@runOnMainThread
            }
            Log.d("SFLocationManager", "定位成功(${location.coordinate.latitude},${location.coordinate.longitude})")
            if (addCache) {
                statListener?.onLocateStat(SFLocationStatEnum.LOCATE_SUCCESS)
            }

            for (listener in pendingCallbacks) {
                listener?.onPositionChanged(location)
            }
            pendingCallbacks.clear()
        }
    }


    /**
     * Appends to the shared cache unless an entry with the same coordinates exists. With
     * maxCacheSize 20, the 21st distinct position makes the size 21, so index 0 (the oldest) is
     * removed and the size goes back to 20.
     */
    private fun addCacheLocation(location: GeoPosition?) {
        if (location == null) {
            logMessage("addCacheLocation()", "location is null")
            return
        }
        if (isLocationCached(location)) {
            logMessage("addCacheLocation()", "isLocationCacheExists")
            return
        }
        cachedLocations.add(location)
        if (cachedLocations.size > maxCacheSize) {
            //从列表头部移除一个对象
            cachedLocations.removeAt(0)
        }
    }

    /**
     * Matches on exact equality of the rounded latitude and longitude. On a match it copies the
     * new timestamp into the cached entry, so a repeated point refreshes the old entry instead of
     * adding one.
     */
    private fun isLocationCached(location: GeoPosition): Boolean {
        for (locationModel in cachedLocations) {
            if (locationModel.coordinate != null && locationModel.coordinate.longitude == location.coordinate.longitude && locationModel.coordinate.latitude == location.coordinate.latitude ) {
                locationModel.timestamp.time = location.timestamp.time
                return true
            }
        }
        return false
    }

    /**
     * 判断定位数据是否可疑
     *
     *
     * 如果定位为空，可疑
     * 如果任一坐标为0或最小值，可疑
     * 如果速度大于50，可疑
     */
    private fun isSuspicious(location: GeoPosition?): Boolean {
        // Double.MIN_VALUE is the smallest positive double, so these two tests match only that
        // exact value. Exact zero in either coordinate, or speed above 50 in the units
        // GeoPosition.speed uses, also counts as suspicious.
        return (null == location || ((Double.MIN_VALUE == location.coordinate.latitude) || (Double.MIN_VALUE == location.coordinate.longitude))
                || (0.toDouble() == location.coordinate.latitude) || (0.toDouble() == location.coordinate.longitude) || location.speed > 50)
    }

    /**
     * 缓存最后一次成功的定位。
     */
    private fun saveLastLocation(location: GeoPosition?): Boolean {
        // Values are written as strings. A null location or coordinate writes the text "null",
        // which loadLastLocation cannot parse.
        val editor = preferences?.edit()
        val latitude = location?.coordinate?.latitude.toString()
        val longitude = location?.coordinate?.longitude.toString()
        editor?.putString("last_location_here_lat", latitude)
        editor?.putString("last_location_here_lng", longitude)
        // apply() writes asynchronously, so the method returns true without waiting for the write.
        editor?.apply()
        return true
    }

    /**
     * Prefers the in-memory position from this process and falls back to the persisted one, which
     * is null if nothing was saved.
     */
    fun getCurrentPosition(): GeoPosition? {
        return lastPosition ?: loadLastLocation()
    }

    private fun loadLastLocation(): GeoPosition? {
        val latStr = preferences?.getString("last_location_here_lat", "")
        val lngStr = preferences?.getString("last_location_here_lng", "")

        // Missing keys return the empty default, so nothing was ever persisted and there is no
        // position.
        if (TextUtils.isEmpty(latStr) || TextUtils.isEmpty(lngStr)) {
            return null
        }
        try {
            // Only the coordinate is restored, with no speed or timestamp set here.
            val coordinate = GeoCoordinate(latStr?.toDouble() ?: 0.0, lngStr?.toDouble() ?: 0.0)
            return GeoPosition(coordinate)
        } catch (e: Exception) {
            e.printStackTrace()
            // On a parse failure both keys are overwritten with "0.0" and null is returned; the
            // next call then returns a position at 0,0.
            preferences?.edit()?.putString("last_location_here_lat", "0.0")?.apply()
            preferences?.edit()?.putString("last_location_here_lng", "0.0")?.apply()
        }
        return null
    }

    private fun getMinDistance(): Int {
        return 30
    }

    private fun getMinTimeMs(): Int {
        return 10000
    }

    /**
     * Asks for a fine-accuracy, low-power, no-cost provider that reports speed and bearing. The
     * true flag limits the choice to enabled providers.
     */
    private fun getBestProvider(): String {
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.isSpeedRequired = true
        criteria.isCostAllowed = false
        criteria.isBearingRequired = true
        criteria.isAltitudeRequired = false
        criteria.powerRequirement = Criteria.POWER_LOW
        return locationManager.getBestProvider(criteria, true)
    }

    private fun closeLocationListener() {
        try {
            locationManager.removeUpdates(gpsListener)
        } catch (e: Exception) {
            print("closeLocationListener() close fail " + e.message)
        }

    }

    /**
     * Clears the shared cache and the last in-memory position, and resets lastUpdateTime. The next
     * accepted update therefore counts as new and is persisted, because more than 5000 ms seem to
     * have passed.
     */
    fun clearCache() {
        //清空定位缓存
        cachedLocations.clear()
        //清空定位时间
        lastUpdateTime = 0
        //清空最后定位的点
        lastPosition = null
    }

    /**
     * Must run before any request: it supplies the context that requestLocate and
     * addLocationCallback check, and the locationManager used by the GPS listener methods.
     */
    fun init(context: Application) {
        appContext = context
        preferences=appContext!!.getSharedPreferences("sf_location_preferences",Context.MODE_PRIVATE)
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        initMapEngine(context)
        restartLocationListener()
    }

    fun initMapEngine(context: Context){
        // The map SDK's disk cache is isolated under the app's files directory and keyed with the
        // INTENT_NAME manifest meta-data. A failed lookup falls back to an empty name.
        val appPath = context.filesDir.path + File.separator + ".isolated-here-maps"
        var intentName: String? = ""
        try {
            val appInfo: ApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            intentName = appInfo.metaData.getString("INTENT_NAME")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(HereLocationManager::class.java.toString(), "Failed to find intent name, NameNotFound: " + e.message)
            intentName = ""
        }

        val result: Boolean = MapSettings.setIsolatedDiskCacheRootPath(appPath, intentName)
        // The engine is initialized only when the cache path is accepted; otherwise
        // positioningManager stays null and later checkEngineReady calls retry initEngine.
        if (result){
            MapEngine.getInstance()
            val applicationContext = ApplicationContext(context)
            initEngine(applicationContext)
        }
    }

    fun initEngine(applicationContext: ApplicationContext) {
        // Skips when the engine is already up or an init is in flight, so checkEngineReady can
        // call this on every request.
        if (!MapEngine.isInitialized() && !initializing) {
            initializing = true
            MapEngine.getInstance().init(applicationContext) { error ->
                Log.d("HereMapEngine", "$error")
                if (error == OnEngineInitListener.Error.NONE) {
                    Log.d("HereMapEngine", "初始化成功")
                    map = Map()
                    dataSource = LocationDataSourceHERE.getInstance()
                    if (dataSource != null) {
                        positioningManager = PositioningManager.getInstance()
                        positioningManager?.setDataSource(dataSource)

                        // PositioningManager holds its listeners weakly, so this one is kept here
                        val listener = createPositionListener().also { positionListener = it }
                        positioningManager?.addListener(WeakReference(listener))
                    }
                    if (dataSource == null) {
                        Log.d("HereMapManager", "LocationDataSourceHERE 为空")
                    }
                    if (positioningManager == null) {
                        Log.d("HereMapManager", "positioningManager 为空")
                    }


                } else {
                    print("MApEngine init failed")
                }
                initializing = false

                // Replays work queued while the engine was starting. A pending locate takes
                // precedence; otherwise the first pending callback is re-added, which registers a
                // listener and starts locating.
                if (pendingLocate) {
                    requestLocate()
                } else if (waitingForListener) {
                    addLocationCallback(pendingCallbacks.first())
                }
            }
        }
    }

    /**
     * Runs only for valid positions. On success it sets city and passes the address's full
     * toString() text, not only the city, to onCityChanged. Failures are ignored.
     */
    fun reverseGeocode(location: GeoPosition) {
        if (!location.isValid) {
            return
        }
        val coordinate = location.coordinate
        ReverseGeocodeRequest(coordinate).execute(object :
            ResultListener<com.here.android.mpa.search.Location> {
            override fun onCompleted(location: com.here.android.mpa.search.Location?, errCode: ErrorCode?) {
                if (errCode == ErrorCode.NONE) {
                    val address: Address = location!!.address
                    Log.d("HereMapManager","获取城市成功${address.city}")
                    city = location.address?.city
                    onCityChanged(location.address.toString())
                }
            }
        })
    }

    fun onCityChanged(cityName: String) {

    }


    /**
     * Builds the listener that decides what an update means: it rejects, drops or accepts the
     * update and notifies callbacks. Each call returns a new object.
     */
    private fun createPositionListener(): PositioningManager.OnPositionChangedListener {

        Log.d("HereMapListener", "绑定成功")
        return object : PositioningManager.OnPositionChangedListener {
            override fun onPositionFixChanged(locationMethod: PositioningManager.LocationMethod?, locationStatus: PositioningManager.LocationStatus?) {
                Log.d("HereMapManager","Fix 改变")
            }
            override fun onPositionUpdated(locationMethod: PositioningManager.LocationMethod?, location: GeoPosition?, arrived: Boolean) {

                Log.d("HereMapManager", "更新坐标 ${location?.coordinate.toString()}")
                if (!locating) {
                    return
                }
                // Any update, even a rejected one, cancels the pending timeout, so no timeout
                // retry follows.
                mainHandler.removeCallbacks(timeoutRunnable)

                if (location == null || !location.isValid) {
                    notifyLocateError(
                        SFLocationErrorEnum.LOCATE_DATA_ERROR,
                        "定位失败(null)，请稍后重试"
                    )
                    requesting.set(false)
                    return
                } else if (Math.abs(location.coordinate.latitude - 0.0) < 1e-8 || Math.abs(location.coordinate.longitude - 0.0) < 1e-8) {
                    notifyLocateError(
                        SFLocationErrorEnum.LOCATE_DATA_ERROR,
                        "定位无效(${location.coordinate.latitude},${location.coordinate.longitude})"
                    )
                    requesting.set(false)
                    return
                } else if (isSuspicious(location)) {
                    requesting.set(false)
                    return //不可信点直接返回
                } else {
                    // Rounds both coordinates in place to three fraction digits so that cache
                    // lookups and the lastPosition comparison below work on the same precision.
                    location.coordinate?.latitude = numberFormat.format(location.coordinate?.latitude).toDouble()
                    location.coordinate?.longitude = numberFormat.format(location.coordinate?.longitude).toDouble()
                    addCacheLocation(location)


                    uploadProxy?.let {
                        if (it.isAvailable()){
                            lastUploadTime = System.currentTimeMillis()
                            // The whole shared cache, up to maxCacheSize positions, is handed over
                            // on each accepted update while the proxy reports itself available.
                            it.requestLocation(cachedLocations, positionCallback)
                        }
                    }


                    // Checked before lastUpdateTime is refreshed below: a point is persisted only
                    // when more than 5000 ms have passed since the last recorded update.
                    if (System.currentTimeMillis() - lastUpdateTime > 5000) {
                        saveLastLocation(location) //缓存下
                    }
                    // Same rounded point as last time: only its timestamp is refreshed. For
                    // example, a repeat 4000 ms after the last update goes to pending callbacks
                    // only; a repeat after 12000 ms resets lastUpdateTime and notifies all
                    // callbacks.
                    if (lastPosition?.coordinate?.latitude == location.coordinate?.latitude && lastPosition?.coordinate?.longitude == location.coordinate?.longitude) {
                        val timeSpan = System.currentTimeMillis() - lastUpdateTime
                        // 如果坐标没有更新，记录时间戳
                        location.timestamp?.time = System.currentTimeMillis()
                        lastPosition = location
                        requesting.set(false)
                        if (timeSpan > 10000) {
                            lastUpdateTime = System.currentTimeMillis() //记录定位时间
                            notifyLocateSuccess(location, true)
                        } else {
                            //直接返回缓存，不刷新城市
                            notifyCachedSuccess(lastPosition, true)
                        }
                        return
                    }

                    // A new point resets the timer, becomes lastPosition, triggers a reverse
                    // geocode for city and is sent to every callback.
                    lastUpdateTime = System.currentTimeMillis()
                    lastPosition = location

                    reverseGeocode(location)
                    requesting.set(false)
                    notifyLocateSuccess(location, true)
                    return
                }
            }
        }
    }

    /**
     * Returns the shared list itself, so callers see later additions and removals.
     */
    fun getCachedLocationList(): ArrayList<GeoPosition> {
        return cachedLocations
    }

    /**
     * 请求定位
     */
    fun requestLocate() {
        // Without init there is no context, so the request fails at once with LOCATE_NOT_INIT.
        if (appContext == null) {
            notifyLocateError(
                SFLocationErrorEnum.LOCATE_NOT_INIT,
                "定位SDK尚未初始化，请在Application中调用RiderLocationManager.init()方法"
            )
            return
        }
        pendingLocate = true
        // checkEngineReady starts engine init as a side effect when needed; pendingLocate then
        // stays true so the init callback can replay this call.
        if (!initializing && checkEngineReady()) {
            startLocating()
            pendingLocate = false
        }
    }

    /**
     * Queues the callback as one-shot, ignoring duplicates, then starts locating if the engine is
     * ready. Each ready call also registers another position listener with PositioningManager.
     */
    fun addLocationCallback(callback: LocationListener2?) {
        if (appContext == null) {
            notifyLocateError(
                SFLocationErrorEnum.LOCATE_NOT_INIT,
                "定位SDK尚未初始化，请在Application中调用RiderLocationManager.init()方法"
            )
            return
        }
        if (callback == null) {
            return
        }
        if (!pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback)
        }
        waitingForListener = true
        if (!initializing && checkEngineReady()) {
            val listener = createPositionListener()
            positioningManager?.addListener(WeakReference(listener))
            startLocating()
            waitingForListener = false
        }
    }



    /**
     * 停止定位
     */
    fun stopLocate() {
        // Clearing locating makes every position listener ignore further updates until
        // startLocating sets it again.
        requesting.set(false)
        locating = false
        positioningManager?.stop()
        Log.d("HereMapManager","定位关闭")
    }

    /**
     * 设置坐标上传处理类
     */
    fun setUploadProxy(proxy: LocationProvider) {
        uploadProxy = proxy
    }

    /**
     * 清除坐标上传处理类
     */
    fun clearUploadProxy() {
        uploadProxy = null
    }

    /**
     * Returns true only when MapEngine reports itself initialized; otherwise it starts initEngine
     * (if init has run) and returns false, so the caller waits for the init callback.
     */
    private fun checkEngineReady(): Boolean {
        if (!MapEngine.isInitialized()) {
            Log.d("HereMapEngine", "未初始化")
            if (appContext != null) {
                Log.d("HereMapEngine", "重新初始化")
                initEngine(ApplicationContext(appContext))
            }
            return false
        } else {
            return true
        }
    }







}
