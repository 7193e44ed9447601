/*
 * Singleton that runs one-shot and repeated location requests through AMapLocationHelper and hands
 * the results to callbacks on the main thread. init stores the context and preferences, registers
 * mMyAMapLocationListener with the helper and may register a system GPS listener. startLocate or
 * requestSingleLocation then sets the locating flags, arms a timeout and starts AMap. The AMap
 * listener checks, filters and rounds each fix, caches it, feeds the continuous listener, stores
 * it in preferences and fans it out through notifySuccess or notifySingleShotSuccess. Single-shot
 * callbacks are cleared after every success or error delivery, while persistent ones stay.
 */
package com.solrodor.mapsdk.location;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SFLocationManager {
    private static final String TAG = "SFLocationManager";
    /**
     * Public and static; init sets it back to AMAP on every call.
     */
    public static SFMapType mapType = SFMapType.AMAP;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Locale.US keeps '.' as the decimal separator, so Double.parseDouble can read the formatted
     * text back. getInstance caps it at 6 fraction digits. Latitude and longitude stay below 1000
     * in magnitude, so no grouping separator appears.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    private static SFLocationManager INSTANCE;
    /**
     * Milliseconds allowed before locateTimeOutRunnable reports LOCATE_TIMEOUT.
     */
    private static long locateTimeout = 30000;
    /**
     * When true, each AMap fix passes through filterLocation before it is rounded and cached.
     */
    private static boolean isFilterLocation = false;
    private static Context appContext;
    /**
     * Gates the system GPS registration in restartLocationListener.
     */
    private static boolean isUpdateGpsLocation = false;
    
    /**
     * Gates whether AMap callbacks are handled at all. The AMap listener never clears it, so later
     * fixes keep being handled until stopLocate, a timeout or a retry overflow.
     */
    private boolean isLocating = false;
    /**
     * Marks a request whose answer is still pending. It is cleared on every AMap result, so a new
     * start request while it is set counts as a retry rather than a new start.
     */
    private AtomicBoolean isLoacting = new AtomicBoolean(false);
    /**
     * Counts start requests that arrive while isLoacting is set. It resets to 0 on a fresh start
     * or once it passes maxLocatingRetryCount.
     */
    private int mLocatingRetryCount = 0;
    private static int maxLocatingRetryCount = 5;
    /**
     * Time of the last full success notification from the AMap listener. It drives the 5 s save
     * throttle and the 10 s same-point window, and clearCache resets it to 0.
     */
    private long mLastLocateTime = 0;
    /**
     * Time of the last accepted start request, used for the 1 s replay window.
     */
    private long mLastStartTime = 0;
    private long lastContinuousTime;
    private SharedPreferences mPreferences;
    //缓存的定位数据
    private List<SFLocation> mLocationCache = new ArrayList<>();
    /**
     * Main-looper handler that hosts only the timeout runnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<LocationCallback> listeners = new ArrayList<>();
    /**
     * Callbacks for one answer each. Every notifySuccess, notifySingleShotSuccess and notifyError
     * run empties this list.
     */
    private ArrayList<LocationCallback> singleListeners = new ArrayList<>();
    private ContinuousLocationListener continuousListener;
    private LocationCacheListener cacheListener;
    /**
     * Passed to cacheListener.onCacheFull together with the cache list.
     */
    private final UploadSuccessListener uploadSuccessListener = new UploadSuccessListener() {
    };
    /**
     * In-memory last accepted fix. getLastLocation falls back to preferences when it is null.
     */
    private SFLocation lastLocation;
    private LocationManager locationManager;
    /**
     * Last system GPS fix, rounded to 6 decimals. Both fields stay 0 until the first GPS update.
     */
    private double latitude;
    private double longitude;
    /**
     * Milliseconds used both as the GPS minimum update time and as the delay between continuous
     * rounds.
     */
    private static int reLocateTime = 10000;
    private LocateStatListener locateStatListener;
    /**
     * Clears both flags and reports LOCATE_TIMEOUT to every callback. It does not stop AMap
     * itself, but later fixes are ignored because isLocating is false.
     */
    private Runnable locateTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            isLoacting.set(false);
            isLocating = false;
            notifyError(SFLocationErrorEnum.LOCATE_TIMEOUT, "定位超时，请稍后重试");
            logDebug("startLocate", "locate time out");
        }
    };

    private AMapLocationListener mMyAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Drops AMap results that arrive before any start, or after stopLocate or a timeout.
            if (!isLocating) {
                return;
            }
            // Any result, even a bad one, cancels the pending timeout.
            handler.removeCallbacks(locateTimeOutRunnable);
            if (location == null) {
                notifyError(SFLocationErrorEnum.LOCATE_DATA_ERROR, "定位失败(null)，请稍后重试");
                isLoacting.set(false);
                return;
            }
            // The check uses OR, so a zero latitude or a zero longitude alone makes the fix
            // invalid. Error code 12 is reported as LOCATE_NO_PERMISSION and any other code as
            // LOCATE_DATA_ERROR with its code and info.
            if (Math.abs(location.getLatitude() - 0) < 0.00000001 || Math.abs(location.getLongitude() - 0) < 0.00000001) {
                if (location.getErrorCode() == 12) {
                    notifyError(SFLocationErrorEnum.LOCATE_NO_PERMISSION, "应用没有定位权限，请在手机设置中打开本应用的定位权限");
                } else {
                    notifyError(SFLocationErrorEnum.LOCATE_DATA_ERROR,
                            "定位无效(" + location.getLatitude() + "," + location.getLongitude() + ")，请稍后重试，错误信息[Code:" + location.getErrorCode() + "; " + location.getErrorInfo() + "]");
                }
                isLoacting.set(false);
                return;
            }

            SFLocation aMapLocation = new SFLocation(SFMapType.AMAP, location);
            // A filtered fix gives no success or error callback. Since the timeout was already
            // removed, waiters hear nothing until a later fix.
            if (isFilterLocation) {
                if (SFLocationManager.this.filterLocation(aMapLocation)) {
                    isLoacting.set(false);
                    return;
                }
            }
            // Rounds to 6 decimals by formatting and parsing back, e.g. 39.90872345 becomes
            // 39.908723. The rounded values are what the cache, the dedupe check and the callbacks
            // see.
            aMapLocation.setLatitude(Double.parseDouble(numberFormat.format(location.getLatitude())));
            aMapLocation.setLongitude(Double.parseDouble(numberFormat.format(location.getLongitude())));
            //增加定位结果的缓存
            SFLocationManager.this.addCacheLocation(aMapLocation);
            //周期定位回调
            if (SFLocationManager.this.continuousListener != null && SFLocationManager.this.continuousListener.isActive()) {
                // Runs for every accepted fix, duplicates included. It receives the live cache
                // list rather than a copy, plus the shared callbackToken.
                lastContinuousTime = System.currentTimeMillis();
                SFLocationManager.this.continuousListener.onLocationsUpdated(mLocationCache, callbackToken);
            }
            //距上次定位成功超过5秒时保存本次位置
            if ((System.currentTimeMillis() - mLastLocateTime) > 5 * 1000) {
                // Example: with the last full success at t=0, a fix at t=3 s is not stored and one
                // at t=6 s is. The same-point branch does not move mLastLocateTime.
                SFLocationManager.this.saveLastLocation(aMapLocation);
            }
            // 针对单次请求判断是否和上次定位的点相距很近
            if (lastLocation != null && Math.abs(lastLocation.getLatitude() - aMapLocation.getLatitude()) < 0.0000001
                    && Math.abs(lastLocation.getLongitude() - aMapLocation.getLongitude()) < 0.0000001) {
                //10s内只通知单次定位回调，超过10s则通知全部回调
                long dur = System.currentTimeMillis() - mLastLocateTime;
                // Same point as before: refresh its time and keep it. mLastLocateTime moves only
                // on a full notify, so the 10 s window counts from the last full notification. A
                // repeat at t=4 s reaches singles only, while one at t=12 s reaches everyone and
                // restarts the window.
                aMapLocation.setTime(System.currentTimeMillis());
                lastLocation = aMapLocation;
                isLoacting.set(false);
                if (dur > 10 * 1000) {
                    SFLocationManager.this.mLastLocateTime = System.currentTimeMillis();
                    SFLocationManager.this.notifySuccess(aMapLocation, true);
                } else {
                    SFLocationManager.this.notifySingleShotSuccess(aMapLocation, true);
                }
                return;
            }
            // New point: stamp the full-notify time, remember it and notify every callback.
            SFLocationManager.this.mLastLocateTime = System.currentTimeMillis();
            SFLocationManager.this.lastLocation = aMapLocation;
            isLoacting.set(false);
            SFLocationManager.this.notifySuccess(aMapLocation, true);
            SFLocationManager.logDebug("mMyAMapLocationListener", "定位成功");
        }
    };

    /**
     * Drives repeated single requests through LOCATE_CONTINUOUS messages on the main looper.
     */
    private ContinuousLocateHandler continuousHandler = new ContinuousLocateHandler(Looper.getMainLooper());
    /**
     * One instance for the manager's lifetime, so a listener can tell this source apart by
     * identity.
     */
    private LocationCallbackToken callbackToken = new LocationCallbackToken() {
    };

    private SFLocationManager() {
    }

    /**
     * Lowering the size does not shrink an existing list. Each later add removes only the oldest
     * entry, so the list keeps its current length.
     */
    public static void setMaxCacheSize(int size) {
        maxCacheSize = size;
    }


    /**
     * Lazy singleton. numberFormat is set to 6 digits only when the instance is first created, and
     * that happens before any AMap callback can use it.
     */
    public static SFLocationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SFLocationManager();
            numberFormat.setMaximumFractionDigits(6);
        }
        return INSTANCE;
    }

    /**
     * Reads the Base64 Parcel bytes that saveLastLocation wrote. An undecodable entry is
     * overwritten with "" so later reads return null without retrying. mPreferences must be set by
     * init first.
     */
    private SFLocation loadLastLocation() {
        String base64 = mPreferences.getString("last_location", "");
        if (!TextUtils.isEmpty(base64)) {
            try {
                Parcel parcel = LocationParcelHelper.unmarshall(Base64.decode(base64, Base64.DEFAULT));
                return SFLocation.CREATOR.createFromParcel(parcel);
            } catch (Exception e) {
                e.printStackTrace();
                mPreferences.edit().putString("last_location", "").apply();
                return null;
            }
        } else {
            return null;
        }
    }

    //防重复：坐标相同的只保留一条，并更新为最新的时间
    public boolean isLocationCached(SFLocation location) {
        // Compares the rounded coordinates by exact double equality. A match gets its time
        // refreshed but keeps its list position, so the list order stays by first appearance.
        boolean isCacheExists = false;
        for (SFLocation sfLocation : mLocationCache) {
            if ((sfLocation.getLongitude() == location.getLongitude() && sfLocation.getLatitude() == location.getLatitude())) {
                isCacheExists = true;
                sfLocation.setTime(location.getTimeMills());
                break;
            }
        }
        return isCacheExists;
    }

    private static int maxCacheSize = 30;

    /**
     * Appends distinct points, trims the oldest one past maxCacheSize and calls cacheListener once
     * the size reaches the limit. With the limit at 30, every new distinct point after the cache
     * fills triggers onCacheFull, because trimming keeps the size at 30.
     */
    private void addCacheLocation(SFLocation sfLocation) {
        String log = "";

        if (sfLocation == null) {
            log = "location is null";
        } else if (isLocationCached(sfLocation)) {
            log = "isLocationCacheExists";
        } else {
            mLocationCache.add(sfLocation);
            // Example: 30 entries plus a new one makes 31, which is over 30, so index 0 is dropped
            // and 30 remain.
            if (mLocationCache.size() > maxCacheSize) {
                //超出缓存上限时移除最早的一条
                mLocationCache.remove(0);
            }
            log = "add=" + sfLocation.getLatitude() + "," + sfLocation.getLongitude() + "," + sfLocation.getTimeStr() + ",size=" + mLocationCache.size();
            if (cacheListener != null && cacheListener.isEnabled() && mLocationCache.size() >= maxCacheSize) {
                cacheListener.onCacheFull(mLocationCache, uploadSuccessListener);
            }
        }
        logDebug("addCacheLocation()", log);
    }

    /**
     * Marshals the fix to Parcel bytes, Base64-encodes them and writes with apply(), which
     * persists asynchronously. It always returns true.
     */
    private boolean saveLastLocation(SFLocation sfLocation) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("last_location", Base64.encodeToString(LocationParcelHelper.marshall(sfLocation), Base64.DEFAULT));
        editor.apply();
        return true;
    }

    /**
     * Posted to the main thread. The order is: stat listener, persistent callbacks, single
     * callbacks, an optional stop, then clearing the singles. isReportStat is false for replays of
     * lastLocation, so those report no LOCATE_SUCCESS.
     */
    private void notifySuccess(final SFLocation success, final boolean isReportStat) {
        GeoUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success == null) return;
                                Log.d(TAG, "定位成功(" + success.getLatitude() + "," + success.getLongitude() + ")");
                                if (SFLocationManager.this.locateStatListener != null && isReportStat)
                                    locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_SUCCESS);
                                for (LocationCallback cb : SFLocationManager.this.listeners) {
                                    if (cb == null) {
                                        continue;
                                    }
                                    cb.onReceivedLocation(success);
                                }
                                for (LocationCallback cb : singleListeners) {
                                    if (cb == null) {
                                        continue;
                                    }
                                    cb.onReceivedLocation(success);
                                }
                                // Stops locating only when singles were waiting and nothing else
                                // wants fixes. A set continuous listener, even an inactive one,
                                // keeps AMap running.
                                if (!singleListeners.isEmpty()) {
                                    if (SFLocationManager.this.listeners.isEmpty() && SFLocationManager.this.continuousListener == null) {
                                        //单次定位后，没有持续的定位，则停止定位
                                        SFLocationManager.this.logDebug("notifyListenersSuccess", "单次定位后无持续定位，stop locate");
                                        SFLocationManager.this.stopLocate();
                                    }
                                    singleListeners.clear();
                                }
                            }
                        }
        );
    }

    //滤点：坐标无效、精度半径过大或速度过快的定位点被过滤
    private boolean filterLocation(SFLocation location) {
        // A true result means drop the fix. Null, zero or Double.MIN_VALUE (the smallest positive
        // double) coordinates are dropped. Otherwise radius above 1000 or speed above 50 drops it:
        // radius 1200 is dropped, speed 60 is dropped, and radius 800 with speed 10 is kept.
        String log = "【location null】";
        if (location != null && Double.MIN_VALUE != location.getLatitude() && Double.MIN_VALUE != location.getLongitude()
                && 0 != location.getLatitude() && 0 != location.getLongitude()) {
            if (location.getRadius() > 1000) {
                log = "location too radius=" + location.getRadius() + ">" + 1000;
            } else if (location.getSpeed() > 50)
                log = "【location too fast】" + location.getSpeed() + ">" + 50;
            else
                return false;
        }
        logDebug("filterLocation() ", log);
        return true;
    }

    private static void logDebug(String tag, String msg) {
        Log.d(TAG, tag + " --- " + msg);
    }

    /**
     * Only TIMEOUT, DATA_ERROR and OUT_RETRYCOUNT produce a stat event; other enums, such as
     * NOT_INIT or NO_PERMISSION, reach the callbacks only. Locating is not stopped here.
     */
    private void notifyError(SFLocationErrorEnum errorEnum, final String errorMsg) {
        GeoUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "定位失败(" + errorMsg + ")");
                        if (locateStatListener != null) {
                            if (errorEnum == SFLocationErrorEnum.LOCATE_TIMEOUT)
                                locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_TIMEOUT);
                            else if (errorEnum == SFLocationErrorEnum.LOCATE_DATA_ERROR)
                                locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_DATA_ERROR);
                            else if (errorEnum == SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT)
                                locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_OUT_RETRYCOUNT);
                        }
                        for (LocationCallback cb : listeners) {
                            if (cb == null) {
                                continue;
                            }
                            cb.onLocateError(errorEnum, errorMsg);
                        }
                        for (LocationCallback cb : singleListeners) {
                            if (cb == null) {
                                continue;
                            }
                            cb.onLocateError(errorEnum, errorMsg);
                        }
                        singleListeners.clear();
                    }
                }

        );
    }

    /**
     * Used for repeats inside the 10 s window. It reaches single callbacks only and, unlike
     * notifySuccess, never stops locating.
     */
    private void notifySingleShotSuccess(final SFLocation sfLocation, final boolean isReportStat) {
        GeoUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sfLocation == null) return;
                                Log.d(TAG, "定位成功(" + sfLocation.getLatitude() + "," + sfLocation.getLongitude() + ")");
                                if (SFLocationManager.this.locateStatListener != null && isReportStat)
                                    locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_SUCCESS);
                                for (LocationCallback cb : singleListeners) {
                                    if (cb == null) {
                                        continue;
                                    }
                                    cb.onReceivedLocation(sfLocation);
                                }
                                singleListeners.clear();
                            }
                        }
        );
    }

    //清空的是最后存储的地点和缓存
    public void clearCache() {
        // The persisted point in preferences is kept, so getLastLocation still returns it
        // afterwards.
        mLocationCache.clear();
        mLastLocateTime = 0;
        lastLocation = null;
    }

    /**
     * Must run before any start request, since the start methods treat a null appContext as not
     * initialised. Preferences are set up before the AMap listener is registered, so the first
     * saved fix has somewhere to go.
     */
    public void init(Application app) {
        SFLocationManager.appContext = app;
        mPreferences = app.getSharedPreferences("sf_location_preferences", Context.MODE_PRIVATE);
        SFLocationManager.mapType = SFMapType.AMAP;
        locationManager = (LocationManager) SFLocationManager.appContext.getSystemService(Context.LOCATION_SERVICE);
        AMapLocationHelper.getInstance().init(SFLocationManager.appContext, mMyAMapLocationListener);
        restartLocationListener();
    }

    /**
     * The not-initialised error goes only to callbacks already registered, because this listener
     * has not been added yet. Otherwise the listener is queued before the replay check, so a
     * replay within 1 s delivers lastLocation to it without starting AMap.
     */
    public void requestSingleLocation(LocationCallback listener) {
        if (appContext == null) {
            notifyError(SFLocationErrorEnum.LOCATE_NOT_INIT, "定位SDK尚未初始化，请在Application中调用RiderLocationManager.init()方法");
            return;
        }
        if (listener == null) {
            return;
        }

        singleListeners.add(listener);
        // Example: a start at t=0 and this call at t=0.6 s with lastLocation set gives a replay
        // with no stat event. At t=1.2 s a real request is made.
        if ((System.currentTimeMillis() - mLastStartTime) < 1 * 1000) {
            if (lastLocation != null) {
                notifySuccess(lastLocation, false);
                return;
            }
        }
        if (locateStatListener != null)
            locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_START);
        mLastStartTime = System.currentTimeMillis();
        // While a request is pending, the new listener just waits for that answer. Example with
        // max 5: the sixth overlapping call makes the count 6, which exceeds 5, so every callback
        // gets LOCATE_OUT_RETRYCOUNT. AMap is not stopped on this path.
        if (isLoacting.get()) {
            logDebug("startLocate()", "isLoacting");
            mLocatingRetryCount++;
            if (mLocatingRetryCount > maxLocatingRetryCount) {
                mLocatingRetryCount = 0;
                isLoacting.set(false);
                isLocating = false;
                handler.removeCallbacks(locateTimeOutRunnable);
                notifyError(SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT, "定位失败，请稍后重试");
                logDebug("startLocate()", "mLocatingRetryCount" + " > " + maxLocatingRetryCount);
            }
        } else {
            logDebug("startLocate()", "start");
            mLocatingRetryCount = 0;
            isLocating = true;
            isLoacting.set(true);
            // Removing first keeps at most one timeout pending.
            handler.removeCallbacks(locateTimeOutRunnable);
            handler.postDelayed(locateTimeOutRunnable, locateTimeout);
            AMapLocationHelper.getInstance().startLocation();
        }
    }

    /**
     * Told each time a new point leaves the cache full (maxCacheSize points).
     */
    public void setCacheListener(LocationCacheListener listener) {
        this.cacheListener = listener;
    }

    /**
     * A non-null listener also keeps notifySuccess from stopping AMap after single requests. Its
     * isActive() decides whether it receives cache updates.
     */
    public void setContinuousListener(ContinuousLocationListener listener) {
        this.continuousListener = listener;

    }

    public void clearContinuousListener() {
        this.continuousListener = null;
    }

