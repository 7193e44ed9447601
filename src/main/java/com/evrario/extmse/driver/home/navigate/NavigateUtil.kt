/*
 * Opens navigation to a destination coordinate, either in an installed map app or in Amap's in-app
 * truck route page. startNavigation picks the app: Google Maps when the session is overseas;
 * otherwise Amap if it is installed at version 8.2.0 or later, then Baidu Map, and if neither is
 * installed a dialog asks the user to install one. checkBeforeNavigate separately reports whether
 * the location and storage permissions were granted. showTruckRoute turns a TruckModel into Amap
 * vehicle info and opens Amap's route page with this object as its callback, whose handlers all do
 * nothing.
 */
package com.evrario.extmse.driver.home.navigate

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
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.extmse.driver.util.PermissionUtils
import com.evrario.lib.common.util.deprecated.PackageUtil
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import app.resources.ResourceUtils
import app.toast.ToastFacade

object NavigateUtil: INaviInfoCallback {

    /**
     * Compares the installed version with 8.2.0 one dot-separated part at a time; the first part
     * that differs decides the result. Example: "8.3.1" gives 8 equal, then 3 greater than 2, so
     * true. "8.1.9" fails at 1 less than 2. "8.2.0" matches every part and stays true. A version
     * with fewer than three parts, such as "8.2", returns false without comparing.
     */
    private fun isVersionSupported(installedVersion:String):Boolean {
        val requiredParts   =  "8.2.0".split("\\.".toRegex()).toTypedArray()
        val installedParts = installedVersion.split("\\.".toRegex()).toTypedArray()
        //只判断满足高德版本
        var isSupported =  false
        if (installedParts.size >= requiredParts.size) {
            //依次比较每一位
            for ((i, requiredPart) in requiredParts.withIndex()) {
                if (installedParts[i].toInt() > requiredPart.toInt()) {
                    isSupported = true
                    break
                } else if (installedParts[i].toInt() < requiredPart.toInt()) {
                    isSupported = false
                    break
                } else {
                    isSupported = true
                }
            }
        }
        return isSupported
    }

    private fun requestPermissions(context: Context) {
        PermissionUtils.showGpsDisabledDialog(context)
    }

    /**
     * The callback receives the grant result first; only on denial is the GPS-disabled dialog then
     * shown, so onResult(false) runs before that dialog appears.
     */
    fun checkBeforeNavigate(context: Context, onResult: ((isNext:Boolean) -> Unit)?) {
        PermissionUtils.requestLocationAndStorage(context) {  isGranted ->
            if (isGranted) {
                onResult?.invoke(true)
            } else {
                onResult?.invoke(false)
                //申请权限
                requestPermissions(context)
            }
        }
    }

