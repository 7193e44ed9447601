/*
 * Keeps the device's location uploaded to the server in batches. start() takes a wake lock, sets
 * up the locator with a cache of 100, hooks a cache-full listener for the current map type, and
 * starts both locating and a 30000 ms polling task. The cache-full listener and each poll call
 * uploadLocation, which checks the last fix, may force a fresh fix, throttles, copies the cached
 * points into cacheLocationList and builds an array text for uploadPosition. The shared timestamps
 * and list are plain fields with no locking. stop() undoes start in reverse.
 */
package com.evrario.extmse.driver.location

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log
import com.solrodor.ghostinmatrix.lib_android_shadow.ShadowService
import com.solrodor.mapsdk.location.LocationClient
import com.solrodor.polling.PollingClient
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.heremap.HereLocationManager
import com.evrario.extmse.driver.hybirdmap.MapLocation
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.model.UploadLocationRequestData
import com.evrario.extmse.driver.push.NewMessageService
import com.evrario.extmse.driver.util.parseDefaultTime
import com.evrario.lib.multithreading.MultiThreadManager
import kotlin.math.abs

/**
 * 主要功能是监听位置变化，上传当前的位置
 */
object LocationUploadManager {
    /**
     * Holds the points of the batch being built; uploadLocation refills it on each upload and
     * stop() empties it.
     */
    private val cacheLocationList = ArrayList<MapLocation?>()

    private var uploadTask: UploadLocationTask? = null
    /**
     * Set both when a send starts and when its result arrives; drives the 15 s throttle in
     * uploadLocation.
     */
    private var lastUploadTime: Long = 0
    /**
     * Time of the last forced location request, so stale fixes trigger at most one request per 3
     * minutes.
     */
    private var lastLocateTime: Long = 0
    private var wakeLock: PowerManager.WakeLock? = null

