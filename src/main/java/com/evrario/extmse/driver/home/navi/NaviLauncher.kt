/*
 * Sends the driver to a destination through an installed map app, or opens the AMap SDK's in-app
 * truck route page. navigateTo prefers the Gaode app when it is installed and recent enough, falls
 * back to Baidu Map, and otherwise shows an install prompt. requestNavigationPermission gates
 * navigation on location and storage permissions. startTruckRoute builds the start, end and
 * vehicle data from the last known location and a truck model. It registers this object as the
 * route page's callback, and every member of that callback does nothing or returns null.
 */
package com.evrario.extmse.driver.home.navi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AmapNaviPage
import com.amap.api.navi.AmapNaviParams
import com.amap.api.navi.AmapNaviType
import com.amap.api.navi.AmapPageType
import com.amap.api.navi.INaviInfoCallback
import com.amap.api.navi.model.AMapCarInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.solrodor.mapsdk.location.SFLocationManager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.model.TruckModel
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.lib.common.util.deprecated.PackageUtil
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import app.toast.ToastFacade
import app.resources.ResourceUtils

object NaviLauncher: INaviInfoCallback {

    private fun exitNavi(context: Context) {
        // Runs only when permission is refused, and shows the GPS-disabled dialog rather than
        // closing any screen.
        PermissionUtils.showGpsDisabledDialog(context)
    }

    // the installed Gaode map app must be at least version 8.2.0
    private fun isVersionSupported(currentVersion: String): Boolean {
        val currents = currentVersion.split('.')
        val supports = "8.2.0".split('.')
        // A version with fewer than three dot-separated parts, such as "9.0", is rejected before
        // any comparison; a part that is not a whole number makes toInt throw
        // NumberFormatException.
        if (currents.size < supports.size) return false
        var highSupported = false
        supports.forEachIndexed { index, version ->
            if (currents[index].toInt() > version.toInt()) {
                return true
            }
            if (currents[index].toInt() == version.toInt()) {
                highSupported = true
            }
            if (currents[index].toInt() < version.toInt()) {
                return false
            }
        }
        return highSupported
    }

