package app.route

import altitude.alarm.erol.apps.R

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import androidx.preference.PreferenceManager
import app.elevation.ElevationApi
import app.elevation.ElevationData
import app.geo.TrailUtils
import mapviewmodel.MapViewModel
import app.maptrack.IconUtils
import app.maptrack.LineWidth
import app.maptrack.MapColor
import app.maptrack.OverlayOpacity
import app.planning.RouteModel
import app.trip.TripRepository
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.osmdroid.bonuspack.routing.OSRMRoadManager
import org.osmdroid.bonuspack.routing.Road
import org.osmdroid.util.GeoPoint
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

class RoutePlanner(
    private val context: Context,
    private val mapViewModel: MapViewModel,
    private val mapLibreMap: MapboxMap,

    ) {
    private var navigationCount: Int = 0

    // region Draw planning polyline line
    private var previewLine: PolylineOptions? = null
    private var plannedLine: PolylineOptions? = null

    private val disposables = CompositeDisposable()
    private val navigationExecutor = Executors.newSingleThreadExecutor()
    private var routedLengthTotal: Float = 0f
    private var radius = 0


    // endregion

    //---------------------------------- Planning section
    private var elevations: MutableList<Float> = mutableListOf()

    private var distanceFormatter: TrailUtils.UnitFormatter = TrailUtils.UnitFormatter(context)
    private val tag: String = "RoutePlanner"

    private var routePath = "routed-foot/route/v1/driving/"

    private var navStartMarker = MarkerOptions().position(LatLng(0.0, 0.0))
    private var navEndMarker = MarkerOptions().position(LatLng(0.0, 0.0))

    private var markers = mutableListOf<MarkerOptions>()
    // The markers on the map: MarkerOptions.getMarker builds a new Marker, so they are removed through these.
    private val shownMarkers = mutableListOf<Marker>()


    private var routePoints = mutableListOf<LatLng>()

    private var planMode: PlanMode =
        PlanMode.INIT
    private var snapToRoads: Boolean = true

    // Variables to store marker references
    private var startMarker: MarkerOptions
    private var endMarker: MarkerOptions

    init {

        val iconStart = IconFactory.getInstance(context).fromBitmap(
            IconUtils.createIcon(
                context,
                R.drawable.ic_baseline_play_arrow_24
            )
        )
        val iconEnd = IconFactory.getInstance(context).fromBitmap(
            IconUtils.createIcon(
                context,
                R.drawable.ic_baseline_stop_24
            )
        )
        startMarker = MarkerOptions()
            .title(context.getString(R.string.start_point))
            .snippet("")
            .position(LatLng(0.0, 0.0))
            .icon(iconStart)

        endMarker = MarkerOptions()
            .title(context.getString(R.string.end_point))
            .position(LatLng(0.0, 0.0))
            .snippet("")
            .icon(iconEnd)

    }

    private var routeModel: RouteModel = RouteModel(mapViewModel)

    // When repaint is set, an end marker is added for the last point
    private fun repaintPlan(repaint: Boolean = true) {
        // Do not paint first points, should be at least 2

        if (routeModel.points().size == 0) return

        // The old planned line and its markers are removed before redrawing, so each repaint
        // leaves one line and no stacked marker copies.
        plannedLine?.let { line ->
            line.points?.clear()

        }
        plannedLine?.let { l ->
            mapLibreMap.removePolyline(l.polyline)
        }
        plannedLine = null;
        shownMarkers.forEach { mapLibreMap.removeMarker(it) }
        shownMarkers.clear()

        // With a single point the start marker is the only one; an end marker is added only when
        // repaint is true and there are two or more points.
        if (routeModel.points().size == 1) {
            val mstart = MarkerOptions().title("#" + routeModel.points().size)
                .position(routeModel.points()[0])
                .icon(
                    IconFactory.getInstance(context).fromBitmap(
                        IconUtils.createIcon(
                            context,
                            R.drawable.placemarkbubblestart
                        )
                    )
                )
            navStartMarker = mstart
            markers.clear()
            markers.add(mstart)
        } else if (repaint) {
            // The title number is based on the marker count, not the point count; a routed leg
            // adds many points but only one marker.
            val mEnd = MarkerOptions().title("#" + (markers.size + 1))
                .position(routeModel.points()[routeModel.points().size - 1])
                .snippet(
                    distanceFormatter.formatDistance(
                        calculateDistance(routeModel.points()).toFloat(),
                        "",
                        true
                    )
                )
                .icon(
                    IconFactory.getInstance(context).fromBitmap(
                        IconUtils.createIcon(
                            context,
                            R.drawable.placemarkbubbleend
                        )
                    )
                )
            navEndMarker = mEnd
            markers.add(mEnd)
        }

        // Every marker is rebuilt so that only the first shows the start icon and the last the end
        // icon; markers that used to be end markers turn neutral.
        for (i in markers.indices) {
            val markerOld = markers[i]

            val icon: Icon
            if (i == 0) {
                Log.i(tag, "repaintPlan: start")
                icon = IconFactory.getInstance(context).fromBitmap(
                    IconUtils.createIcon(
                        context,
                        R.drawable.placemarkbubblestart
                    )
                )
            } else if (i == markers.size - 1) {
                Log.i(tag, "repaintPlan: end")
                icon = IconFactory.getInstance(context).fromBitmap(
                    IconUtils.createIcon(
                        context,
                        R.drawable.placemarkbubbleend
                    )
                )
            } else {
                Log.i(tag, "repaintPlan: neutral")
                icon = IconFactory.getInstance(context).fromBitmap(
                    IconUtils.createIcon(
                        context,
                        R.drawable.placemarkbubblemed
                    )
                )
            }
                val markerView = MarkerOptions().title(markerOld.title)
                    .snippet(markerOld.snippet)
                    .position(markerOld.position)
                    .icon(icon)
                markers[i] = markerView
            // Each rebuilt marker is added to the map again; the earlier copies were removed
            // above.
            shownMarkers.add(mapLibreMap.addMarker(markers[i]))

        }

        val color = PreferenceManager.getDefaultSharedPreferences(
            Mapbox.getApplicationContext()
        )
            .getInt("trail_color", MapColor.TRAIL_COLOR.argb)

        // The line is built from every route point and drawn in the saved trail colour, or the
        // default when none is saved.
        val options: PolylineOptions = PolylineOptions()
            .width(LineWidth.PLANNING.width)
            .alpha(OverlayOpacity.PLANNING.opacity)
            .addAll(routeModel.points())
            .color(color)


        plannedLine = options
        plannedLine?.let { mapLibreMap.addPolyline(it) }


    }

    private fun fetchElevations(routePoints: List<LatLng>) {

        val gettingElevationsPoint: MutableList<ElevationData.Point> = routePoints.map { geoPoint ->
            ElevationData.Point(
                geoPoint.latitude.toFloat(), geoPoint.longitude.toFloat()
            )
        }.toMutableList()

        val disposable = ElevationApi.instance()
            .fetch(gettingElevationsPoint, "YOUR_ELEVATION_API_KEY")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: List<ElevationData.Result> ->
                elevations = response.map { result -> result.elevation }.toMutableList()

                // Use a Handler to post the trail update to the main thread
                Handler(Looper.getMainLooper()).post {
                    try {
                        mapViewModel.setTrail(routePoints, elevations)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }, { throwable: Throwable ->
                Log.e(tag, "fetchElevations: ${throwable.message}")
                throwable.printStackTrace()
            })
        disposables.add(disposable)
    }

    //region Navigation section

    private fun fetchNavigation(finalDestinationPoint: LatLng) {
        try {
            // Counts every routing request, including the first tap that only adds a point.
            navigationCount = navigationCount + 1
            if (routeModel.points().size > 0) {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(20L)

                // A routed leg starts at the last planned point, so the first tap with no points
                // is simply added as the start point.
                val startDestinationPoint =
                    routeModel.points()[routeModel.points().size - 1]
                val pts = fetchRoute(startDestinationPoint, finalDestinationPoint)

                if (pts.isNotEmpty()) {
                    // fetchNavigation runs on a worker thread; changes to the route model and to
                    // map annotations are posted back to the main looper, and the next leg waits
                    // until they are made, so it starts where this one ends.
                    val applied = FutureTask { applyNavigationRoute(pts) }
                    Handler(Looper.getMainLooper()).post(applied)
                    applied.get()


                }
            } else {
                val added = FutureTask { addDestinationPoint(finalDestinationPoint) }
                Handler(Looper.getMainLooper()).post(added)
                added.get()

            }
        } catch (ex: Exception) {
            Log.i(tag, "fetchNavigation err $ex")
        }

    }

    private fun applyNavigationRoute(pts: MutableList<LatLng>) {
        try {
            routeModel.replace(pts)
            if (routeModel.points().size > 1) {
                updateRouteInfo(
                    distanceMeters = calculateDistance(routeModel.points()).toFloat(),
                    routePoints = routeModel.points()
                )

            }
            repaintPlan()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun addDestinationPoint(finalDestinationPoint: LatLng) {
        try {
            routeModel.add(finalDestinationPoint)
            repaintPlan()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun calculateDistance(routePoints: List<LatLng>): Double {
        var distance = 0.0
        // Sums the leg lengths between neighbouring points. Zero or one point gives 0.0, since the
        // range is empty.
        for (i in 0 until routePoints.size - 1) {
            distance += routePoints[i].distanceTo(routePoints[i + 1])
        }
        return distance
    }

    private fun fetchRoute(start: LatLng, end: LatLng): MutableList<LatLng> {
        val roadManager = OSRMRoadManager(
            context,
            "altitude.alarm.example.apps"
        )
        roadManager.setService(context.getString(R.string.osrm_base_url))
        roadManager.setMean(routePath)
        val waypoints = ArrayList<GeoPoint>()

        waypoints.add(GeoPoint(start.latitude, start.longitude))
        waypoints.add(GeoPoint(end.latitude, end.longitude))

        val road = roadManager.getRoad(waypoints)
        // A failed request gives the straight line through the waypoints; no road leg is added then.
        if (road.mStatus != Road.STATUS_OK) return mutableListOf()

        // road.mLength is scaled by 1000 before it is added, and the total keeps growing across fetches
        // until clear() sets it back to zero.
        routedLengthTotal =
            (routedLengthTotal + (road.mLength * 1000)).toFloat()
        // distinct() drops repeated points from the routed shape before they reach the route
        // model.
        return road.mRouteHigh.distinct().map { LatLng(it.latitude, it.longitude) }.toMutableList()
    }

    private fun fetchNavigationInBackground(newPoint: LatLng) {
        // One tap at a time, in the order of the taps: each leg starts from the one before.
        navigationExecutor.execute {
            try {
                fetchNavigation(newPoint)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun addPoint(newPoint: LatLng) {
        routeModel.add(newPoint)
        repaintPlan()
        if (routeModel.points().size > 1) {
            updateRouteInfo(
                distanceMeters = calculateDistance(routeModel.points()).toFloat(),
                routePoints = routeModel.points()
            )
        }
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(20L)
    }

    private fun updateRouteInfo(distanceMeters: Float, routePoints: List<LatLng>) {
        mapViewModel.updateUndo(distanceMeters, routePoints)
        if (snapToRoads) {
            fetchElevations(routePoints)
        }
    }

    private fun removeDuplicatePoints(
        geoPoints: MutableList<LatLng>,
        elevValues: MutableList<Float>,
    ) {
        if (geoPoints.toSet().size == geoPoints.size) {
            Log.i(tag, "removeDuplicateGeoPointsAndElevValues: No duplicates found")
            return
        }

        // Ensure the input lists are of the same size
        if (geoPoints.size != elevValues.size) {
            Log.e(tag, "GeoPoints and elevValues lists must be of the same size")
            return
        }
        Log.i(tag, "removeDuplicateGeoPointsAndElevValues")

        // Create a set to track seen GeoPoints
        val seen = mutableSetOf<LatLng>()

        // Create a list to hold indices of duplicates
        val indicesToRemove = mutableListOf<Int>()

        // Identify indices of duplicate GeoPoints
        for ((index, geoPoint) in geoPoints.withIndex()) {
            // Set.add returns false for a point already seen, so only the second and later copies
            // of a point are marked; the first stays.
            if (!seen.add(geoPoint)) {
                indicesToRemove.add(index)
            }
        }

        // Remove elements from the lists in reverse order
        indicesToRemove.sortedDescending().forEach { index ->
            geoPoints.removeAt(index)
            elevValues.removeAt(index)
        }
    }

    fun saveRoute(planName: String) {
        // Save if have point
        var name = planName
        // An empty name falls back to a default label with today's date.
        if (name == "") {
            name =
                context.getString(R.string.planned_trip) + " " + TrailUtils.formatCurrentDate("dd_MM_yyyy")
        }

        // Duplicates are taken out of the points and elevations together, so that both lists stay
        // index-aligned before the track is saved.
        removeDuplicatePoints(routeModel.points(), elevations)
        when (planMode) {
            PlanMode.NAV_BIKE,
            PlanMode.NAV_FOOT,
            PlanMode.NAV_CAR,
            PlanMode.STRAIGHT
                -> {
                // A track needs at least two points; otherwise nothing is saved, but the plan is
                // still cleared below.
                if (routeModel.points().size > 1) {


                    // Metres to kilometres; the time estimate and the saved distance are both in km.
                    val distance = calculateDistance(routeModel.points()) / 1000

                    // Estimated time in seconds at a fixed 5 km/h, with distance in km. Example:
                    // 10 km gives 10 / 5 * 3600 = 7200 s, i.e. two hours.
                    val timeSec: Double = (distance / 5) * 60 * 60
                    val timeHms = TrailUtils.formatDuration(timeSec)

                    val path = routeModel.points()
                        .map { GeoPoint(it.latitude, it.longitude) }
                        .toMutableList()

                    TripRepository.saveTrack(
                        path,
                        elevations,
                        name,
                        context,
                        distance.toFloat(),
                        timeHms,
                        timeSec.toInt()
                    )


                }
            }

            else -> {} // Do nothing
        }
        // Clearing runs after every save, even when nothing was written, and keeps the plan mode
        // because isReset is false.
        clear()


    }

    fun setRadius(r: Int) {
        radius = r
    }

    /**
     * The route model and the marker list are each rolled back by one entry; a routed leg that
     * added many points still has only one marker.
     */
    fun undoLastPoint() {
        routeModel.undo()
        if (markers.size > 0) {
            val index = markers.size - 1
            val markerOld = markers[index]

            mapLibreMap.removeMarker(markerOld.marker)
            markers.removeAt(index)
        }
        // With repaint set to false no new end marker is added, so the marker count stays one
        // lower after an undo.
        repaintPlan(false);
        if (routeModel.points().size > 1) {
            updateRouteInfo(
                distanceMeters = calculateDistance(routeModel.points()).toFloat(),
                routePoints = routeModel.points()
            )
        }
    }

    fun setSnapToRoads(value: Boolean) {
        snapToRoads = value
        val points = routeModel.points()
        // Turning snapping on refetches elevations for the current points at once; turning it off
        // only changes the flag.
        if (value) {
            fetchElevations(points)
        }

    }

    fun setPlanMode(planMode: PlanMode) {
        this.planMode = planMode
        // Only the navigation modes change the routing path; STRAIGHT and CIRCLE keep the previous
        // one, which those modes do not use.
        when (planMode) {
            PlanMode.NAV_BIKE
                -> routePath = "routed-bike/route/v1/driving/"

            PlanMode.NAV_FOOT
                -> routePath = "routed-foot/route/v1/driving/"

            PlanMode.NAV_CAR
                -> routePath = "routed-car/route/v1/driving/"

            else -> {} // Do nothing
        }
        Log.i(tag, "updatePlanNavType $planMode")
    }


    /**
     * Also sets snapToRoads back to true; the plan mode goes back to INIT only when isReset is
     * true.
     */
    fun clear(isReset: Boolean = false) {
        previewLine?.let { line ->
            line.polyline?.let { mapLibreMap.removePolyline(it) }
        }

        startMarker.marker?.let { mapLibreMap.removeMarker(it) }
        endMarker.marker?.let { mapLibreMap.removeMarker(it) }


        // Remove the planned line
        plannedLine?.points?.clear()
        plannedLine?.let { mapLibreMap.removePolyline(it.polyline) }
        plannedLine = null
        navStartMarker.marker?.let { mapLibreMap.removeMarker(it) }
        navEndMarker.marker?.let { mapLibreMap.removeMarker(it) }
        markers.forEach { marker -> mapLibreMap.removeMarker(marker.marker) }
        shownMarkers.forEach { mapLibreMap.removeMarker(it) }
        shownMarkers.clear()


        // Clear Stored References
        markers.clear()
        routePoints.clear()
        elevations = mutableListOf()

        // Reset Variables
        routedLengthTotal = 0.0f
        navigationCount = 0
        routeModel.clear()
        if (isReset) {
            planMode = PlanMode.INIT
        }
        // Reset UI State
        snapToRoads = true
        clearRouteInfo()
    }

    /** The panel's length, time and profile go with the plan that is gone. */
    private fun clearRouteInfo() {
        mapViewModel.updateUndo(0f, routeModel.points())
        mapViewModel.setTrail(routeModel.points(), emptyList())
    }

    fun drawCircle(radius: Int, latLng: LatLng, mapLibreMap: MapboxMap?) {

        this@RoutePlanner.radius = radius

        val geoPoints = ArrayList<GeoPoint>()
        var i = 0f
        // One point per whole degree, so the circle is a polygon with 360 corners, each radius
        // metres from the centre.
        while (i < 360) {
            val gp = GeoPoint(latLng.latitude, latLng.longitude)
            val newGeoPoint = gp.destinationPoint(radius.toDouble(), i.toDouble())
            geoPoints.add(newGeoPoint)
            i++
        }
        val color = PreferenceManager.getDefaultSharedPreferences(
            Mapbox.getApplicationContext()
        )
            .getInt("trail_recording_color", MapColor.TRAIL_RECORDING_DEFAULT.argb)
        val options: PolygonOptions = PolygonOptions()
            .addAll(geoPoints.map { LatLng(it.latitude, it.longitude) })
            .alpha(OverlayOpacity.CIRCLE.opacity)
            .fillColor(color)

        // Add the circle polygon to the map
        checkNotNull(mapLibreMap?.addPolygon(options))

        // Tapping the circle polygon removes it from the map.
        mapLibreMap.setOnPolygonClickListener { polygon: Polygon -> this.removePolygon(polygon) }

        return
    }

    private fun removePolygon(polygon: Polygon) {
        polygon.remove()
    }

    fun getPlanMode(): PlanMode {
        return planMode
    }

    fun onMapClicked(dest: LatLng, mapLibreMap: MapboxMap) {
        when (planMode) {
            PlanMode.NAV_BIKE,
            PlanMode.NAV_FOOT,
            PlanMode.NAV_CAR,
                -> {
                fetchNavigationInBackground(dest)
            }

            PlanMode.STRAIGHT -> {
                addPoint(newPoint = dest)
            }

            PlanMode.CIRCLE -> {
                drawCircle(radius, dest, mapLibreMap)
            }

            else -> {} // Do nothing

        }
    }

    /**
     * Repaints after the reset and updates distance and elevations only when at least two points
     * remain; otherwise the old figures are cleared.
     */
    fun resetRoute() {
        // Remove Previous
        routeModel.reset()
        repaintPlan()
        if (routeModel.points().size > 1) {
            updateRouteInfo(
                distanceMeters = calculateDistance(routeModel.points()).toFloat(),
                routePoints = routeModel.points()
            )
        } else {
            clearRouteInfo()
        }
    }

}
