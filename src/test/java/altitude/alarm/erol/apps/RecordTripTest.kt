package altitude.alarm.erol.apps

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.catalog.Trip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecordTripTest {
    private lateinit var activity: activity_main
    private lateinit var service: RealTimeService
    private var clock = 1_000_000L

    private fun feed(lat: Double, lon: Double, alt: Double) {
        clock += 5000
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            altitude = alt
            accuracy = 5f
            time = clock
            elapsedRealtimeNanos = clock * 1_000_000
        }
        // The trip's stopwatch counts wall-clock seconds, and keeps one track point a second.
        Thread.sleep(1100)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(fix)
        ShadowLooper.idleMainLooper()
    }

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val controller = Robolectric.buildService(RealTimeService::class.java).create()
        service = controller.get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RealTimeService::class.java), service.onBind(Intent(app, RealTimeService::class.java)))
        activity = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun recordsATripFromTheMainScreenAndStoresIt() {
        assertTrue(activity.realTimeService === service)
        activity.binding.fabMenu.performClick()
        assertTrue(activity_main.isTripServiceRunning())
        feed(46.5586, 7.8353, 1650.0)
        feed(46.5596, 7.8353, 1660.0)
        feed(46.5606, 7.8353, 1675.0)
        assertEquals(46.5606, activity.tripState.latitude, 1e-6)
        assertTrue(service.tripState.distanceM > 150)

        activity.binding.fabMenu.performClick()
        val trips = Trip.loadTrips(activity, -1)
        assertEquals(1, trips.size)
    }
}
