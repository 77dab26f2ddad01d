package app.maptrack

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import altitude.alarm.erol.apps.activity_main
import app.config.FirebaseConfigManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.geojson.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Each test starts activity_main with location permission granted and a simulated GPS fix at
 * 46.5586, 7.8353, which the later distance and camera checks rely on.
 */
@RunWith(RobolectricTestRunner::class)
class MainMapTest {
    private lateinit var activity: activity_main
    private lateinit var map: MapboxMap

    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        time = System.currentTimeMillis()
    }

    private fun locationManager() =
        RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and the first fix are set before launch, so the activity finds both when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager()).simulateLocation(fix(46.5586, 7.8353))
        launch()
    }

    private fun launch() {
        activity = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        // Runs the tasks posted to the main looper during setup before the map is read.
        ShadowLooper.idleMainLooper()
        activity.binding.mapView.getMapAsync { map = it }
    }

    @After
    fun defaultMapType() {
        // The config object is shared across tests. Putting mapSet back to 0 keeps later tests on
        // the default style, which mapFollowsTheLocation… expects to be OPENSTREET.
        FirebaseConfigManager.config.mapSet = 0
    }

    @Test
    fun mapTypeChoiceOneStartsOnTheDetailedStyle() {
        // This is set before launching a second activity, because the one from start() was created
        // with the old value.
        FirebaseConfigManager.config.mapSet = 1
        launch()
        assertEquals(MapStyle.DETAILED.styleUrl, map.style!!.uri)
    }

    @Test
    fun mapFollowsTheLocationAndItsButtonsMoveTheCamera() {
        assertEquals(MapStyle.OPENSTREET.styleUrl, map.style!!.uri)
        assertEquals(46.5586, map.locationComponent.lastKnownLocation!!.latitude, 1e-9)
        // A new fix must move the camera, since the map follows the location.
        shadowOf(locationManager()).simulateLocation(fix(46.6, 7.9))
        ShadowLooper.idleMainLooper()
        assertEquals(46.6, map.cameraPosition.target!!.latitude, 1e-9)

        val zoom = map.cameraPosition.zoom
        activity.binding.fabAdd.performClick()
        assertEquals(zoom + 1, map.cameraPosition.zoom, 1e-9)
        // fabRefresh must return to the zoom from before fabAdd, not zoom out by a further step.
        activity.binding.fabRefresh.performClick()
        assertEquals(zoom, map.cameraPosition.zoom, 1e-9)

        // The camera is moved away first, so only fabLocate can bring it back to the last fix.
        map.cameraPosition = CameraPosition.Builder().target(LatLng(0.0, 0.0)).build()
        activity.binding.fabLocate.performClick()
        assertEquals(46.6, map.cameraPosition.target!!.latitude, 1e-9)
    }

    /** Taps the n-th style of the picker's first row, three to a row and spaced evenly. */
    private fun tapStyle(n: Int) {
        val picker = activity.binding.headerBinding.composeView
        val density = activity.resources.displayMetrics.density
        val item = 74 * density
        // This assumes 8dp padding on each side, 74dp items and four equal gaps. With density 1
        // and width 360: gap = (360 - 16 - 222) / 4 = 30.5, so n = 1 gives x = 8 + 61 + 111 = 180,
        // the middle of the row.
        val gap = (picker.width - 16 * density - 3 * item) / 4
        val x = 8 * density + gap * (n + 1) + item * (n + 0.5f)
        val y = 45 * density
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart make a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun freeStyleSwitchesTheMapAndPremiumStyleShowsThePlanLimitWhileUnpaid() {
        activity.binding.mapButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.binding.headerBinding.composeView.visibility)

        tapStyle(1)
        assertEquals(MapStyle.ESSENTIAL.styleUrl, map.style!!.uri)
        val event = FirebaseAnalytics.getInstance(activity).loggedEvents.last()
        assertEquals("mapSelected", event.name)
        assertEquals("ESSENTIAL", event.params.getString("map_type"))

        // Style 2 is premium. While unpaid, the map keeps ESSENTIAL and a dialog opens instead.
        tapStyle(2)
        assertEquals(MapStyle.ESSENTIAL.styleUrl, map.style!!.uri)
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
    }

    /**
     * Reads the first feature of a GeoJSON source as a Point. An empty source throws.
     */
    private fun markerPoint(source: String) =
        ((map.style!!.getSource(source) as GeoJsonSource).querySourceFeatures(null)[0].geometry() as Point)

    @Test
    fun storedTrailIsDrawnWithArrowsAndMarkersAndReverses() {
        val trail = mutableListOf(LatLng(46.50, 7.80), LatLng(46.51, 7.81), LatLng(46.52, 7.83))
        activity.mapController!!.addTrailPolyLine(trail, listOf(1000f, 1100f, 1200f))
        for (layer in listOf("trail-layer", "bg-stroke-layer", "arrow-layer", "marker-layer", "marker-dest-layer")) {
            assertNotNull(layer, map.style!!.getLayer(layer))
        }
        assertEquals(46.50, markerPoint("marker-source").latitude(), 1e-9)
        assertEquals(46.52, markerPoint("marker-dest").latitude(), 1e-9)

        // Reversing swaps the start and destination markers.
        activity.mapController!!.restoreStyle()
        assertEquals(46.52, markerPoint("marker-source").latitude(), 1e-9)
        assertEquals(46.50, markerPoint("marker-dest").latitude(), 1e-9)
    }

    @Test
    fun friendShowsAsOneMarkerWithDateAndDistance() {
        val controller = activity.mapController!!
        controller.updateFriendLocation(LatLng(46.56, 7.84), "12:00")
        // The second update moves the one friend marker rather than adding another. Its dist is
        // measured from the simulated start fix.
        val friend = controller.updateFriendLocation(LatLng(46.57, 7.84), "12:05")
        assertEquals(1, map.annotations.filterIsInstance<Marker>().size)
        assertEquals("12:05", map.annotations.filterIsInstance<Marker>()[0].snippet)
        assertEquals(LatLng(46.57, 7.84).distanceTo(LatLng(46.5586, 7.8353)), friend.dist, 1e-6)
    }

    @Test
    fun tappingARouteSelectsItAndTappingAClusterZoomsIn() {
        val controller = activity.mapController!!
        val hike = LatLng(46.56, 7.84)
        controller.setSelectedLayers(listOf(ClusterInfo(hike, ActivityType.Hiking, "Eiger trail")), true)
        controller.onMapClick(hike)
        assertEquals("Eiger trail", controller.getViewModel().routeInfo.value!!.first)

        val zoom = map.cameraPosition.zoom
        // These two points are about 13 m apart, so one tap hits both and the zoom must increase.
        controller.setSelectedLayers(listOf(ClusterInfo(hike, ActivityType.Hiking, "a"),
            ClusterInfo(LatLng(46.5601, 7.8401), ActivityType.Hiking, "b")), false)
        controller.onMapClick(hike)
        assertTrue(map.cameraPosition.zoom > zoom)
    }
}