    @SuppressLint("WakelockTimeout", "InvalidWakeLockTag")
    private fun acquireWakeLock() {
        try {
            val pm = SfApplication.instance
                .getSystemService(Context.POWER_SERVICE) as PowerManager
            // Reuses an existing lock, and because it is not reference counted, repeated start
            // calls don't stack and one release frees it; any exception is dropped.
            wakeLock = wakeLock ?: pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "LocationUploadManager"
            )
            wakeLock?.setReferenceCounted(false)
            wakeLock?.acquire()
        } catch (e: Exception) {
        }
    }

    private fun releaseWakeLock() {
        try {
            wakeLock?.release()
        } catch (e: Exception) {
        }
    }

    private fun registerSfListener(){
        LocationClient.getInstance().setCacheListener(UploadOnCacheFullListener())
    }

    private fun registerHereListener(){
        HereLocationManager.instance.setCacheListener(HereUploadOnCacheFullListener())
    }

    private fun uploadPosition(stringBuilder: StringBuilder){
        Log.d("uploadPosition", stringBuilder.toString())
        // A copy is taken before the async send, so the next upload clearing cacheLocationList
        // does not change which points are removed later.
        val sentLocations = ArrayList(cacheLocationList)
        val data = UploadLocationRequestData(stringBuilder.toString())
        MultiThreadManager.with(SfApplication.instance).execute(
            data,
            UploadLocationTask::class.java
        ) { task ->
            when (val result = task.extStatus()) {
                is ApiResult.Success -> {
                    val response = task.response
                    val data = response?.data
                    if (data != null) {
                        //请求成功
                        lastUploadTime = System.currentTimeMillis()
                        // A "true" body asks for the cached points to be dropped. Only the points
                        // sent in this batch are removed, so points cached after the send are
                        // kept.
                        if("true" == data){
                            //需要清楚定位缓存数据
                            MapManager.instance.locator.removeCachedLocations(sentLocations)
                        }
                    } else {
                        lastUploadTime = System.currentTimeMillis()
                    }
                }
                is ApiResult.Failure -> {
                    // A failed send still updates lastUploadTime, so a retry waits the same 15 s
                    // as after a success.
                    lastUploadTime = System.currentTimeMillis()
                }
            }
        }
    }

    fun start(){
        ShadowService.start(NewMessageService::class.java)
        acquireWakeLock()
        MapManager.instance.locator.setup(MapType.AMAP)
        MapManager.instance.setCacheSize(100)
        // HERE gets its own cache-full listener; every other map type uses the SDK listener.
        when(MapManager.instance.mapType){
            MapType.HERE -> registerHereListener()
            else -> registerSfListener()
        }
        MapManager.instance.locator.startLocation()
        // The id 3 here must match the one passed to stopPolling in stop().
        PollingClient.startPolling(
            3,
            "",
            PollingUploadTask(30000L),
            0L,
            30000L
        )
    }

    fun stop(){
        releaseWakeLock()
        MapManager.instance.locator.stopLocation()
        MapManager.instance.locator.removeListeners()
        MapManager.instance.locator.destroy()
        cacheLocationList.clear()
        PollingClient.stopPolling(3)
    }

    fun uploadLocation(isFromPolling: Boolean) {
        val location = MapManager.instance.locator.lastLocation
        // For AMAP or HERE, an upload needs that SDK's own fix object on the last location;
        // without it nothing is sent.
        if (MapManager.instance.mapType == MapType.AMAP && location?.amapLocation == null) return
        if (MapManager.instance.mapType == MapType.HERE && location?.herePosition == null) return
        val lat = location?.latitude ?: 0.0
        val lng = location?.longitude ?: 0.0
        val timeString = location?.timeText
        if (lat == Double.MIN_VALUE || lng == Double.MIN_VALUE) {
            return
        }
        // A coordinate within 1e-9 of zero is treated as no fix; this also catches the 0.0 default
        // when location is null.
        if (abs(lat) < 1e-9 || abs(lng) < 1e-9) {
            return
        }
        // An accuracy of 1000 still passes; 1000.5 is rejected.
        if (location?.accuracy!! > 1000) {
            return
        }

        if (!TextUtils.isEmpty(timeString)) {
            // If parsing gives null the time becomes 0, so the fix counts as stale.
            val locationTime = timeString?.let { parseDefaultTime(it) } ?: 0L
            val currentTime = System.currentTimeMillis()
            // 3 * 60 * 1000 is 180000 ms: a fix 4 minutes old, with no forced request in the last
            // 3 minutes, triggers a new request. This upload still goes on with the current fix
            // and cache.
            if (currentTime - locationTime > 3 * 60 * 1000 && currentTime - lastLocateTime > 3 * 60 * 1000) {
                //超过3分钟没有新的数据返回，主动请求一次
                lastLocateTime = currentTime
                //发起请求
                MapManager.instance.locator.requestLocation(
                    EmptySfLocationCallback(),
                    EmptyHereLocationCallback()
                )
            }
        }
        val locationList = MapManager.instance.locator.cachedLocations
        Log.e("uploadPosition", "list size --> " + locationList.size + "  isFromPolling --> " + isFromPolling)
        val size = locationList.size
        // Cache-full calls need at least 30 points, e.g. 20 cached returns here; polling calls go
        // on even with an empty cache.
        if (!isFromPolling && size < 30) {
            return
        }
        // Any call within 15000 ms of the last send or result is dropped.
        if (System.currentTimeMillis() - lastUploadTime < 15000L) return
        if (uploadTask == null) {
            uploadTask = UploadLocationTask()
        }
        lastUploadTime = System.currentTimeMillis()
        cacheLocationList.clear()
        // With an empty cache, only the last fix is sent, as a batch of one.
        if (size > 0) {
            cacheLocationList.addAll(locationList)
        } else {
            cacheLocationList.add(location)
        }
        Log.e("uploadPosition", "启动网络请求上传location")

        // Builds text like [[lat,lng,speed,acc,time],[...]]; a null point or field is written as
        // null, with no comma after the last point.
        val locationsStringDataBuilder = StringBuilder()
        locationsStringDataBuilder.append("[")
        for (i in 0 until cacheLocationList.size) {
            val mapLocation = cacheLocationList[i]
            locationsStringDataBuilder.append("[")
            locationsStringDataBuilder.append(mapLocation?.latitude)
            locationsStringDataBuilder.append(",")
            locationsStringDataBuilder.append(mapLocation?.longitude)
            locationsStringDataBuilder.append(",")
            //速度
            locationsStringDataBuilder.append(mapLocation?.speed?.div(3.6f))
            locationsStringDataBuilder.append(",")
            //精度半径
            locationsStringDataBuilder.append(mapLocation?.accuracy)
            locationsStringDataBuilder.append(",")
            //定位时间
            locationsStringDataBuilder.append(mapLocation?.timestamp?.div(1000L))
            locationsStringDataBuilder.append("]")
            if (i < cacheLocationList.size - 1) {
                locationsStringDataBuilder.append(",")
            }
        }
        locationsStringDataBuilder.append("]")
        uploadPosition(locationsStringDataBuilder)
    }
}
