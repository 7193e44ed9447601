/*
 * Shows a stop's name and address and wires two click actions. Tapping the route icon opens a
 * vehicle-type picker and then starts navigation to the stop's coordinates. Tapping the phone text
 * either dials a contact or offers a choice of contacts. Navigation goes either to the HERE
 * navigation screen or through NaviLauncher, depending on the map type MapManager reports at click
 * time. Both listeners are rebuilt on each setData call, so they act on the most recent model.
 */
package com.evrario.extmse.driver.home.routedetail.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.maps.model.LatLng
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.callPhone
import com.evrario.extmse.driver.heremap.HereNavigationActivity
import com.evrario.extmse.driver.home.navi.NaviCarTypeDialog
import com.evrario.extmse.driver.home.navi.NaviLauncher
import com.evrario.extmse.driver.hybirdmap.MapManager
import com.evrario.extmse.driver.hybirdmap.MapType
import com.evrario.extmse.driver.model.IRouteDetail
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.extmse.driver.model.TruckModel
import com.evrario.extmse.driver.widget2.ContactPhoneDialog
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import app.toast.ToastFacade

/**
 * 到站信息
 */
class RouteDetailNavigateView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), IRouteDetail {

    // The view must be created with an Activity context; any other context fails this cast at
    // construction.
    private val activity = context as Activity
    // Created on the first icon tap and reused for later taps.
    private var navigateHelper: NaviCarTypeDialog? = null

    init {
        View.inflate(context, R.layout.view_route_detail_navigate, this)
    }

    override fun setData(data: RouteDetailModel) {
        findViewById<TextView>(ViewIds.stationNameTv)?.text = data.basicInfo?.stationName
        findViewById<TextView>(ViewIds.stationAddressTv)?.text = data.basicInfo?.stationAddress
        findViewById<ImageView>(ViewIds.routeIconIv)?.setOnClickListener {
            if (navigateHelper == null) {
                navigateHelper = NaviCarTypeDialog(activity)
            }
            navigateHelper?.showDialog {
                val truckType = it
                // With the HERE map, permission is requested whatever type is picked, and the type
                // is passed on to the navigation screen.
                if (MapManager.getMapType() == MapType.HERE) {
                    NaviLauncher.requestNavigationPermission(context) {
                        if (it) {
                            // If either coordinate is missing or not a number, nothing happens and
                            // no message is shown.
                            data.basicInfo?.lat?.toDoubleOrNull()?.let { lat ->
                                data.basicInfo?.lng?.toDoubleOrNull()?.let { lng ->
                                    HereNavigationActivity.start(
                                        context as Activity,
                                        lat,
                                        lng,
                                        data.basicInfo?.stationAddress ?: "",
                                        truckType
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // On other maps, type "0" starts truck routing once permission is granted.
                    // Type "1" hands the coordinates to NaviLauncher.navigateTo with no permission
                    // request, and any other value does nothing.
                    when(truckType) {
                        "0" -> {
                            NaviLauncher.requestNavigationPermission(context) {
                                if (it) {
                                    // A model without truck data falls back to a default
                                    // TruckModel.
                                    val truck = data.truck ?: TruckModel()
                                    data.basicInfo?.lat?.toDoubleOrNull()?.let { lat ->
                                        data.basicInfo?.lng?.toDoubleOrNull()?.let { lng ->
                                            val latlng = LatLng(lat, lng)
                                            NaviLauncher.startTruckRoute(
                                                truck,
                                                latlng,
                                                data.basicInfo?.stationAddress ?: "",
                                                truckType
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        "1" -> {
                            data.basicInfo?.lat?.toDoubleOrNull()?.let { lat ->
                                data.basicInfo?.lng?.toDoubleOrNull()?.let { lng ->
                                    NaviLauncher.navigateTo(
                                        context,
                                        lat,
                                        lng
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The tap is tracked right after the picker is shown, whether or not a type is chosen.
            UatuViewTrackingManager.trackViewOnClick(it)
        }


        // Read once per setData; the listener below uses this snapshot.
        val contactList = data.basicInfo?.contactList

        findViewById<TextView>(ViewIds.contactPhoneTv)?.setOnClickListener {
            if (contactList.isNullOrEmpty()) {
                ToastFacade.showWarning(ResourceUtils.getString(R.string.no_phone_please_contact_client_service_if_you_have_any_questions))
            } else {
                // A single contact is dialed at once. Two or more open a picker, and the number
                // chosen there is dialed.
                if (contactList.size == 1) {
                    context.callPhone(contactList[0].contactPhone)
                } else {
                    val contactPhoneDialog = ContactPhoneDialog(
                        context, contactList
                    ) {
                        context.callPhone(it)
                    }
                    // Shown at offset 0,0 over the activity window's decor view.
                    contactPhoneDialog.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
                }
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

}
