package app.map

import altitude.alarm.erol.apps.R

import android.content.Context
import app.geo.TrailUtils
import androidx.core.content.ContextCompat
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.atmosphere.generated.atmosphere
import com.mapbox.maps.extension.style.image.image
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.skyLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.SkyType
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.generated.rasterDemSource
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.extension.style.terrain.generated.terrain
import trip.GeocacheLog
import org.osmdroid.util.GeoPoint

/**
 * Controller class for displaying a route on a Mapbox map.
 *
 * @param mapboxView The Mapbox MapView instance.
 * @param con The context used to load the marker drawables.
 */
class RouteMapController(
    mapboxView: MapView,
    val con: Context
) {
    /**
     * Assigned at the start of both show methods, so reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapboxMap: MapboxMap
    private var mapView: MapView = mapboxView

    companion object {
        private const val LINE_WIDTH = 8
    }

    /**
     * Displays the start point and track on the map.
     *
     * @param startLoc The starting geolocation point.
     * @param list The list of geolocation points forming the track.
     */
    fun showStartAndTrack(startLoc: GeoPoint, list: List<GeoPoint>) {

        // Get the map instance and set the camera
        mapboxMap = mapView.mapboxMap // Get the map from the MapView
        val cameraOptions = CameraOptions.Builder()
            .pitch(69.0) // Set the pitch for a 3D view
            .center(
                Point.fromLngLat(
                    startLoc.longitude,
                    startLoc.latitude
                )
            ) // Center the map on the point with the coordinates
            .bearing(-17.6) // Set the bearing of the camera
            .zoom(15.0) // Set the zoom level
            .build() // Build the camera options

        // The camera is applied before the style loads. loadStyle replaces the whole style, so
        // each call rebuilds every source, image and layer from scratch. That is why both methods
        // can reuse the ids "start", "line" and "linelayer" without clashing.
        mapboxMap.setCamera(cameraOptions) // Apply the camera options to the map


        // Load the map style with the desired styles
        mapboxMap.loadStyle(
            style("mapbox://styles/mapbox/satellite-streets-v12") {

                // This id must match the one passed to terrain() below, or the terrain has no
                // elevation data to draw from.
                val demSource = rasterDemSource("TERRAIN_SOURCE") {
                    // URL to the Mapbox terrain dataset
                    url("mapbox://mapbox.mapbox-terrain-dem-v1")
                    // Tile size of the digital elevation model
                    tileSize(514L)
                }
                addSource(demSource) // Add the terrain source to the map

                // Set the terrain to use the added source with defined exaggeration
                setTerrain(
                    terrain("TERRAIN_SOURCE") {
                        // Exaggerate the terrain by 1.7 times
                        exaggeration(1.7)
                    }
                )

                addLayer(
                    skyLayer("sky") {
                        // Set the sky type to atmosphere
                        skyType(SkyType.ATMOSPHERE)
                        // Set the position of the sun in the sky
                        skyAtmosphereSun(
                            // Azimuth and polar angle of the sun
                            listOf(-50.0, 90.2)
                        )
                    }
                )

                // Continue defining the style by adding an image for the start marker
                addImage(
                    image("start") {
                        // Images and sources have separate id spaces, so the image "start" and the
                        // source "start" can share a name. The symbol layer refers to both.
                        bitmap(
                            // Convert the drawable to a bitmap for the start marker
                            TrailUtils.drawableToBitmap(
                                ContextCompat.getDrawable(
                                    con,
                                    R.drawable.start_flag
                                )
                            )
                        )
                    }
                )

                // Add a GeoJSON source for the start point
                addSource(
                    geoJsonSource("start") {
                        // Create a point at the start coordinates
                        val startPoint =
                            Point.fromLngLat(
                                startLoc.longitude,
                                startLoc.latitude
                            )
                        geometry(startPoint)
                    }
                )



                // Add a symbol layer for the start marker
                addLayer(
                    symbolLayer("start", "start") {
                        // Set the icon for the symbol
                        iconImage("start")
                        // Anchor the icon to the center
                        iconAnchor(IconAnchor.CENTER)
                    }
                )

                // Create a GeoJSON source for the track route
                val trackPoints = list.map { point -> Point.fromLngLat(point.longitude, point.latitude) }
                // A GeoJSON LineString needs at least two positions, so a list of fewer than two
                // points cannot form a drawable track.
                val lineString = Feature.fromGeometry(LineString.fromLngLats(trackPoints))
                addSource(
                    geoJsonSource("line") {
                        // Add the track route to the GeoJSON source
                        feature(lineString)
                    }
                )

                // Add a line layer for the track
                addLayer(
                    lineLayer("linelayer", "line", {
                        // Set the line cap and join to round
                        lineCap(LineCap.ROUND)
                        // Round joins and caps keep sharp turns and the two ends of a dense GPS
                        // track from showing jagged corners.
                        lineJoin(LineJoin.ROUND)
                        // Set the line opacity and width
                        lineOpacity(0.7)
                        // lineWidth takes a Double, so the Int constant is widened here (8 becomes
                        // 8.0).
                        lineWidth(LINE_WIDTH.toDouble())
                        // Set the line color
                        lineColor("#2ff786")
                    })
                )

                // An empty block applies the atmosphere with the library's default settings.
                setAtmosphere(atmosphere { })

            })
    }

    /**
     * Displays the route on the map, including start and end points.
     *
     * @param route The GeocacheLog object containing route information.
     */
    fun showRoute(route: GeocacheLog) {
        // Get the map instance and set the camera
        mapboxMap = mapView.mapboxMap // Get the map from the MapView
        // This view uses a lower pitch and zoom than showStartAndTrack, 65 against 69 and 14
        // against 15, so more of the route fits on screen.
        val cameraOptions = CameraOptions.Builder()
            .pitch(65.0) // Set the pitch for a 3D view
            .center(
                Point.fromLngLat(
                    route.firstPoint.longitude,
                    route.firstPoint.latitude
                )
            ) // Center the map on the start point of the route
            .bearing(-17.6) // Set the bearing of the camera
            .zoom(14.0) // Set the zoom level
            .build() // Build the camera options

        mapboxMap.setCamera(cameraOptions) // Apply the camera options to the map

        // Load the map style with the desired styles
        mapboxMap.loadStyle(
            style("mapbox://styles/mapbox/satellite-streets-v12") {

                // Create a GeoJSON source for the route
                val routePoints =
                    route.points.map { point -> Point.fromLngLat(point.longitude, point.latitude) }
                // Everything that follows references this source by the id "line", so the id must
                // stay in step with lineLayer's source argument.
                val lineString = Feature.fromGeometry(LineString.fromLngLats(routePoints))
                addSource(
                    geoJsonSource("line") {
                        // Add the route to the GeoJSON source
                        feature(lineString)
                    }
                )

                // The image id "end" must match iconImage("end") in the end symbol layer.
                // Otherwise that layer draws no icon.
                addImage(
                    image("end") {
                        bitmap(
                            // Convert the drawable to a bitmap for the end marker
                            TrailUtils.drawableToBitmap(
                                ContextCompat.getDrawable(
                                    con,
                                    R.drawable.end_flag
                                )
                            )
                        )
                    }
                )

                addImage(
                    image("start") {
                        bitmap(
                            // Convert the drawable to a bitmap for the start marker
                            TrailUtils.drawableToBitmap(
                                ContextCompat.getDrawable(
                                    con,
                                    R.drawable.begin_flag
                                )
                            )
                        )
                    }
                )

                // Add a GeoJSON source for the start point
                addSource(
                    geoJsonSource("start") {
                        // Create a point at the start coordinates
                        val startPoint =
                            Point.fromLngLat(
                                route.firstPoint.longitude,
                                route.firstPoint.latitude
                            )
                        geometry(startPoint)
                    }
                )

                // Add a GeoJSON source for the end point, taken from the last track point
                addSource(
                    geoJsonSource("end") {
                        // Create a point at the end coordinates
                        val endPoint =
                            Point.fromLngLat(
                                route.points.last().longitude,
                                route.points.last().latitude
                            )
                        geometry(endPoint)
                    }
                )

                // Add a symbol layer for the end marker
                addLayer(
                    symbolLayer("end", "end") {
                        // Set the icon for the symbol
                        iconImage("end")
                        // Anchor the icon to the center
                        iconAnchor(IconAnchor.CENTER)
                    }
                )

                // The end marker is anchored at CENTER, but this one uses BOTTOM, so the flag's
                // lower edge sits on the start coordinate.
                addLayer(
                    symbolLayer("start", "start") {
                        // Set the icon for the symbol
                        iconImage("start")
                        // Anchor the icon to the bottom center
                        iconAnchor(IconAnchor.BOTTOM)
                    }
                )

                // Add a line layer for the route
                addLayer(
                    lineLayer("linelayer", "line", {
                        // Set the line cap and join to round
                        lineCap(LineCap.ROUND)
                        lineJoin(LineJoin.ROUND)
                        // Set the line opacity and width
                        lineOpacity(0.7)
                        lineWidth(LINE_WIDTH.toDouble())
                        // Set the line color
                        lineColor("#2ff786")
                    })
                )

                // The terrain and sky are added last in this method. They do not depend on the
                // route sources, so their position relative to the other additions does not change
                // what they reference.
                val demSource = rasterDemSource("TERRAIN_SOURCE") {
                    // URL to the Mapbox terrain dataset
                    url("mapbox://mapbox.mapbox-terrain-dem-v1")
                    // Tile size of the digital elevation model
                    tileSize(514L)
                }
                addSource(demSource) // Add the terrain source to the map

                // Set the terrain to use the added source with defined exaggeration
                setTerrain(
                    terrain("TERRAIN_SOURCE") {
                        // Exaggerate the terrain by 1.7 times
                        exaggeration(1.7)
                    }
                )

                // The sun position is given as azimuth and polar angle in degrees, the same values
                // showStartAndTrack uses, so both views are lit the same way.
                addLayer(
                    skyLayer("sky") {
                        // Set the sky type to atmosphere
                        skyType(SkyType.ATMOSPHERE)
                        // Set the position of the sun in the sky
                        skyAtmosphereSun(
                            // Azimuth and polar angle of the sun
                            listOf(-50.0, 90.2)
                        )
                    }
                )

                setAtmosphere(atmosphere { })

            })
    }
}
