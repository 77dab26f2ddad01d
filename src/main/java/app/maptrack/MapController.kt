package app.maptrack

import altitude.alarm.erol.apps.R

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.util.Log
import android.view.MotionEvent
import androidx.compose.material3.MaterialTheme
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.binding.ComposeScreenBinding
import app.binding.SearchFieldBinding
import app.geo.AnalyticsEvent
import app.layers.TypeLayers
import app.prefs.MapPreferences
import app.route.PlanMode
import app.route.RoutePlanner
import navigation.NavigationEngine
import mapviewmodel.PlanLimit
import mapviewmodel.MapViewModel
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.CompassListener
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest
import com.mapbox.mapboxsdk.location.permissions.PermissionsManager
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source
import com.mapbox.mapboxsdk.utils.BitmapUtils
import java.util.Timer
import java.util.TimerTask
import map.selection.MapSelectionView
import offlinemap.OfflineMapSaver
import org.osmdroid.util.GeoPoint

class MapController(
    private val context: Context,
    private val mapView: MapView,
    offlineMapOverlay: SearchFieldBinding,
    private val mapOverlay: ComposeScreenBinding
) : OnMapReadyCallback,
    MapboxMap.OnMapClickListener,
    OnCameraTrackingChangedListener,
    CompassListener,
    MapboxMap.OnMapLongClickListener {

    private var marker: Marker? = null
    private var compassBearing = 0f
    private var mapboxMap: MapboxMap? = null
    private lateinit var routePlanner: RoutePlanner
    private var lastLocation: Location? = null
    private var locationComponent: LocationComponent? = null
    private var mapReady = false

    // --- Trail ---

    private var trailLine: PolylineOptions? = null
    private var startMarker: MarkerOptions? = null
    private var endMarker: MarkerOptions? = null
    private var trailPoints: MutableList<LatLng> = ArrayList()

    private var mapType: MapStyleProp = ResourceHelper.primaryStyle()
    private var lastTapPoint = LatLng(0.0, 0.0)

    // --- Layers ---

    private val typeLayers = TypeLayers(context)

    // --- Markers ---

    private val friendMarkers = FriendInfo(
        IconFactory.getInstance(context).fromBitmap(MapUtils.drawableToBitmap(context, R.drawable.friend_marker))
    )

    private val logTag = "MapController"
    private var currentLatLng = LatLng(0.0, 0.0)
    private var recordedPoints: MutableList<LatLng> = ArrayList()

    private val viewModel: MapViewModel
    private val offlineMapHelper: OfflineMapSaver
    private val navigationHelper: NavigationMapHandler

    init {
        Mapbox.getInstance(context)
        addMarkerImages()
        viewModel = MapViewModel()
        offlineMapHelper = OfflineMapSaver(viewModel, context, offlineMapOverlay)
        navigationHelper = NavigationMapHandler(context)
        checkPermissions()
        registerLocationListener()
        composeListeners()
    }

    private fun addMarkerImages() {
        val style = mapboxMap?.style ?: return
        style.addImage(
            "marker-origin-image",
            BitmapUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.map_marker_start))!!
        )
        style.addImage(
            "marker-dest-image",
            BitmapUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.map_marker_dest))!!
        )
    }

    private fun composeListeners() {
        // Preference values 0 to 3 choose the starting style and the list offered in the selector.
        // Any other value keeps the primary style with the basic list. onMapReady makes the same
        // style choice, and the two must stay in step.
        val selectedId = MapPreferences.selectedMapType()
        var items: List<MapStyleProp> = ResourceHelper.basicStyles()
        when (selectedId) {
            0 -> {
                mapType = ResourceHelper.primaryStyle()
                items = ResourceHelper.basicStyles()
            }
            1 -> {
                mapType = ResourceHelper.secondaryStyle()
                items = ResourceHelper.standardStyles()
            }
            2 -> {
                mapType = ResourceHelper.secondaryStyle()
                items = ResourceHelper.extendedStyles()
            }
            3 -> {
                mapType = ResourceHelper.primaryStyle()
                items = ResourceHelper.fullStyles()
            }
        }

        Log.i(logTag, "composeListeners $selectedId")
        mapOverlay.composeView.setContent {
            MaterialTheme {
                // The second value tells whether the chosen map is locked behind the plan limit
                MapSelectionView(items, mapType) { map, locked ->
                    Log.i(logTag, "mapSelected " + map.mapStyle.name)
                    // A locked map is never applied. Only the plan-limit dialog is shown.
                    if (!locked) {
                        val event = AnalyticsEvent("mapSelected", "map_type", context)
                        event.setParam(map.mapStyle.name)
                        event.logEvent()
                        switchMapType(map)
                    } else {
                        viewModel.setAlertMessage(PlanLimit.mapPlanLimit)
                    }
                }
            }
        }
    }

    /**
     * The location component is re-attached to the outgoing style before mapType changes. The new
     * style is built only in the load callback, and applyStyle redraws everything there.
     */
    private fun switchMapType(newType: MapStyleProp) {
        val map = mapboxMap ?: return
        val style = map.style
        if (style != null) {
            locationUpdate(style, map, false)
        }
        mapType = newType
        map.setStyle(newType.mapStyle.styleUrl) { loadedStyle ->
            applyStyle(loadedStyle, map)
        }
    }

    /**
     * trailPoints is replaced before the map checks below. If the style is not loaded yet, the
     * points are kept, and applyStyle redraws them once a style arrives.
     */
    private fun addTrailLayer(points: List<LatLng>?) {
        if (points == null) return
        Log.d(logTag, "addTrailLayer ${points.size}")
        trailPoints = points.toMutableList()

        // GeoJSON points take longitude first, so the LatLng getters are passed in reverse order
        // relative to the LatLng constructor.
        val linePoints = points.map { Point.fromLngLat(it.longitude, it.latitude) }.toMutableList()
        val lineString = LineString.fromLngLats(linePoints)
        val geoJsonSource = GeoJsonSource("gradient-source", lineString, GeoJsonOptions().withLineMetrics(true))
        val pointSource = buildPointSource(linePoints)

        val map = mapboxMap ?: return
        val style = map.style ?: return

        // Any previous trail layers and sources are cleared by id before new ones are added under
        // the same ids, so redrawing never collides with an earlier trail.
        style.removeLayer("trail-layer")
        style.removeLayer("bg-stroke-layer")
        style.removeLayer("arrow-layer")
        style.removeSource("gradient-source")
        style.removeSource("point-source")

        style.addSource(geoJsonSource)
        style.addSource(pointSource)

        val gradientLayer = LineLayer("trail-layer", "gradient-source")
        gradientLayer.withProperties(
            PropertyFactory.lineCap("round"),
            PropertyFactory.lineJoin("round"),
            PropertyFactory.lineWidth(LineWidth.TRAIL.width),
            PropertyFactory.lineOpacity(OverlayOpacity.lineOpacity.opacity),
            PropertyFactory.lineGradient(
                Expression.interpolate(
                    Expression.linear(), Expression.lineProgress(),
                    Expression.stop(0.0f, Expression.color(MapColor.ORIGIN_COLOR.argb)),
                    Expression.stop(1.0f, Expression.color(MapColor.DESTINATION_COLOR.argb))
                )
            )
        )
        // Both line layers are inserted relative to "empty-layer", which is why addEmptyLayers
        // must have run on the current style first. Adding the stroke second places it beneath the
        // gradient line as a wider outline, 4 units wider.
        style.addLayerAbove(gradientLayer, "empty-layer")

        val arrowImg = BitmapUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow))!!
        style.addImage("arrow-layer-image", arrowImg)

        val strokeLayer = LineLayer("bg-stroke-layer", "gradient-source").withProperties(
            PropertyFactory.lineCap("round"),
            PropertyFactory.lineJoin("round"),
            PropertyFactory.lineWidth(LineWidth.TRAIL.width + 4),
            PropertyFactory.lineColor(MapColor.BG_COLOR.argb),
            PropertyFactory.lineOpacity(OverlayOpacity.lineOpacity.opacity)
        )
        style.addLayerAbove(strokeLayer, "empty-layer")

        // Arrow size follows zoom: 0.2 at zoom 11.5, rising to 0.85 at zoom 12. Each arrow is
        // rotated by its feature's "bearing" property and aligned to the map.
        val arrowLayer = SymbolLayer("arrow-layer", "point-source").withProperties(
            PropertyFactory.iconImage("arrow-layer-image"),
            PropertyFactory.iconSize(
                Expression.interpolate(
                    Expression.linear(), Expression.zoom(),
                    Expression.stop(11.5, 0.2f),
                    Expression.stop(12, 0.85f)
                )
            ),
            PropertyFactory.iconRotate(
                Expression.get("bearing")
            ),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconOpacity(1.0f),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconAnchor("center"),
            PropertyFactory.iconPitchAlignment("map"),
            PropertyFactory.iconRotationAlignment("map")
        )
        // Arrows are placed relative to "trail-layer", so they depend on the gradient layer having
        // been added above.
        style.addLayerAbove(arrowLayer, "trail-layer")
    }

    private fun buildActivationOptions(
        style: Style,
        locationUpdate: LocationComponentOptions
    ): LocationComponentActivationOptions {
        return LocationComponentActivationOptions.builder(context, style)
            .locationComponentOptions(locationUpdate)
            .useDefaultLocationEngine(true)
            .locationEngineRequest(
                LocationEngineRequest.Builder(LocationConfig.INTERVAL.value.toLong())
                    .setFastestInterval(LocationConfig.FASTEST_INTERVAL.value.toLong())
                    .setPriority(0)
                    .build()
            )
            .build()
    }

    // Haversine distance between the visible corners, halved
    fun getDiagonalLength(): Double {
        // Before the map is ready this returns a fixed 40000.0 m instead of measuring anything.
        val map = mapboxMap ?: return 40000.0
        val visibleBounds = map.projection.visibleRegion.latLngBounds

        val northLat = visibleBounds.getNorthEast().latitude
        val eastLng = visibleBounds.getNorthEast().longitude
        val southLat = visibleBounds.getSouthWest().latitude
        val westLng = visibleBounds.getSouthWest().longitude
        // Haversine over the NE and SW corners of the visible region, with Earth radius 6371000 m.
        // Example: corners exactly 1 degree of latitude apart on one meridian give haversine =
        // sin²(0.008727) ≈ 7.615e-5. The central angle is then ≈ 0.017453 rad, the full distance ≈
        // 111195 m, and the returned half ≈ 55597 m.
        val deltaLat = Math.toRadians(southLat - northLat)
        val deltaLng = Math.toRadians(westLng - eastLng)
        val northRad = Math.toRadians(northLat)
        val southRad = Math.toRadians(southLat)
        val halfDeltaLat = deltaLat / 2.0
        val sinLat = Math.sin(halfDeltaLat) * Math.sin(halfDeltaLat)
        val halfDeltaLng = deltaLng / 2.0
        val haversine = sinLat + Math.sin(halfDeltaLng) * Math.sin(halfDeltaLng) * Math.cos(northRad) * Math.cos(southRad)

        val halfWidth = 6371000 * (Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine)) * 2.0) / 2.0
        Log.i(logTag, "calculateAndShowDiagonalLength $halfWidth")
        return halfWidth
    }

    fun clearRoute() {
        routePlanner.clear()
    }

    private fun clearMarkers() {
        mapboxMap?.style?.removeLayer("marker-layer")
        mapboxMap?.style?.removeLayer("marker-dest-layer")
        mapboxMap?.style?.removeSource("marker-source")
        mapboxMap?.style?.removeSource("marker-dest")
    }

    private fun clearTrail() {
        trailPoints.clear()
        mapboxMap?.style?.removeLayer("trail-layer")
        mapboxMap?.style?.removeLayer("bg-stroke-layer")
        mapboxMap?.style?.removeLayer("arrow-layer")
        mapboxMap?.style?.removeSource("gradient-source")
        mapboxMap?.style?.removeSource("point-source")
    }

    /**
     * The map is requested only when the areLocationPermissionsGranted check passes. Otherwise loadMap has to request
     * it later.
     */
    private fun checkPermissions() {
        if (PermissionsManager.areLocationPermissionsGranted(context)) {
            Log.i(logTag, "checkPermissions all ok")
            mapView.getMapAsync(this@MapController)
        }
    }

    fun addRecordedPoint(lat: Double, lng: Double) {
        recordedPoints.add(LatLng(lat, lng))
        updateRecordingLine(recordedPoints)
    }

    /**
     * Clears the previous trail and markers and re-centres first, then fits the camera to the new
     * points before drawing. The elevation list is not used.
     */
    fun addTrailPolyLine(latLons: MutableList<LatLng>, elevs: List<Float>) {
        resetMap()
        Log.e(logTag, "addTrailPolyLine " + latLons.size)
        fitCameraToPoints(latLons, false)
        addTrailLayer(latLons)
        addMarkers(latLons)
    }

    private fun checkClusterClicks(point: LatLng) {
        val map = mapboxMap!!
        val screenPoint = map.projection.toScreenLocation(point)
        val layerIds = ActivityType.entries.map { "${it.id}-layer" }.toTypedArray()
        // Tapping a route point selects it by its "routeName"; a feature without that property
        // throws on the !!. A hit on "clustered-layer" zooms to the zoom at which that cluster
        // expands.
        val clickedFeatures = mapboxMap!!.queryRenderedFeatures(screenPoint, *layerIds)
        if (clickedFeatures.isNotEmpty()) {
            val feature = clickedFeatures[0]
            val clickedPoint = feature.geometry() as Point
            val routeName = feature.getStringProperty("routeName")
            viewModel.setRouteInfo(routeName!!, "")
            Log.d(
                logTag,
                "checkClusterClicks $routeName !! ${clickedPoint.latitude()} ${clickedPoint.longitude()}"
            )
        }

        val clusterFeatures = mapboxMap!!.queryRenderedFeatures(screenPoint, "clustered-layer")
        if (clusterFeatures.isNotEmpty()) {
            mapboxMap?.style?.getLayerAs<Layer>("cluster-source")
            val source = mapboxMap?.style?.getSource("cluster-source") as GeoJsonSource?
            if (source != null) {
                val clusterExpansionZoom = source.getClusterExpansionZoom(clusterFeatures[0])
                val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(point).zoom(clusterExpansionZoom.toDouble()).build()
                )
                mapboxMap?.animateCamera(cameraUpdate, MapTiming.CAMERA_ANIMATION_FAST.millis)
                Log.d(logTag, "checkClusterClicks $clusterExpansionZoom")
            }
        }
    }

    /**
     * Markers go on the first and last points of the list. An empty list throws on list[0]. A
     * single point puts both markers on the same spot.
     */
    private fun addMarkers(list: List<LatLng>) {
        addMarkerImages()

        // Both marker layers are placed against "empty-layer3", so addEmptyLayers must have run on
        // the current style.
        val origin = LatLng(list[0].latitude, list[0].longitude)
        val destination = LatLng(list[list.size - 1].latitude, list[list.size - 1].longitude)

        val markerSource = GeoJsonSource(
            "marker-source",
            Feature.fromGeometry(
                Point.fromLngLat(origin.longitude, origin.latitude)
            )
        )
        val destMarkerSource = GeoJsonSource(
            "marker-dest",
            Feature.fromGeometry(
                Point.fromLngLat(destination.longitude, destination.latitude)
            )
        )

        val style = mapboxMap?.style ?: return

        style.removeLayer("marker-layer")
        style.removeLayer("marker-dest-layer")
        style.removeSource("marker-source")
        style.removeSource("marker-dest")

        style.addSource(markerSource)
        style.addSource(destMarkerSource)

        val markerLayer = SymbolLayer("marker-layer", "marker-source")
        markerLayer.withProperties(
            PropertyFactory.iconImage("marker-origin-image"),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconOffset(arrayOf(0.0f, -4.0f)) // Align bottom
        )
        style.addLayerAbove(markerLayer, "empty-layer3")

        val markerLayerEnd = SymbolLayer("marker-dest-layer", "marker-dest")
        markerLayerEnd.withProperties(
            PropertyFactory.iconImage("marker-dest-image"),
            PropertyFactory.iconIgnorePlacement(true),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconOffset(arrayOf(0.0f, -4.0f)) // Align bottom
        )
        style.addLayerAbove(markerLayerEnd, "empty-layer3")
    }

    /**
     * A style switch discards all runtime sources and layers. This rebuilds them in order: the
     * anchors first, then the location component, the stored trail with its markers, the recording
     * line, and finally the type layers.
     */
    private fun applyStyle(style: Style, map: MapboxMap) {
        addEmptyLayers(map)
        locationUpdate(style, map, true)
        if (trailPoints.size > 0) {
            addTrailLayer(trailPoints)
            addMarkers(trailPoints)
        }
        updateRecordingLine(recordedPoints)
        typeLayers.restore(style)
    }

    // Invisible placeholder layers that other layers are inserted below
    private fun addEmptyLayers(map: MapboxMap) {
        val layer = FillLayer("empty-layer", "composite")
        layer.setProperties(PropertyFactory.visibility("none"))
        val layer2 = FillLayer("empty-layer2", "composite2")
        layer2.setProperties(PropertyFactory.visibility("none"))
        val layer3 = FillLayer("empty-layer3", "composite3")
        layer3.setProperties(PropertyFactory.visibility("none"))
        map.style?.let {
            it.addLayer(layer)
            it.addLayerAbove(layer2, "empty-layer")
            it.addLayerAbove(layer3, "empty-layer2")
        }
    }

    /**
     * When cameraLayerUpdate is true, the location puck is placed against "empty-layer3", so that
     * anchor must already exist. switchMapType passes false because the old style may lack it.
     */
    private fun locationUpdate(style: Style, map: MapboxMap, cameraLayerUpdate: Boolean) {
        locationComponent = map.locationComponent
        val builder = LocationComponentOptions.builder(context).pulseEnabled(true)
        if (cameraLayerUpdate) builder.layerBelow("empty-layer3")
        val locationUpdate = builder.build()
        val options = buildActivationOptions(style, locationUpdate)
        locationComponent!!.activateLocationComponent(options)
        locationComponent!!.setLocationComponentEnabled(true)
        locationComponent!!.setCameraMode(LocationConfig.CAMERA_MODE.value)
        locationComponent!!.setRenderMode(4)
        locationComponent!!.forceLocationUpdate(lastLocation)
        locationComponent!!.cancelZoomWhileTrackingAnimation()
        // Location start-up uses zoom 16.9 with a 10 ms animation, the same zoom onMapReady and
        // moveCamera default to.
        locationComponent!!.zoomWhileTracking(16.9, 10L)
        locationComponent!!.addOnCameraTrackingChangedListener(this)
    }

    private fun registerLocationListener() {
        viewModel.mapStyle.observeForever { offlineStyle ->
            switchMapType(mapType.copy(mapStyle = offlineStyle.mapStyle))
        }
        // Returning false leaves the touch unconsumed, so the map still handles pan and zoom. Only
        // ACTION_MOVE reports a touch and, while an offline area is being selected, passes on the
        // current zoom.
        mapView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                viewModel.onMapTouched()
                if (offlineMapHelper.isActive()) {
                    val position = mapboxMap?.cameraPosition
                    if (position != null) {
                        offlineMapHelper.setMinZoom(position.zoom)
                    }
                }
            }
            false
        }
    }

    fun updateLocation(loc: Location?, currentLoc: LatLng) {
        lastLocation = loc
        currentLatLng = currentLoc
        onCurrentLocation(currentLoc)
    }

    private fun onCurrentLocation(currentLoc: LatLng) {
    }

    private fun onMapReadyImpl(style: Style, map: MapboxMap) {
        addEmptyLayers(map)
        locationUpdate(style, map, true)
        onMapReadyImplStyle()
        registerLocationListenerAll()
        viewModel.onMapControllerReady()
    }

    private fun onMapReadyImplStyle() {
        Log.i(logTag, "onMapReadyImpl")

        mapboxMap!!.uiSettings.setDoubleTapGesturesEnabled(true)
        mapboxMap!!.uiSettings.setCompassEnabled(true)
        mapboxMap!!.addOnMapClickListener(this)
        mapboxMap!!.addOnMapLongClickListener(this)

        val lastLocation = locationComponent?.lastKnownLocation
        if (lastLocation != null) {
            onCurrentLocation(LatLng(lastLocation.latitude, lastLocation.longitude))
        }
    }

    private fun registerLocationListenerAll() {
        locationComponent?.compassEngine?.addCompassListener(this)
    }

    private fun onTypeSelectionChanged(style: Style, newSelectedTypes: List<ActivityType>) {
        if (style.isFullyLoaded) {
            typeLayers.applyTypeSelection(style, newSelectedTypes, true)
        } else {
            Log.e(logTag, "onTypeSelectionChanged style not loaded skipping")
        }
    }

    /**
     * Builds the "point-source" features read by "arrow-layer", each carrying a numeric "bearing"
     * property that the layer's rotation expression reads.
     */
    private fun buildPointSource(tracePoints: List<Point>): Source {
        val points = mutableListOf<Feature>()

        // An arrow about every 5% of the points, at least every point
        val tracePointStride = (tracePoints.size * (1 - 0.95)).toInt().coerceAtLeast(1)

        // The loop stops one short of the end, so every arrow has a following point to take its
        // bearing from. With 100 points and a stride of 5, arrows sit at indices 0, 5, ... 95,
        // which makes 20 features. The final point is added after the loop, giving 21.
        for (i in 0 until tracePoints.size - 1 step tracePointStride) {
            if (i + 1 < tracePoints.size) {
                val point = tracePoints[i]
                val next = tracePoints[(i + 1).coerceAtMost(tracePoints.size - 1)]
                val bearing = MapUtils.bearing(point, next)

                points.add(Feature.fromGeometry(point).apply {
                    addNumberProperty("bearing", bearing)
                })
            }
        }
        // The last point always gets a feature with bearing 0.0. An empty list throws here, so
        // callers must pass at least one point.
        points.add(Feature.fromGeometry(tracePoints.last()).apply {
            addNumberProperty("bearing", 0.0)
        })

        return GeoJsonSource("point-source", FeatureCollection.fromFeatures(points))
    }

    /**
     * Any earlier friend marker is cleared before a new one is added, so at most one friend marker
     * is shown. The current location must be known here, or the !! throws.
     */
    fun updateFriendLocation(newLoc: LatLng, friendDate: String): FriendInfo {
        val oldMarker = friendMarkers.marker
        if (oldMarker != null) {
            mapboxMap?.removeMarker(oldMarker)
        }
        if (!friendMarkers.init) {
            Log.e(
                logTag,
                "updateFriendLocation init " + friendMarkers.dist + " " + friendMarkers.markerOptions.position
            )
        }
        val location = locationComponent?.lastKnownLocation
        val currentLoc = if (location != null) LatLng(location.latitude, location.longitude) else null
        friendMarkers.update(newLoc, friendDate, currentLoc!!)
        friendMarkers.marker = mapboxMap?.addMarker(friendMarkers.markerOptions)
        Log.e(
            logTag,
            "updateFriendLocation " + friendMarkers.dist + " newloc " + newLoc +
                " actual " + friendMarkers.markerOptions.position +
                " actual marker" + friendMarkers.markerOptions.marker.position
        )
        return friendMarkers
    }

    fun removeFriendMarker() {
        friendMarkers.reset()
        // The marker on the map is the one addMarker returned: the options build a new one.
        friendMarkers.marker?.let { mapboxMap?.removeMarker(it) }
        friendMarkers.marker = null
    }

    /**
     * Does nothing until onMapReady has set mapReady, so points recorded earlier are only shown by
     * a later call. The source is reused if present, and the layers are created once; later calls
     * only refresh the colour from "trail_recording_color".
     */
    private fun updateRecordingLine(list: List<LatLng>) {
        if (!mapReady) return
        val lineString = LineString.fromLngLats(list.map { Point.fromLngLat(it.longitude, it.latitude) }.toMutableList())
        mapboxMap?.getStyle { style ->
            val source = style.getSource("recording-line-source") as GeoJsonSource?
            if (source == null) {
                style.addSource(GeoJsonSource("recording-line-source", lineString, GeoJsonOptions().withLineMetrics(true)))
            } else {
                source.setGeoJson(lineString)
            }
            if (style.getLayer("recording-layer") == null) {
                val color = PreferenceManager.getDefaultSharedPreferences(Mapbox.getApplicationContext())
                    .getInt("trail_recording_color", MapColor.TRAIL_RECORDING_DEFAULT.argb)
                Log.d(logTag, "color $color")
                val recordingLayer = LineLayer("recording-layer", "recording-line-source").withProperties(
                    PropertyFactory.lineColor(color),
                    PropertyFactory.lineWidth(LineWidth.RECORDING.width)
                )
                style.addLayerAbove(recordingLayer, "empty-layer3")
                style.addLayerAbove(
                    LineLayer("recording-layer-arrow", "recording-line-source").withProperties(
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round"),
                        PropertyFactory.lineWidth(LineWidth.RECORDING.width + 3),
                        PropertyFactory.lineColor(MapColor.BG_COLOR_REC.argb)
                    ),
                    "empty-layer2"
                )
            } else {
                val preferences = PreferenceManager.getDefaultSharedPreferences(Mapbox.getApplicationContext())
                val color = preferences.getInt("trail_recording_color", MapColor.TRAIL_RECORDING_DEFAULT.argb)
                Log.d(logTag, "color $color")
                Log.d(logTag, "color hex " + color.toString(16))
                val layer = style.getLayer("recording-layer")
                layer?.setProperties(
                    PropertyFactory.lineColor(
                        PreferenceManager.getDefaultSharedPreferences(Mapbox.getApplicationContext())
                            .getInt("trail_recording_color", MapColor.TRAIL_RECORDING_DEFAULT.argb)
                    )
                )
            }
            if (style.getLayer("recording-layer-arrow") == null) {
                // The recording image is registered at 120 by 120 px only while
                // "recording-layer-arrow" is absent.
                style.addImage("recording-layer-image", MapUtils.scaledBitmap(context, R.drawable.recording_point, 120, 120))
            }
        }
    }

    fun redrawTrail() {
        updateRecordingLine(recordedPoints)
    }

    /**
     * Shows the area as a polygon in the recording colour, fits the camera to its corners, then
     * switches to the style the area was saved with. Tapping any polygon invokes
     * removePolygon on it.
     */
    fun showOfflineArea(styleIndex: Int, geoPoints: List<GeoPoint>) {
        val color = PreferenceManager.getDefaultSharedPreferences(Mapbox.getApplicationContext())
            .getInt("trail_recording_color", MapColor.TRAIL_RECORDING_DEFAULT.argb)
        val options = PolygonOptions()
            .addAll(geoPoints.map { LatLng(it.latitude, it.longitude) })
            .alpha(OverlayOpacity.OFFLINE_MAP_AREA.opacity)
            .fillColor(color)
            .strokeColor(color)
        val areaRect = mapboxMap?.addPolygon(options)
        val boundsBuilder = LatLngBounds.Builder()
        for (point in areaRect!!.points) {
            boundsBuilder.include(point!!)
        }
        val bounds = boundsBuilder.build()
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
            bounds,
            35
        )
        mapboxMap?.moveCamera(cameraUpdate)

        mapboxMap?.setOnPolygonClickListener { polygon: Polygon ->
            removePolygon(polygon)
        }
        switchMapType(mapType.copy(mapStyle = OfflineRegionStyle.forRegion(styleIndex)))
    }

    private fun removePolygon(polygon: Polygon) {
        polygon.remove()
    }

    /**
     * The target zoom is clamped to 11 to 17, the same range the camera limits are set to.
     * Example: zoom 8 becomes 11, and zoom 18.5 becomes 17.
     */
    fun zoomToTrail() {
        var zoom = getZoom()
        if (zoom < 11.0) zoom = 11.0
        if (zoom > 17.0) zoom = 17.0
        mapboxMap?.setMaxZoomPreference(17.0)
        mapboxMap?.setMinZoomPreference(11.0)
        zoomToLevel(zoom)
        offlineMapHelper.enableSave(zoom, mapView, false, mapType.mapStyle)
    }

    /**
     * Returns without moving until the location component has a location, even though the target
     * is passed in. showMarker and addInfoMarker inherit this.
     */
    fun moveCamera(latLng: LatLng, tilt: Double = 0.0, zoom: Double = 16.9) {
        if (locationComponent?.lastKnownLocation == null) return

        val cameraPosition = CameraPosition.Builder()
            .target(latLng)
            .tilt(tilt)
            .zoom(zoom)
            .build()
        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MapTiming.CAMERA_ANIMATION.millis)
    }

    fun takeSnapshot() {
        mapboxMap?.snapshot { bitmap ->
            onSnapshotReady(bitmap)
        }
    }

    private fun onSnapshotReady(snapshot: Bitmap) {
        viewModel.setSnapshot(snapshot)
    }

    fun setTrailWidth(width: Int) {
        trailLine?.width(width.toFloat())
    }

    fun setRoutePlannerEnabled(on: Boolean) {
        routePlanner.setSnapToRoads(on)
    }

    fun setRouteEditMode(enabled: Boolean) {
        routePlanner.clear(enabled)
    }

    fun getZoom(): Double {
        val zoom = mapboxMap?.cameraPosition?.zoom
        return zoom ?: 0.0
    }

    fun getCameraTarget(): LatLng? {
        return mapboxMap?.cameraPosition?.target
    }

    /**
     * Fits the whole route first. After RECENTER_TIMER ms the camera moves back to the user with
     * navigation tilt at zoom 17.2. The timer thread posts to mapView so the camera is moved on
     * the view's thread.
     */
    fun fitRouteAndRecenter(geoList: List<GeoPoint>) {
        if (locationComponent?.lastKnownLocation == null) return
        val pointList = geoList.map { geoPoint ->
            LatLng(geoPoint.latitude, geoPoint.longitude)
        }.toMutableList()

        fitCameraToPoints(pointList, false)

        Timer().schedule(object : TimerTask() {
            override fun run() {
                mapView.post {
                    moveCameraWithBearing(MapTiming.NAV_TILT.millis.toDouble(), 17.2)
                    Log.i(logTag, "timer recenter")
                }
            }
        }, MapTiming.RECENTER_TIMER.millis.toLong())
    }

    /**
     * True only when a style exists, that style passes its isFullyLoaded check, and onMapReady has run.
     */
    fun isCameraTracking(): Boolean {
        val style = mapboxMap?.style
        return style != null && style.isFullyLoaded && mapReady
    }

    override fun onCameraTrackingDismissed() {
        viewModel.onTrackingDismissed()
        Log.i(logTag, "onCameraTrackingDismissed")
    }

    override fun onCameraTrackingChanged(currentMode: Int) {
        Log.i(logTag, "onCameraTrackingChanged $currentMode")
    }

    override fun onCompassAccuracyChange(compassStatus: Int) {
        viewModel.setAccuracy(compassStatus.toFloat())
    }

    override fun onMapReady(mapboxMap: MapboxMap) {
        Log.i(logTag, "onMapReady")
        this.mapboxMap = mapboxMap
        // routePlanner is created here, so clearRoute, setNavType and the other planner calls
        // throw if used before the map is ready. getNavType avoids this by checking mapReady.
        routePlanner = RoutePlanner(context, viewModel, this.mapboxMap!!)
        mapReady = true
        mapboxMap.setCameraPosition(CameraPosition.Builder().zoom(16.9).build())
        addEmptyLayers(mapboxMap)

        val selectedId = MapPreferences.selectedMapType()
        var styleUrl = ResourceHelper.primaryStyle().mapStyle.styleUrl
        when (selectedId) {
            0 -> {
                styleUrl = ResourceHelper.primaryStyle().mapStyle.styleUrl
                mapType = ResourceHelper.primaryStyle()
            }
            1 -> {
                styleUrl = ResourceHelper.secondaryStyle().mapStyle.styleUrl
                mapType = ResourceHelper.secondaryStyle()
            }
            2 -> {
                styleUrl = ResourceHelper.secondaryStyle().mapStyle.styleUrl
                mapType = ResourceHelper.secondaryStyle()
            }
            3 -> {
                styleUrl = ResourceHelper.primaryStyle().mapStyle.styleUrl
                mapType = ResourceHelper.primaryStyle()
            }
        }
        mapboxMap.setStyle(
            styleUrl
        ) { style ->
            onMapReadyImpl(style, mapboxMap)
        }
    }

    override fun onMapClick(point: LatLng): Boolean {
        viewModel.onMapClicked(point)
        lastTapPoint = point
        Log.i(
            logTag,
            "onMapClick"
        )

        // The route planner only receives taps once a location is known. Cluster checks run
        // regardless, and the tap is always reported as consumed.
        if (locationComponent?.lastKnownLocation != null) {
            mapboxMap?.let { routePlanner.onMapClicked(point, it) }
        }
        checkClusterClicks(point)
        return true
    }

    override fun onMapLongClick(point: LatLng): Boolean {
        Log.i(logTag, "onMapLongClick")
        viewModel.onMapLongClicked(point)
        return true
    }

    fun navigateToNextPoint(nextPoint: NavigationEngine.RouteTracker) {
        if (locationComponent?.lastKnownLocation != null) {
            mapboxMap?.let {
                val latitude = locationComponent!!.lastKnownLocation!!.latitude
                val longitude = locationComponent!!.lastKnownLocation!!.longitude
                navigationHelper.update(nextPoint, it, LatLng(latitude, longitude))
            }
        }
    }

    fun loadMap() {
        mapView.getMapAsync(this)
    }

    fun onSelectedTypesChanged(newSelectedTypes: List<ActivityType>) {
        if (!mapReady) return
        mapboxMap?.getStyle { style ->
            onTypeSelectionChanged(style, newSelectedTypes)
        }
    }

    fun recalculateRoute() {
        routePlanner.resetRoute()
    }

    fun undoLastPoint() {
        routePlanner.undoLastPoint()
    }

    /**
     * Centres on the current location using the last compass heading from onCompassChanged as the
     * camera bearing.
     */
    fun moveCameraWithBearing(mapTilt: Double, zoom_level: Double = 16.9) {
        if (locationComponent?.lastKnownLocation == null) return

        val cameraPosition = CameraPosition.Builder()
            .target(
                LatLng(
                    locationComponent!!.lastKnownLocation!!.latitude,
                    locationComponent!!.lastKnownLocation!!.longitude
                )
            )
            .bearing(compassBearing.toDouble())
            .zoom(zoom_level)
            .tilt(mapTilt)
            .build()
        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MapTiming.CAMERA_ANIMATION_FAST.millis)
    }

    override fun onCompassChanged(userHeading: Float) {
        viewModel.updateAzimuth(userHeading)

        compassBearing = userHeading
    }

    // -1 restores the default location puck
    fun setLocationRenderMode(mode: Int) {
        val locationUpdate: LocationComponentOptions? = if (mode == -1) {
            LocationComponentOptions.builder(context)
                .pulseEnabled(true)
                .build()
        } else {
            LocationComponentOptions.builder(context)
                .pulseEnabled(true)
                .foregroundDrawable(mode)
                .pulseColor(context.getColor(R.color.colorAccent))
                .bearingTintColor(context.getColor(R.color.colorAccent))
                .build()
        }
        if (locationUpdate != null) {
            locationComponent?.applyStyle(locationUpdate)
        }
    }

    fun setSelectedLayers(list: List<ClusterInfo>, mapRestring: Boolean) {
        mapboxMap?.style?.let {
            typeLayers.setItems(it, list, !mapRestring)
            if (mapRestring) {
                fitCameraToPoints(
                    list.map { item -> item.location }.toMutableList(),
                    false
                )
            }
        }
    }

    fun resetLocationCamera() {
        mapboxMap?.getStyle { style ->
            onMapIdle(style)
        }
    }

    private fun onMapIdle(style: Style) {
        locationComponent?.let {
            it.setCameraMode(LocationConfig.CAMERA_MODE.value)
            locationComponent!!.setRenderMode(4)
        }
    }

    /**
     * An empty list leaves the current recording untouched.
     */
    fun restoreRecording(recordingline: List<GeoPoint>) {
        if (recordingline.isEmpty()) return
        Log.i(logTag, "restoreStateFromService ${recordingline.size}")
        recordedPoints = recordingline.map { geoPoint ->
            LatLng(geoPoint.latitude, geoPoint.longitude)
        }.toMutableList()
        updateRecordingLine(recordedPoints)
    }

    fun addInfoMarker(latLng: LatLng, desc: String, curAltM: String) {
        val options = MarkerOptions()
            .position(latLng)
            .title(curAltM)
            .snippet(desc)

        mapboxMap?.addMarker(options)
        moveCamera(latLng)
    }

    /**
     * Flips trailPoints in place before redrawing, so origin and destination markers swap ends.
     */
    fun restoreStyle() {
        trailPoints.reverse()
        addTrailLayer(trailPoints)
        addMarkers(trailPoints)
    }

    fun setPlanName(planName: String) {
        offlineMapHelper.setPlanName(planName)
    }

    fun setRouteName(name: String) {
        routePlanner.saveRoute(name)
    }

    fun setCircleRadius(radius: Int) {
        routePlanner.setRadius(radius)
    }

    /**
     * Only one such marker is kept. A previous one is cleared before the new one is added.
     */
    fun showMarker(
        latLng: LatLng,
        snippet: String = "",
        title: String = "",
        zoom: Double = 14.0,
        centerCamera: Boolean = true
    ) {
        val markerIcon = IconFactory.getInstance(context)
            .fromBitmap(MapUtils.drawableToBitmap(context, R.drawable.ic_bicycle))

        // Remove existing marker if it exists
        val current = marker
        if (current == null) {
            marker = mapboxMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(markerIcon)
                    .title(title)
                    .snippet(snippet)
            )
        } else {
            mapboxMap?.removeMarker(current)
            marker = mapboxMap?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(markerIcon)
                    .title(title)
                    .snippet(snippet)
            )
        }

        // Move camera to show the new marker
        if (centerCamera) moveCamera(latLng, zoom = zoom)
    }

    fun setNavType(navType: PlanMode) {
        routePlanner.setPlanMode(navType)
    }

    fun resetMap() {
        val location = locationComponent?.lastKnownLocation
        if (location != null) {
            val latitude = location.latitude
            val longitude = locationComponent!!.lastKnownLocation!!.longitude
            moveCamera(LatLng(latitude, longitude))
        }
        clearTrail()
        clearMarkers()
        val start = startMarker
        if (start != null) {
            mapboxMap!!.removeMarker(start.marker)
        }
        val end = endMarker
        if (end != null) {
            mapboxMap!!.removeMarker(end.marker)
        }
        // Rebuilds the recording line from the single current position, so a fresh recording
        // starts where the user stands. Nothing changes when the location component has no
        // location yet.
        mapboxMap?.let { navigationHelper.clear(it) }
    }

    fun cleanMap() {
        locationComponent?.lastKnownLocation?.let {
            recordedPoints = mutableListOf(LatLng(it.latitude, it.longitude))
            updateRecordingLine(recordedPoints)
        }
        mapboxMap?.let { navigationHelper.clear(it) }
        Log.e(logTag, "cleanMap ${trailPoints.size}")
    }

    /**
     * Widens the camera zoom range again to 0 to 19 after zoomToTrail narrowed it.
     */
    fun resetCameraZoom() {
        offlineMapHelper.hideOverlay()
        mapboxMap?.setMaxZoomPreference(19.0)
        mapboxMap?.setMinZoomPreference(0.0)
    }

    fun zoomIn() {
        mapboxMap?.animateCamera(CameraUpdateFactory.zoomBy(1.0))
    }

    fun zoomOut() {
        mapboxMap?.animateCamera(CameraUpdateFactory.zoomBy(-1.0))
    }

    // --- ViewModel Mapping Wrappers ---

    fun getFriendLocation(): LatLng {
        Log.e(logTag, "getFriendLocation ${friendMarkers.markerOptions.position}")
        return friendMarkers.markerOptions.position
    }

    fun getViewModel(): MapViewModel {
        return viewModel
    }

    /**
     * PlanMode.INIT stands in until the map is ready, because routePlanner is not created before
     * then.
     */
    fun getNavType(): PlanMode {
        return if (!mapReady) PlanMode.INIT else routePlanner.getPlanMode()
    }

    fun attachOfflineMap() {
        offlineMapHelper.saveOfflineMap(mapboxMap!!)
    }

    fun zoomToLevel(zoom: Double) {
        mapboxMap?.animateCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    /**
     * An empty list leaves the camera alone. One point re-centres on it at the current zoom,
     * because bounds cannot be built from one point. With moveToLocation set, the current location
     * is added to the caller's list, and the !! throws if no location is known.
     */
    private fun fitCameraToPoints(cameraPoints: MutableList<LatLng>, moveToLocation: Boolean) {
        if (cameraPoints.isEmpty()) return
        if (cameraPoints.size == 1) {
            moveCamera(cameraPoints[0], 0.0, getZoom())
            return
        }

        if (moveToLocation) {
            val loc = locationComponent?.lastKnownLocation
            val currentLoc = if (loc != null) LatLng(loc.latitude, loc.longitude) else null
            cameraPoints.add(currentLoc!!)
        }

        val boundsBuilder = LatLngBounds.Builder()
        for (latLng in cameraPoints) {
            boundsBuilder.include(latLng)
        }
        val bounds = boundsBuilder.build()

        // Bounds are fitted with 50 px padding. showOfflineArea uses 35.
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
            bounds,
            50
        )
        mapboxMap?.moveCamera(cameraUpdate)
    }
}
