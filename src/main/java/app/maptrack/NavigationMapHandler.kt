package app.maptrack

import altitude.alarm.erol.apps.R

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.annotations.Polyline
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.utils.BitmapUtils
import navigation.NavigationEngine
import org.osmdroid.util.GeoPoint
import org.osmdroid.bonuspack.routing.OSRMRoadManager as RouteClient
import java.util.ArrayList

class NavigationMapHandler(private val context: Context) {

    private var routePolyline: Polyline? = null
    // Set while on route so that the next off-route update fetches a road at once
    private var offRoute = false
    private lateinit var markerDestPoint: Marker
    private lateinit var markerOff: Marker
    private var initialized: Boolean = false
    private var routeState = NavigationEngine.RouteStatus.ON_ROUTE
    private var polylineOptions: PolylineOptions = PolylineOptions().add(LatLng(0.0, 0.0))
    private val logTag ="NavigationMapHandler"
    private val destIcon = IconFactory.getInstance(context).fromBitmap(IconUtils.createIcon(context, R.drawable.arrive))
    private val destMarkerOptions = MarkerOptions().position(LatLng(0.0, 0.0)).icon(destIcon)
    /**
     * Starts one init interval in the past, so the first off-route update can fetch at once if the
     * init interval is not shorter than the fetch interval.
     */
    private var lastRoadFetchMs: Long = System.currentTimeMillis() - RoadTimeout.GET_ROAD_INIT_MS.millis
    private val offMarkerOptions = MarkerOptions().position(LatLng(0.0, 0.0))
        .icon(IconFactory.getInstance(context).fromBitmap(IconUtils.createIcon(context, R.drawable.off)))

    private fun addTargetImage(map:MapboxMap) {
        map.style?.let { style ->
            val drawable = ContextCompat.getDrawable(context, R.drawable.arrive)
            val bitmap = BitmapUtils.getBitmapFromDrawable(drawable)
            style.addImage("nav-target-image", bitmap!!)
        }

    }

    fun clear(map: MapboxMap) {
        if (initialized) {
            markerDestPoint.remove()
            markerOff.remove()
            routePolyline?.remove()
            initialized = false
            // Restores the same backdated time as at construction, so the next session behaves
            // like a fresh one.
            lastRoadFetchMs = System.currentTimeMillis() - RoadTimeout.GET_ROAD_INIT_MS.millis
            map.style?.removeLayer("marker-layer")
            map.style?.removeSource("marker-source")
            map.style?.removeLayer("nav-target-layer")
            map.style?.removeSource("nav-target-source")
            // After a clear the state is ON_ROUTE, so a first off-route update counts as a change
            // and lowers the opacity.
            routeState = NavigationEngine.RouteStatus.ON_ROUTE // Reset state on clear
        }
    }

    // Runs on a worker thread; the result is drawn on the main thread
    private fun fetchRoute(start: LatLng, dest: LatLng,map:MapboxMap) {
        val client = RouteClient(context, "altitude.alarm.example.apps")
        client.setService(context.getString(R.string.osrm_base_url))
        client.setMean("routed-foot/route/v1/driving/")
        val waypoints = ArrayList<GeoPoint>().apply {
            add(GeoPoint(start.latitude, start.longitude))
            add(GeoPoint(dest.latitude, dest.longitude))
        }
        val road = client.getRoad(waypoints)
        val roadPoints = road.mRouteHigh.map { LatLng(it.latitude, it.longitude) }


        // Markers and polylines are changed only on the main thread, so the drawing step is handed
        // to the main looper.
        Handler(Looper.getMainLooper()).post {
            applyRouteOnMain(dest, roadPoints,map)
        }
    }