//    ------------ 获取人的当前最后位置的方法 -------------

    public SFLocation getLastLocation() {
        // Memory first, then preferences, which needs init to have run.
        if (lastLocation != null)
            return lastLocation;
        else
            return loadLastLocation();
    }

    public List<SFLocation> getCachedLocations() {
        // Returns the live list, so callers see later changes and any edits they make alter the
        // cache.
        return mLocationCache;
    }

    /**
     * Same flow as requestSingleLocation without queuing a callback. A replay within 1 s goes to
     * whichever callbacks are already registered.
     */
    public void startLocate() {
        if (appContext == null) {
            notifyError(SFLocationErrorEnum.LOCATE_NOT_INIT, "定位SDK尚未初始化，请在Application中调用RiderLocationManager.init()方法");
            return;
        }

        if ((System.currentTimeMillis() - mLastStartTime) < 1 * 1000) {
            if (lastLocation != null) {
                notifySuccess(lastLocation, false);
                return;
            }
        }
        if (locateStatListener != null)
            locateStatListener.onLocateStat(SFLocationStatEnum.LOCATE_START);
        mLastStartTime = System.currentTimeMillis();
        if (isLoacting.get()) {
            logDebug("startLocate()", "isLoacting");
            mLocatingRetryCount++;
            if (mLocatingRetryCount > maxLocatingRetryCount) {
                mLocatingRetryCount = 0;
                isLoacting.set(false);
                isLocating = false;
                handler.removeCallbacks(locateTimeOutRunnable);
                notifyError(SFLocationErrorEnum.LOCATE_OUT_RETRYCOUNT, "定位失败，请稍后重试");
                logDebug("startLocate()", "mLocatingRetryCount" + " > " + maxLocatingRetryCount);
            }
        } else {
            logDebug("startLocate()", "start");
            mLocatingRetryCount = 0;
            isLocating = true;
            isLoacting.set(true);
            handler.removeCallbacks(locateTimeOutRunnable);
            handler.postDelayed(locateTimeOutRunnable, locateTimeout);
            AMapLocationHelper.getInstance().startLocation();
        }
    }

    /**
     * Clearing isLocating makes the AMap listener ignore late results. Queued single callbacks and
     * the retry counter are left as they are.
     */
    public void stopLocate() {
        isLoacting.set(false);
        isLocating = false;
        handler.removeCallbacks(locateTimeOutRunnable);
        AMapLocationHelper.getInstance().stopLocation();
        logDebug("stopLocate", "stopLocate");

    }

