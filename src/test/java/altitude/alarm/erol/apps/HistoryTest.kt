package altitude.alarm.erol.apps

import android.content.Intent
import android.widget.ListView
import app.trip.TripRepository
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Test
    fun storedTripIsListedInHistoryAndShownOnTheMainMap() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        // One trip with three points and one height per point, so the history below lists exactly
        // one row.
        TripRepository.saveTrack(listOf(GeoPoint(46.50, 7.80), GeoPoint(46.51, 7.81), GeoPoint(46.52, 7.83)),
            listOf(1000f, 1100f, 1200f), "Walk", main, 2500f, "0:40", 200)

        main.binding.menuButton.performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        assertEquals(History::class.java.name, opened.intent.component!!.className)
        val history = Robolectric.buildActivity(History::class.java, opened.intent).setup().get()
        // Lets posted work run before the list's rows are counted.
        ShadowLooper.idleMainLooper()
        assertEquals(1, history.findViewById<ListView>(R.id.lv_routes)!!.adapter.count)

        // History's answer is handed back by hand. Position 1 picks the one saved trip, as
        // getTripAt(main, 1) does in the offline map test.
        shadowOf(main).receiveResult(opened.intent, 6, Intent().putExtra("route_position", 1))
        ShadowLooper.idleMainLooper()
        var map: MapboxMap? = null
        // The callback must run at once, since setup made the map ready; otherwise map!! below
        // throws.
        main.binding.mapView.getMapAsync { map = it }
        assertNotNull(map!!.style!!.getLayer("trail-layer"))
    }
}
