package altitude.alarm.erol.apps

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.catalog.Trip
import app.geo.TrailUtils
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.Polyline
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.After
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
import server.elevation.ElevationServer
import server.routing.OsrmServer

/** The route planner, opened from the main screen's drawer: taps on the map, roads from the routing service. */
@RunWith(RobolectricTestRunner::class)
class PlanRouteTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: activity_main
    private lateinit var map: MapboxMap
    private lateinit var osrm: OsrmServer
    private lateinit var elevation: ElevationServer
    // A small road net by the user: n0 - n1 - n2 - n3, and n4 joined to nothing.
    private val nodes = listOf(LatLng(46.5586, 7.8353), LatLng(46.5590, 7.8353), LatLng(46.5590, 7.8360),
        LatLng(46.5586, 7.8360), LatLng(46.5582, 7.8346))

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.5586; longitude = 7.8353; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        osrm = OsrmServer.start(app.getString(R.string.osrm_base_url))
        val ids = nodes.map { osrm.node(it.latitude, it.longitude) }
        // n4 is on no road, so routes to it fail.
        osrm.road(ids[0], ids[1], ids[2], ids[3])
        // Heights every 0.001 degrees from 46.558 N, 7.834 E.
        elevation = ElevationServer.start(app.getString(R.string.elevation_base_url), 46.558, 7.834, 0.001,
            arrayOf(floatArrayOf(1000f, 1020f, 1040f), floatArrayOf(1100f, 1120f, 1140f)))
        main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        main.binding.mapView.getMapAsync { map = it }
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_plan, 0)
        ShadowLooper.idleMainLooper()
    }

    @After
    fun stop() {
        osrm.stop()
        elevation.stop()
    }

    /** A finger's tap on the map at the point. */
    private fun tap(point: LatLng) {
        val at = map.projection.toScreenLocation(point)
        val t = SystemClock.uptimeMillis()
        main.binding.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        main.binding.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns quietly after 10 s; the assertions that follow report the failure. Each round idles
     * the main looper, so answers posted from other threads are applied.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The planned line's points, rounded to the routing service's precision. */
    private fun plan() = map.annotations.filterIsInstance<Polyline>().flatMap { it.points }.map { LatLng(Math.round(it.latitude * 1e5) / 1e5, Math.round(it.longitude * 1e5) / 1e5) }

    private fun roadTo(point: LatLng, points: Int) {
        tap(point)
        // Waits for the plan to reach `points` points. Tapping n0 gives 1 point; then n2 routes
        // via n1 and gives 3.
        waitFor { plan().size == points }
    }

    private fun length(points: List<LatLng>) = points.zipWithNext { a, b -> a.distanceTo(b) }.sum()

    @Test
    fun aRouteAlongRoadsIsSavedUnderItsNameWithItsTimeAndElevations() {
        assertEquals(View.VISIBLE, main.binding.summaryBinding.coordinatorLayout.visibility)
        roadTo(nodes[0], 1)
        roadTo(nodes[2], 3)
        assertEquals(nodes.take(3), plan())
        // The elevation service's grid, at the points as they are asked (in single precision).
        val heights = nodes.take(3).map { elevation.heightAt(it.latitude.toFloat().toDouble(), it.longitude.toFloat().toDouble()) }
        waitFor { main.mapController.getViewModel().trailAndElevation.value!!.second == heights }

        main.binding.summaryBinding.tertiaryFab.performClick()
        nameInDialog(main, 103, "Lake loop")

        val saved = Trip.loadTrips(main, -1)!!.single()
        assertEquals("Lake loop", saved.title)
        val km = length(nodes.take(3)) / 1000
        assertEquals(km, saved.distance, 0.01)
        // The time at the planner's 5 km/h.
        assertEquals(km / 5 * 3600, saved.diffSec, 1.0)
        assertEquals(heights, saved.scalars)
        // Saving clears the plan's lines from the map.
        assertTrue(map.annotations.filterIsInstance<Polyline>().isEmpty())

        // A plan without snapping fetches no heights, and keeps none of the saved one's.
        main.mapController.setRoutePlannerEnabled(false)
        // Straight segments, which ask the router nothing.
        main.binding.summaryBinding.fourthButton.performClick()
        tap(nodes[1])
        tap(nodes[3])
        main.binding.summaryBinding.tertiaryFab.performClick()
        nameInDialog(main, 103, "Flat")
        assertTrue(Trip.loadTrips(main, -1)!!.single { it.title == "Flat" }.scalars.isNullOrEmpty())
    }

    @Test
    fun undoTakesBackTheLastLegResetKeepsTheStartAndClearEndsThePlan() {
        roadTo(nodes[0], 1)
        roadTo(nodes[2], 3)
        roadTo(nodes[3], 4)
        assertEquals(nodes.take(4), plan())
        val plan = main.binding.summaryBinding
        // One marker per tap: n0, n2 and n3. n1 is a routed point without one.
        assertEquals(3, map.annotations.filterIsInstance<Marker>().size)
        plan.sixthButton.performClick()
        assertEquals(nodes.take(3), plan())
        assertEquals(2, map.annotations.filterIsInstance<Marker>().size)
        // The panel shows the plan's length and its time at 5 km/h.
        val metres = length(nodes.take(3)).toFloat()
        assertEquals(TrailUtils.UnitFormatter(app).formatDistance(metres, " ", true) + " · "
            + TrailUtils.formatDuration(metres / 1000.0 / 5 * 3600), plan.countText.text.toString())
        // Reset keeps only the first tap.
        plan.primaryFab.performClick()
        assertEquals(nodes.take(1), plan())
        assertEquals(1, map.annotations.filterIsInstance<Marker>().size)
        // The figures of the plan that is gone go with it.
        val none = TrailUtils.UnitFormatter(app).formatDistance(0f, " ", true) + " · " + TrailUtils.formatDuration(0.0)
        assertEquals(none, plan.countText.text.toString())
        roadTo(nodes[2], 3)
        plan.secondaryFab.performClick()
        assertTrue(map.annotations.filterIsInstance<Polyline>().isEmpty())
        assertTrue(map.annotations.filterIsInstance<Marker>().isEmpty())
        assertEquals(none, plan.countText.text.toString())

        // Two quick taps: the second leg starts where the first ends.
        roadTo(nodes[0], 1)
        val asked = osrm.requests()
        synchronized(osrm) { tap(nodes[2]); tap(nodes[3]) }
        // Exactly the two new legs were asked. At least four points means both answers have
        // arrived.
        waitFor { osrm.requests() == asked + 2 && plan().size >= 4 }
        // Time for any late answer to land, so a misplaced second leg would show in the check.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals(nodes.take(4), plan())
        plan.secondaryFab.performClick()

        // In straight segments each tap is a point of its own, and undo takes back one.
        plan.fourthButton.performClick()
        val routed = osrm.requests()
        val a = LatLng(46.5587, 7.8350)
        val b = LatLng(46.5589, 7.8356)
        val c = LatLng(46.5584, 7.8358)
        listOf(a, b, c).forEach { tap(it) }
        assertEquals(3, plan().size)
        plan.sixthButton.performClick()
        assertEquals(2, plan().size)
        plan.sixthButton.performClick()
        assertEquals(1, map.annotations.filterIsInstance<Marker>().size)
        // Straight segments sent no requests.
        assertEquals(routed, osrm.requests())
    }

    @Test
    fun aRadiusDrawsACircleOfThatRadiusAroundTheTap() {
        main.binding.summaryBinding.fifthButton.performClick()
        tap(nodes[0])
        val circle = map.polygons.single().points
        // Each point is checked against the tap's position after the round trip through screen
        // pixels, within 2 m of 1000 m.
        assertEquals(360, circle.size)
        circle.forEach { assertEquals(1000.0, it.distanceTo(map.projection.fromScreenLocation(map.projection.toScreenLocation(nodes[0]))), 2.0) }
    }

    @Test
    fun aFailedRoutingCallLeavesThePlanAsItWas() {
        roadTo(nodes[0], 1)
        roadTo(nodes[2], 3)
        // n4 lies on no road: the service finds no route.
        tap(nodes[4])
        // Tapping n0 asks nothing; n2 is request 1 and n4 request 2.
        waitFor { osrm.requests() == 2 }
        // Time for a wrongly applied failure to change the plan before it is checked.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals(nodes.take(3), plan())
    }
}