    private fun launchBaiduNavi(context: Context, latitude: Double, longitude: Double) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // Latitude goes before longitude in destination, and coord_type tells Baidu Map to
            // read them as GCJ-02 coordinates.
            intent.setData(Uri.parse("baidumap://map/direction?destination=$latitude,$longitude&mode=driving&sy=0&coord_type=gcj02&src=com.evrario.extmse.driver"))
            // If no app handles the URI, startActivity throws, and the catch shows a failure toast
            // instead.
            context.startActivity(intent)
        }catch (e: Exception) {
            ToastFacade.showInfo(ResourceUtils.getString(R.string.baidu_navigate_failed))
        }
    }

    private fun launchGaodeNavi(context: Context, latitude: Double, longitude: Double) {
        try {
            val intent : Intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.addCategory("android.intent.category.DEFAULT")
            // The destination coordinates are passed in dlat and dlon under a fixed destination
            // label.
            intent.data = Uri.parse("androidamap://route/plan/?sourceApplication=com.evrario.extmse.driver&dname=目的地&dlat=$latitude&dlon=$longitude"+"&dev=0&t=7")
            context.startActivity(intent)
        }catch (e: Exception){
            ToastFacade.showInfo(ResourceUtils.getString(R.string.gaode_navigate_failed))
        }
    }

    fun navigateTo(context: Context, latitude: Double, longitude: Double) {
        // Gaode is tried first. Baidu Map is used only when Gaode is absent, not when Gaode is
        // installed but too old.
        if (!PackageUtil.isAppInstalled(context, "com.autonavi.minimap")) {
            if (PackageUtil.isAppInstalled(context, "com.baidu.BaiduMap")) {
                launchBaiduNavi(context, latitude, longitude)
            } else {
                // The cast needs a FragmentActivity context; any other context throws
                // ClassCastException here.
                DialogHelper.createBuilder(context as FragmentActivity).apply {
                    setMessage(ResourceUtils.getString(R.string.please_install_navigate))
                    addButton(ButtonMessageWrapper(ResourceUtils.getString(R.string.close), ButtonStatus.Default))
                }.build().showDialog()
            }
        } else {
            val currentVersion = PackageUtil.getAppVersionName(context, "com.autonavi.minimap")
            // An outdated Gaode app ends the call with an update toast and no navigation.
            if (!isVersionSupported(currentVersion)) {
                ToastFacade.showInfo(ResourceUtils.getString(R.string.gaode_navigate_need_update))
                return
            }
            launchGaodeNavi(context, latitude, longitude)
        }
    }

    fun requestNavigationPermission(context: Context, listener: ((success:Boolean)->Unit)?) {
        // The listener may be null; the GPS dialog still appears on refusal.
        PermissionUtils.requestLocationAndStorage(context) {
            if (it) listener?.invoke(true)
            else {
                listener?.invoke(false)
                exitNavi(context)
            }
        }
    }

    fun startTruckRoute(truckInfo: TruckModel, destPoi: LatLng, destDesc: String, carType: String) {
        val locationManager = SFLocationManager.getInstance()
        // With no last location the run block is skipped, and nothing opens and no message is
        // shown.
        val myLocation = locationManager.lastLocation
        myLocation?.run {
            val startPoi =
                Poi(ResourceUtils.getString(R.string.current_position), LatLng(latitude, longitude), "")
            val endPoi = Poi(destDesc, destPoi, "")

            val mAMapCarInfo = AMapCarInfo()
            mAMapCarInfo.setCarType(carType) //0小车 1货车
            mAMapCarInfo.setCarNumber(truckInfo.plateNumber)//车牌号
            mAMapCarInfo.setVehicleSize(truckInfo.truckSizeType)
            if (!truckInfo.maxCarrycap.isNullOrEmpty()) {
                // Load and weight strings are divided by 1000 before they are passed on, e.g.
                // "5000" becomes "5.0". A null or empty value leaves the field unset, and a
                // non-numeric one throws NumberFormatException.
                mAMapCarInfo.setVehicleLoad(((truckInfo.maxCarrycap?.toDouble()
                    ?: 0.0) / 1000).toString())
            }
            if (!truckInfo.truckWeight.isNullOrEmpty()) {
                mAMapCarInfo.setVehicleWeight(((truckInfo.truckWeight?.toDouble() ?: 0.0) / 1000).toString())
            }
            mAMapCarInfo.setVehicleWidth(truckInfo.outWidth)
            mAMapCarInfo.setVehicleLength(truckInfo.outLength)
            mAMapCarInfo.setVehicleHeight(truckInfo.outHeight)
            mAMapCarInfo.setVehicleAxis(truckInfo.truckAxles)
            mAMapCarInfo.setRestriction(true)//是否需要避开禁止货车通行道路
            val mAmapNaviParams =
                AmapNaviParams(startPoi, null, endPoi, AmapNaviType.DRIVER, AmapPageType.ROUTE)
            mAmapNaviParams.setUseInnerVoice(true)
            mAmapNaviParams.carInfo = mAMapCarInfo

            // The application context starts the page, so the caller needs no context of its own;
            // this object receives all of the page's callbacks.
            AmapNaviPage.getInstance()
                .showRouteActivity(SfApplication.instance, mAmapNaviParams, NaviLauncher)
        }
    }

    /**
     * Null here and in the other view getters means no custom view is supplied.
     */
    override fun getCustomNaviBottomView(): View? {
        return null;
    }

    override fun getCustomNaviView(): View? {
        return null;
    }

    /**
     * Each navigation event from here down is accepted and ignored, and no state changes.
     */
    override fun onArriveDestination(isEmulator: Boolean) {
    }

    override fun onArrivedWayPoint(wayID: Int) {
    }

    override fun onCalculateRouteFailure(type: Int) {
    }

    override fun onCalculateRouteSuccess(routeIds: IntArray?) {
    }

    override fun onExitPage(type: Int) {
    }

    override fun onGetNavigationText(string: String?) {
    }

    override fun onInitNaviFailure() {
    }

    override fun onLocationChange(location: AMapNaviLocation?) {
    }

    override fun onReCalculateRoute(type: Int) {
    }

    override fun onStartNavi(type: Int) {
    }

    override fun onStopSpeaking() {
    }

    override fun onStrategyChanged(reason: Int) {
    }

    // The served navi SDK's callback has these members too; the route page needs nothing of them.
    override fun onMapTypeChanged(type: Int) {}
    override fun onNaviDirectionChanged(direction: Int) {}
    override fun onDayAndNightModeChanged(mode: Int) {}
    override fun onBroadcastModeChanged(mode: Int) {}
    override fun onScaleAutoChanged(auto: Boolean) {}
    override fun getCustomMiddleView(): View? = null
}