    //百度地图导航
    private fun startBaiduNavi(context: Context,endLat: Double, endLng: Double) {
        // Any exception from startActivity is caught, for example when no app handles the baidumap
        // scheme, and the user sees a failure toast instead of a crash.
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The destination is sent as "lat,lng" with coord_type gcj02, so endLat and endLng are
            // expected in that coordinate system.
            val url = ("baidumap://map/direction?" + "destination=" + endLat + "," + endLng
                    + "&mode=driving&"
                    + "sy=0&"
                    + "coord_type=gcj02&" + "src=com.evrario.extmse.driver")
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastFacade.showInfo(ResourceUtils.getString(R.string.baidu_navigate_failed))
        }

    }

    //高德地图导航
    private fun startAmapNavi(context: Context,endLat: Double, endLng: Double) {
        try {
            //高德地图已安装
            val amapIntent = Intent()
            amapIntent.action = Intent.ACTION_VIEW
            amapIntent.addCategory(Intent.CATEGORY_DEFAULT)

            // The destination name in the URI is the fixed text 目的地, and the coordinates go in
            // dlat and dlon; a launch failure falls through to the catch below.
            val urlString = ("androidamap://route/plan/?sourceApplication=com.evrario.extmse.driver" +
                    "&dname=目的地" +
                    "&dlat=" + endLat +
                    "&dlon=" + endLng +
                    "&dev=0" +
                    "&t=7")
            amapIntent.data = Uri.parse(urlString)
            //启动该页面 即可
            context.startActivity(amapIntent)
        } catch (e: Exception) {
            ToastFacade.showInfo(ResourceUtils.getString(R.string.gaode_navigate_failed))
        }
    }

    //谷歌地图导航
    fun startGoogleNavi(context: Context, endLat: Double, endLng: Double) {
        val packageName = "com.google.android.apps.maps"

        // When Google Maps is missing, a dialog with only a close button is shown; the cast means
        // context must be a FragmentActivity here.
        if (!PackageUtil.isAppInstalled(context, packageName)) {
            NXDialog.createConfirmBuilder(context as FragmentActivity).apply {
                setMessage(ResourceUtils.getString(R.string.please_install_google_map))
                addButton(DialogButton(ResourceUtils.getString(R.string.close), DialogButtonType.Normal))
            }.build().show()
        }else {
            //谷歌地图已安装
            val uri = Uri.parse("google.navigation:q=$endLat,$endLng")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Limiting the intent to the Google Maps package and checking resolveActivity means
            // that if nothing resolves, the method returns silently with no toast or dialog.
            intent.setPackage(packageName)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    //开始导航：高德、百度-是否安装地图应用 ； 提示用户安装
    fun startNavigation(context: Context, endLat: Double, endLng: Double) {
        // Overseas sessions use only Google Maps and never try Amap or Baidu.
        if (DriverSession.isOverseas()) {
            startGoogleNavi(context, endLat, endLng)
            return
        }
        val packageName = "com.autonavi.minimap"
        if (PackageUtil.isAppInstalled(context, packageName)) {
            //高德地图已安装
            val amapVersion = PackageUtil.getAppVersionName(context, packageName)
            // An installed but outdated Amap stops here with an update toast; it does not fall
            // back to Baidu even if Baidu is installed.
            if (!isVersionSupported(amapVersion)) {
                //高德地图版本不支持进行提示
                ToastFacade.showInfo(ResourceUtils.getString(R.string.gaode_navigate_need_update))
                return
            }

            startAmapNavi(context, endLat, endLng)
        } else if (PackageUtil.isAppInstalled(context, "com.baidu.BaiduMap")) { //百度(baiduNavigate)
            startBaiduNavi(context, endLat, endLng)
        } else {
            NXDialog.createConfirmBuilder(context as FragmentActivity).apply {
                setMessage(ResourceUtils.getString(R.string.please_install_navigate))
                addButton(DialogButton(ResourceUtils.getString(R.string.close), DialogButtonType.Normal))
            }.build().show()
        }
    }

    /**
     * These INaviInfoCallback handlers are empty, and the custom view getters return null, so
     * Amap's route page runs with its default views and this object ignores every event.
     */
    override fun onInitNaviFailure() {}
    override fun onGetNavigationText(p0: String?) {}
    override fun onLocationChange(p0: AMapNaviLocation?) {}
    override fun onArriveDestination(p0: Boolean) {}
    override fun onStartNavi(p0: Int) {}
    override fun onCalculateRouteSuccess(p0: IntArray?) {}
    override fun onCalculateRouteFailure(p0: Int) {}
    override fun onReCalculateRoute(p0: Int) {}
    override fun onArrivedWayPoint(p0: Int) {}
    override fun onStopSpeaking() {}
    override fun onExitPage(p0: Int) {}
    override fun onStrategyChanged(p0: Int) {}
    override fun getCustomNaviView(): View? = null
    override fun getCustomNaviBottomView(): View? = null
    override fun getCustomMiddleView(): View? = null
    override fun onMapTypeChanged(p0: Int) {}
    override fun onNaviDirectionChanged(p0: Int) {}
    override fun onDayAndNightModeChanged(p0: Int) {}
    override fun onBroadcastModeChanged(p0: Int) {}
    override fun onScaleAutoChanged(p0: Boolean) {}

    /**
     * 高德算路验车
     */
    fun showTruckRoute(truckInfo: TruckModel,destPoi: LatLng, destDesc:String, carType:String) {
        // With no last known location the method returns silently and no route page opens.
        val currentLocation = SFLocationManager.getInstance().lastLocation ?: return
        val startPoi = Poi(ResourceUtils.getString(R.string.current_position), LatLng(currentLocation.latitude, currentLocation.longitude), "")
        val endPoi = Poi(destDesc, destPoi, "")
        val carInfo = AMapCarInfo()
        carInfo.carType = carType
        carInfo.carNumber = truckInfo.plateNumber
        carInfo.vehicleSize = truckInfo.truckSizeType
        truckInfo.maxCarrycap?.apply {
            if (isNotEmpty()) {
                // The string value is divided by 1000 and stored as text, for example "15000"
                // becomes "15.0". Null or empty values leave the field unset.
                carInfo.vehicleLoad = (toString().toDouble()/1000).toString() //载重(吨)
            }
        }
        truckInfo.truckWeight?.apply {
            if (isNotEmpty()) {
                carInfo.vehicleWeight = (toString().toDouble()/1000).toString() //总重(吨)
            }
        }
        carInfo.vehicleWidth = truckInfo.outWidth //外宽
        carInfo.vehicleLength = truckInfo.outLength //外长
        carInfo.vehicleHeight = truckInfo.outHeight //外高
        carInfo.vehicleAxis = truckInfo.truckAxles // 轴数
        // Restriction is switched on so that Amap's route calculation uses the truck details
        // above.
        carInfo.isRestriction = true
        // The route runs from the current position to the destination with no waypoint (the null)
        // and opens on the route page for driving.
        val naviParams = AmapNaviParams(
                startPoi,
                null,
                endPoi,
                AmapNaviType.DRIVER, AmapPageType.ROUTE)
        naviParams.setUseInnerVoice(true) //是否使用内置TTS播报
        // 设置车辆信息
        naviParams.carInfo = carInfo
        // The application instance is passed as the context rather than an activity, and this
        // object receives the callbacks.
        AmapNaviPage.getInstance().showRouteActivity(SfApplication.instance, naviParams, this)
    }



}
