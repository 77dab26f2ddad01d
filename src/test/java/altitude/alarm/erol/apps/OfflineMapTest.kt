package altitude.alarm.erol.apps

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.trip.TripRepository
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** An offline map, downloaded from the main screen's drawer and kept as a named area of the trip store. */
@RunWith(RobolectricTestRunner::class)
class OfflineMapTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theVisibleAreaIsDownloadedForTheChosenZoomRangeAndSavedUnderItsName() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.5586; longitude = 7.8353; time = System.currentTimeMillis() }
        // A fix for the map to centre on.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        // Three refresh taps leave the camera at zoom 13.9, which the panel shows as 13.
        repeat(3) { main.binding.fabRefresh.performClick() }
        assertEquals(13.9, map!!.cameraPosition.zoom, 1e-9)

        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_offline, 0)
        ShadowLooper.idleMainLooper()
        val panel = main.binding.legendBinding
        assertEquals(View.VISIBLE, panel.containerLayout.visibility)
        assertEquals("13", panel.footerText.text.toString())
        // Two more zoom levels on the panel's slider.
        val slider = panel.sliderControl
        // x sits two value units right of the track's start, so the upper end becomes valueFrom +
        // 2: "13 - 15".
        val x = slider.trackSidePadding + slider.trackWidth * 2 / (slider.valueTo - slider.valueFrom)
        val t = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
        assertEquals("13 - 15", panel.footerText.text.toString())

        // Read before saving, to compare with the area's stored geoPoints. Their first value is
        // the north edge.
        val bounds = map!!.projection.visibleRegion.latLngBounds
        panel.actionButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.offline_map_saved), ShadowToast.getTextOfLatestToast())
        var regions: Array<OfflineRegion> = emptyArray()
        // The callback is taken to run before the next line. With no region saved, last() throws.
        OfflineManager.getInstance(app).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>) { regions = offlineRegions }
            override fun onError(error: String) {}
        })
        val definition = regions.last().definition as OfflineTilePyramidRegionDefinition
        assertEquals(13.0 to 15.0, definition.minZoom to definition.maxZoom)

        nameInDialog(main, 106, "Grindelwald")
        ShadowLooper.idleMainLooper()

        val area = TripRepository.getTripAt(main, 1)
        assertEquals("Grindelwald", area.getString("title"))
        // The test expects areas to be stored with isRoute 3, apart from routes (isRoute 1).
        assertEquals(3, area.getInt("isRoute"))
        assertEquals(13 to 15, area.getInt("zoomMin") to area.getInt("zoomMax"))
        assertEquals(bounds.latNorth, area.getJSONArray("geoPoints").getDouble(0), 1e-9)
        // Naming the area closes the panel.
        assertEquals(View.GONE, panel.containerLayout.visibility)
    }
}