    private fun applyRouteOnMain(dest: LatLng, roadPoints: List<LatLng>,map:MapboxMap) {
        // A road that arrives after clear belongs to a navigation that is gone.
        if (!initialized) return
        try {
            // While off route, the off marker marks the point being routed to and the destination
            // marker is moved out of view at 0,0.
            markerOff.setPosition(dest)
            markerDestPoint.setPosition(LatLng(0.0, 0.0))
            // Removes the old route line first so that only one is drawn at a time.
            routePolyline?.let { map.removePolyline(it) }
            polylineOptions = PolylineOptions().addAll(roadPoints)
                .width(LineWidth.OUTOFROUTE.width)
                .color(MapColor.OUTOFROUTE.argb)
            routePolyline = map.addPolyline(polylineOptions)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateRouteState(tracker: NavigationEngine.RouteTracker, map:MapboxMap) {
        val newState = if (tracker.offRoute) NavigationEngine.RouteStatus.OFF_ROUTE else NavigationEngine.RouteStatus.ON_ROUTE
        if (routeState != newState) {
            val opacity: Float
            if (newState == NavigationEngine.RouteStatus.OFF_ROUTE) {
                opacity = OverlayOpacity.lineOpacityLow.opacity
            } else {
                opacity = OverlayOpacity.lineOpacity.opacity
            }
            map.style?.let { style ->
                style.getLayer("bg-stroke-layer")?.setProperties(PropertyFactory.lineOpacity(opacity))
                style.getLayer("trail-layer")?.setProperties(PropertyFactory.lineOpacity(opacity))
            }
        }
        // Written every time, but the layer opacity changes only when the state actually flips, so
        // repeated updates in one state do no style work.
        routeState = newState
    }

    private fun requestRouteAsync(
        currentLoc: LatLng, tracker: NavigationEngine.RouteTracker, map: MapboxMap
    ) {
       try{
        // A null next point throws here; the catch logs it.
        val dest = LatLng(tracker.nextPoint!!.latitude
        , tracker.nextPoint!!.longitude)
        fetchRoute(currentLoc, dest,map)
       } catch (e: Exception) {
           e.printStackTrace()
       }
    }

    private fun showNavTarget(lng: LatLng, bearing: Double, map:MapboxMap?) {

        map?.style?.let { style ->

            if (style.getLayer("nav-target-image") == null) {
                addTargetImage(map)
            val bitmap = BitmapUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context,R.drawable.arrive2))

            style.addImage("nav-target-image",bitmap!!)
        }

                // The layer and source are removed and added again on each call, so the target
                // always shows the newest position and bearing.
                style.removeLayer("nav-target-layer")
                style.removeSource("nav-target-source")

                var feature = Feature.fromGeometry(Point.fromLngLat(lng.longitude, lng.latitude))
                feature.addNumberProperty("bearing", bearing)

                val source = GeoJsonSource("nav-target-source", feature)
                style.addSource(source)

                val layer = SymbolLayer("nav-target-layer", "nav-target-source")

                layer.withProperties(
                    PropertyFactory.iconSize(
                        Expression.interpolate(
                            Expression.linear(),
                            Expression.zoom(),
                            Expression.stop(11.5, 0.2f),
                            Expression.stop(12, 1.0f)
                        )
                    ),
                    PropertyFactory.iconRotate(Expression.get("bearing")),
                    PropertyFactory.iconImage("nav-target-image"),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconAnchor("center"),
                    PropertyFactory.iconPitchAlignment("map"),
                    PropertyFactory.iconRotationAlignment("map")
                )

                style.addLayerAbove(layer,"empty-layer3")

        }

    }


    fun update(
        tracker: NavigationEngine.RouteTracker, map: MapboxMap, currentLoc:LatLng
    ) {

        // Markers are created on the first update and removed in clear; the flag guards the
        // lateinit markers, so clear before any update does nothing.
        if (!initialized) {
            markerDestPoint = map.addMarker(destMarkerOptions)
            markerOff = map.addMarker(offMarkerOptions)
            Log.d(logTag, "init")
            initialized = true
        }

        updateRouteState(tracker,map)

        if (tracker.offRoute) {
            val currentTime = System.currentTimeMillis()
             // Fetches when the interval has passed, or at once on the first off-route update
             // after being back on route; clearing the flag here lets the interval throttle later
             // updates.
             if (currentTime - lastRoadFetchMs > RoadTimeout.GET_ROAD_INTERVAL_MS.millis || offRoute) {
                  this.offRoute = false
                // The throttle window counts from when the request begins, so updates that come
                // while a slow fetch is still running start no other one.
                lastRoadFetchMs = currentTime
                // Fetching a road blocks on the network, so it runs off the main thread; its
                // result is posted back to the main looper.
                Thread { requestRouteAsync(currentLoc, tracker, map) }.start()
            }
        } else {
            // Arms an immediate fetch for the next time the track goes off route.
            this.offRoute = true
            routePolyline?.let { map.removePolyline(it) }
            val destPoint = tracker.segment.point
            if (destPoint != null) {
                showNavTarget(LatLng(destPoint.latitude,destPoint.longitude),tracker.segment.bearing,map)
            }
            // Parks the off marker at 0,0 to hide it while on route.
            markerOff.setPosition(LatLng(0.0, 0.0))
        }
    }

}
