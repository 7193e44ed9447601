/*
 * Shows a map, plans a route from the device's current position to a destination passed in the
 * launching intent, and runs turn-by-turn guidance along it. Work begins in onCreate, which lays
 * out the screen and calls setupViews. Once the map engine reports success, readIntentExtras fills
 * the destination fields, showRoutePlan seeds the waypoint list, and calculateRoute asks the
 * router for a single route. When that asynchronous result arrives it is drawn, and
 * startRouteGuidance stores the route and navigation manager that startGuidance and stopGuidance
 * later act on. The start button flips isNavigating to switch between the planning views and the
 * guidance view.
 */
package com.evrario.extmse.driver.heremap

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.Image
import com.here.android.mpa.common.MapSettings
import com.here.android.mpa.common.OnEngineInitListener
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.mapping.Map
import com.here.android.mpa.mapping.MapMarker
import com.here.android.mpa.mapping.MapRoute
import com.here.android.mpa.mapping.SupportMapFragment
import com.here.android.mpa.routing.CoreRouter
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RouteOptions
import com.here.android.mpa.routing.RoutePlan
import com.here.android.mpa.routing.RouteResult
import com.here.android.mpa.routing.RouteWaypoint
import com.here.android.mpa.routing.Router
import com.here.android.mpa.routing.RoutingError
import com.here.msdkui.guidance.GuidanceManeuverData
import com.here.msdkui.guidance.GuidanceManeuverView
import com.here.msdkui.guidance.a
import com.here.msdkui.guidance.b
import com.here.msdkui.routing.ManeuverList
import com.here.msdkui.routing.WaypointList
import com.here.msdkui.routing.h
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class HereNavigationActivity : BaseActivity() {

    private var map: Map? = null
    private var mapFragment: SupportMapFragment? = null

    /**
     * Decides which views and label the start button shows; it is changed only inside that
     * button's listener.
     */
    private var isNavigating: Boolean = false
    private var guidanceManager: b? = null
    private var navigationManager: NavigationManager? = null
    /**
     * Stays null until a route calculation succeeds and startRouteGuidance stores it.
     */
    private var route: Route? = null
    /**
     * Created in the route callback and moved by positionListener while navigating.
     */
    private var positionMarker: MapMarker? = null

    /**
     * These three fields are filled by readIntentExtras, which runs only after the map engine has
     * initialized.
     */
    private var destinationCoord: GeoCoordinate? = null
    private var destinationName: String? = null
    private var transportMode: RouteOptions.TransportMode? = null

    companion object {
        /**
         * The extra keys here must match those read in readIntentExtras; a mode of "1" selects
         * truck routing and any other value selects car.
         */
        fun start(activity: Activity, toLat: Double, toLng: Double, destination: String, mode: String) {
            activity.startActivity(Intent(activity, HereNavigationActivity::class.java).apply {
                putExtra("to_lat", toLat)
                putExtra("to_lng", toLng)
                putExtra("destination", destination)
                putExtra("mode", mode)
            })
        }
    }

    /**
     * Reads the waypoints back from the WaypointList, so the route follows the order of the
     * entries set in showRoutePlan: current position first, then destination.
     */
    private fun calculateRoute() {
        val router = CoreRouter()
        val routePlan = RoutePlan()

        val routeWaypoints = findViewById<WaypointList>(ViewIds.wayPointList).routeWaypoints
        val routeOptions = RouteOptions()
        // Only one route is requested, which is why the callback looks only at index 0.
        routeOptions.routeCount = 1
        routeOptions.transportMode = transportMode
        routePlan.routeOptions = routeOptions
        for (waypoint in routeWaypoints) {
            routePlan.addWaypoint(waypoint)
        }

        router.calculateRoute(routePlan, object : Router.Listener<List<RouteResult>, RoutingError> {
            override fun onProgress(progress: Int) {

            }

            override fun onCalculateRouteFinished(routeResults: List<RouteResult>?, routingError: RoutingError) {
                // On any routing error or a null result nothing is drawn and startRouteGuidance
                // never runs, so navigationManager stays null.
                if (routingError != RoutingError.NONE || routeResults == null) {
                    return
                }

                // Render the route on the map
                val route = routeResults.get(0)?.route ?: return
                val mapRoute = MapRoute(route)
                mapRoute.isManeuverNumberVisible = true

                mapRoute.color = Color.parseColor("#0E7A00")
                map?.addMapObject(mapRoute)

                val maneuverList = findViewById<ManeuverList>(ViewIds.maneuverList)
                maneuverList.setRoute(route)

                // Fits the map to the whole route so both ends are visible before guidance starts.
                val boundingBox = route.boundingBox
                map?.zoomTo(boundingBox, Map.Animation.NONE, -1.0f)

                // A custom marker takes over from the built-in position indicator, which is hidden
                // below. If loading the icon throws, the marker is still shown and added without
                // it.
                val image = Image()
                positionMarker = MapMarker()
                try {
                    image.setImageResource(R.drawable.icon_map_mylocation)
                    positionMarker?.icon = image
                } catch (e: Exception) {
                    print(e.stackTrace)
                }
                positionMarker?.isVisible = true
                // Starts at the shared positioning manager's current fix; positionListener updates
                // it afterwards.
                positionMarker?.coordinate =
                        HereLocationManager.positioningManager?.position?.coordinate
                map?.addMapObject(positionMarker)
                map?.positionIndicator?.isVisible = false

                startRouteGuidance(route)
            }

        })
    }

    private fun readIntentExtras() {
        // Missing coordinates default to 0.0. For example, mode "1" gives TRUCK, while "0", any
        // other string or a missing extra gives CAR.
        val lat = intent.getDoubleExtra("to_lat",0.0)
        val lon = intent.getDoubleExtra("to_lng",0.0)
        destinationCoord = GeoCoordinate(lat, lon)
        destinationName = intent.getStringExtra("destination")
        transportMode = if (intent.getStringExtra("mode") == "1")
            RouteOptions.TransportMode.TRUCK
        else
            RouteOptions.TransportMode.CAR
    }

    private fun setupViews() {

        findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            onBackPressed()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        mapFragment = supportFragmentManager.findFragmentById(R.id.hereMapFragment) as SupportMapFragment?
        var serviceName: String? = ""

        // Set up disk cache path for the map service
        val path = filesDir.path + File.separator + ".isolated-here-maps"
        try {
            // If the package lookup fails, serviceName is reset to an empty string and setup
            // continues.
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            serviceName = appInfo.metaData.getString("INTENT_NAME")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(HereNavigationActivity::class.java.toString(), "Failed to find intent name, NameNotFound: " + e.message)
            serviceName = ""
        }
        // Engine initialization is attempted only when the cache path is accepted; otherwise map
        // stays null and no route is ever planned.
        if (MapSettings.setIsolatedDiskCacheRootPath(path, serviceName)) {
            mapFragment?.init(object : OnEngineInitListener {
                override fun onEngineInitializationCompleted(error: OnEngineInitListener.Error) {
                    if (error == OnEngineInitListener.Error.NONE) {
                        this@HereNavigationActivity.map = mapFragment?.map

                        // Stored on HereLocationManager so calculateRoute can later read the same
                        // manager's position for the marker.
                        HereLocationManager.positioningManager = PositioningManager.getInstance()

                        this@HereNavigationActivity.map?.setCenter(
                                HereLocationManager.positioningManager?.position?.coordinate,
                                Map.Animation.NONE
                        )

                        // Both calls must wait for the engine because they build coordinates,
                        // waypoints and a router, which need it ready.
                        readIntentExtras()
                        showRoutePlan()
                    }
                }
            })
        }

        // Both panels start hidden; the route detail button reveals the maneuver list and the
        // start button reveals the guidance view.
        findViewById<ManeuverList>(ViewIds.maneuverList).visibility = View.GONE
        findViewById<GuidanceManeuverView>(ViewIds.guidanceManeuverView).visibility = View.GONE

        // Toggles the maneuver list and swaps the button label to match its new visibility.
        findViewById<Button>(ViewIds.routeDetailBtn).setOnClickListener {
            if (findViewById<ManeuverList>(ViewIds.maneuverList).visibility == View.VISIBLE) {
                findViewById<ManeuverList>(ViewIds.maneuverList).visibility = (View.GONE)
                findViewById<Button>(ViewIds.routeDetailBtn).text = "Show Route Detail"
            } else {
                findViewById<ManeuverList>(ViewIds.maneuverList).visibility = (View.VISIBLE)
                findViewById<Button>(ViewIds.routeDetailBtn).text = "Close Route Detail"
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // The maneuver list is hidden in both branches. Before the route callback has run,
        // navigationManager is null, so the guidance calls do nothing even though the views and
        // label still switch.
        findViewById<Button>(ViewIds.startNaviBtn).setOnClickListener {
            this.isNavigating = !this.isNavigating

            findViewById<ManeuverList>(ViewIds.maneuverList).visibility = (View.GONE)

            if (this.isNavigating) {
                findViewById<Button>(ViewIds.routeDetailBtn).visibility = (View.GONE)
                findViewById<WaypointList>(ViewIds.wayPointList).visibility = (View.GONE)
                findViewById<GuidanceManeuverView>(ViewIds.guidanceManeuverView).visibility =
                        View.VISIBLE
                this.startGuidance()
                findViewById<Button>(ViewIds.startNaviBtn).text = "Stop Navigation"
            } else {
                findViewById<WaypointList>(ViewIds.wayPointList).visibility = (View.VISIBLE)
                findViewById<Button>(ViewIds.routeDetailBtn).visibility = (View.VISIBLE)
                findViewById<GuidanceManeuverView>(ViewIds.guidanceManeuverView).visibility =
                        View.GONE
                this.stopGuidance()
                findViewById<Button>(ViewIds.startNaviBtn).text = "Start Navigation"
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    //MARK: - show WayPointList UI
    private fun showRoutePlan() {

        // Always holds exactly two entries: the start point and the destination.
        val entries = ArrayList<h>()
        // With no position fix the start falls back to 0,0.
        var coord = HereLocationManager.getInstance().getCurrentPosition()?.coordinate
        if (coord == null) {
            coord = GeoCoordinate(0.0, 0.0)
        }
        entries.add(h(RouteWaypoint(coord), "current position"))
        entries.add(h(RouteWaypoint(destinationCoord), destinationName))

        findViewById<WaypointList>(ViewIds.wayPointList).setEntries(entries)
        calculateRoute()
    }

    //MARK: Guidance
    private fun startGuidance() {
        guidanceManager?.l()

        navigationManager?.startNavigation(route)
        navigationManager?.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW)
        addNavigationListeners()
    }

    /**
     * Called from the stop button, from onEnded and from onDestroy; each call also removes both
     * listeners.
     */
    private fun stopGuidance() {
        guidanceManager?.k()
        navigationManager?.stop()
        navigationManager?.removeNavigationManagerEventListener(this.navigationListener)
        navigationManager?.removePositionListener(this.positionListener)
    }

    /**
     * The listeners are passed wrapped in WeakReference, so the strong references in the
     * positionListener and navigationListener fields are what keep them reachable.
     */
    private fun addNavigationListeners() {
        navigationManager?.addNavigationManagerEventListener(WeakReference(this.navigationListener))
        navigationManager?.addPositionListener(WeakReference(this.positionListener))
    }

    // Create a PositionListener to monitor the position update
    private val positionListener = object : NavigationManager.PositionListener() {
        override fun onPositionUpdated(geoPosition: GeoPosition) {
            positionMarker?.coordinate = geoPosition.coordinate
        }
    }

    private val navigationListener = object : NavigationManager.NavigationManagerEventListener() {
        override fun onNavigationModeChanged() {
        }

        // Stops guidance when navigation ends on its own, but leaves isNavigating and the start
        // button label unchanged.
        override fun onEnded(navigationMode: NavigationManager.NavigationMode) {
            stopGuidance()
        }

        override fun onMapUpdateModeChanged(mapUpdateMode: NavigationManager.MapUpdateMode) {
        }

        override fun onRouteUpdated(route: Route) {
        }

        override fun onCountryInfo(s: String, s1: String) {
        }

        override fun onRunningStateChanged() {
        }
    }

    /**
     * Runs from the route callback. Storing the route and navigationManager here is what later
     * lets startGuidance act instead of doing nothing.
     */
    fun startRouteGuidance(route: Route) {
        this.route = route

        navigationManager = NavigationManager.getInstance()
        navigationManager?.setMap(map)
        guidanceManager = b(
                this, NavigationManager.getInstance(), route
        )

        guidanceManager!!.a(object : a {

            // Non-null maneuver data builds a fresh view state; null data gives the view a fixed
            // state constant instead.
            override fun a(guidanceManeuverData: GuidanceManeuverData?) {
                if (guidanceManeuverData != null) {
                    findViewById<GuidanceManeuverView>(ViewIds.guidanceManeuverView).setViewState(
                            GuidanceManeuverView.State(guidanceManeuverData)
                    )
                } else {
                    findViewById<GuidanceManeuverView>(ViewIds.guidanceManeuverView).setViewState(
                            GuidanceManeuverView.State.d
                    )
                }
            }

            override fun onDestinationReached() {
                findViewById<GuidanceManeuverView>(ViewIds.guidanceManeuverView).a(
                        Color.BLUE
                )
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated activity goes to the home screen and finishes instead of rebuilding the map,
        // and the return skips the layout and setup.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }

        setContentView(R.layout.activity_here_navigation)
        setupViews()
    }

    override fun onDestroy() {
        // Stops navigation and removes the listeners before the activity is torn down.
        stopGuidance()
        super.onDestroy()
    }
}