//    ----------------- 各定位的监听和回调 -----------------

    private LocationListener gpsListener = new LocationListener() {
        // A system fix only logs its distance from the previous one, stores it and triggers an
        // AMap locate; its coordinates are never delivered to callbacks.
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                logDebug("mGPSLocationListener", "location is null ");
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("distance=");
            // Distance is -1 when the stored latitude or longitude is not positive, which is the
            // case before the first fix and in the southern or western hemispheres.
            sb.append((latitude > 0 && longitude > 0) ? "" + GeoUtils.distanceMeters(latitude, longitude, location.getLatitude(), location.getLongitude()) : "-1");
            logDebug("【onLocationChanged()】", sb.toString());
            latitude = Double.parseDouble(numberFormat.format(location.getLatitude()));
            longitude = Double.parseDouble(numberFormat.format(location.getLongitude()));
            SFLocationManager.this.startLocate();
        }

        public void onProviderDisabled(String provider) {
            logDebug("onProviderDisabled()", "onProviderDisabled=" + provider);
        }

        public void onProviderEnabled(String provider) {
            logDebug("onProviderEnabled()", "onProviderEnabled=" + provider);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // These statuses are only logged; no request is stopped or restarted.
            if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                logDebug("onProviderDisabled", "onStatusChanged=" + provider);
            }
        }
    };

    /**
     * Any failure in removing the listener is logged and swallowed.
     */
    private void removeGpsListener() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(gpsListener);
                logDebug("closeLocationListener()", "close success");
            } catch (Exception e) {
                logDebug("closeLocationListener()", "close fail " + e.getMessage());
            }
        }
    }

    /**
     * Minimum movement, in metres under the Android API, between GPS updates.
     */
    private int getMinDistance() {
        return  30;
    }

    private int getMinTime() {
        return reLocateTime;
    }

    /**
     * Asks for a fine, low-power, no-cost provider with speed and bearing, among enabled providers
     * only. The result can be null when none fits.
     */
    private String getBestProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(android.location.Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(android.location.Criteria.POWER_LOW);
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Removing first means the GPS listener is never registered twice. A null provider or missing
     * permission makes requestLocationUpdates throw, which is logged.
     */
    private void restartLocationListener() {
        removeGpsListener();
        try {
            if (this.isUpdateGpsLocation) {
                locationManager.requestLocationUpdates(getBestProvider(), getMinTime(), getMinDistance(), gpsListener);
            }
            logDebug("restartLocationListener()", "start");
        } catch (Exception e) {
            logDebug("restartLocationListener()", "open fail " + e.getMessage());
        }
    }

    /**
     * Each LOCATE_CONTINUOUS message runs one single request. On success or error it stops AMap
     * and schedules the next message after reLocateTime, so the rounds repeat about every 10 s.
     */
    private class ContinuousLocateHandler extends Handler {

        ContinuousLocateHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOCATE_CONTINUOUS) {
                // Drops any queued duplicate so only one round is pending.
                SFLocationManager.this.continuousHandler.removeMessages(LOCATE_CONTINUOUS);
                SFLocationManager.this.requestSingleLocation(new LocationCallback() {
                    @Override
                    public void onReceivedLocation(SFLocation sfLocation) {
                        SFLocationManager.this.stopLocate();
                        SFLocationManager.this.continuousHandler.sendEmptyMessageDelayed(LOCATE_CONTINUOUS, reLocateTime);
                    }

                    @Override
                    public void onLocateError(SFLocationErrorEnum errorEnum, String msg) {
                        SFLocationManager.this.stopLocate();
                        SFLocationManager.this.continuousHandler.sendEmptyMessageDelayed(LOCATE_CONTINUOUS, reLocateTime);
                    }
                });
            }
        }
    }

    /**
     * Message id used only with continuousHandler.
     */
    private static final int LOCATE_CONTINUOUS = 0x1010;
}
