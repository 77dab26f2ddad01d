package altitude.alarm.erol.apps

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import altitude.alarm.erol.apps.bill.BillManager
import app.geo.PrefsUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import app.geo.TrailUtils
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.mikephil.charting.charts.LineChart
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Polyline
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import premium.PremiumState
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import server.routing.OsrmServer
import java.io.File

/** Following a trip chosen in History: the engine fed by the recording service, the panel, the map. */
@RunWith(RobolectricTestRunner::class)
class FollowTrackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lon = 7.8353
    private val lats = (0..4).map { 46.5586 + it * 0.001 }
    private val alts = listOf(1000f, 1010f, 1030f, 1020f, 1050f)
    private fun store(points: List<Pair<Double, Double>>) = """{"trip":[{},{"title":"Ridge","isRoute":1,"lat":46.5586,
        "lon":7.8353,"latLon":"46.5586, 7.8353","gDistanceMetric":0.44,"elevationM":50,"diffSec":600,"scalars":$alts,
        "geoPoints":[${points.joinToString(",") { "${it.first},${it.second}" }}]}]}"""
    private lateinit var main: activity_main
    private lateinit var service: RealTimeService
    private lateinit var panel: NavigationFragment
    private var osrm: OsrmServer? = null
    private var clock = 1_000_000L

    @After
    fun stopServer() {
        osrm?.stop()
        Store.clear()
        PremiumState.setPurchased(false)
    }

    /** The main screen with its recording service, at the trip's start; the trip chosen in History to follow. */
    private fun follow(track: List<Pair<Double, Double>> = lats.map { it to lon }) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        service = Robolectric.buildService(RealTimeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RealTimeService::class.java), service.onBind(Intent(app, RealTimeService::class.java)))
        main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        File(main.filesDir.path + "trip.json").writeText(store(track))
        ShadowLooper.idleMainLooper()
        feed(lats[0], lon)

        tapFirstTripInHistory(main, R.id.download)
        ShadowLooper.idleMainLooper()
        panel = main.supportFragmentManager.findFragmentByTag("navigation") as NavigationFragment
    }

    /** A GPS fix, five seconds after the last. */
    private fun feed(lat: Double, lon: Double) {
        clock += 5000
        feedFix(lat, lon, clock)
    }

    private fun map(): MapboxMap = mainMap(main)

    private fun <T : View> view(id: Int): T = panel.requireView().requireViewById<T>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun progress() = view<NumberProgressBar>(R.id.nav_progress_bar).progress

    private fun metres(from: Int, to: Int) = (minOf(from, to) until maxOf(from, to)).sumOf {
        GeoPoint(lats[it], lon).distanceToAsDouble(GeoPoint(lats[it + 1], lon))
    }

    private fun trailOpacity(): Float = (map().style!!.getLayer("trail-layer") as LineLayer).lineOpacity.value!!

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun aTripChosenInHistoryIsFollowedOnThePanelUntilItsStop() {
        follow()
        assertSame(main.navigation, service.tripState.navigation)
        assertNotNull(map().style!!.getLayer("trail-layer"))
        feed(lats[1], lon)
        feed(lats[2], lon)
        assertEquals(50, progress())
        assertEquals(TrailUtils.UnitFormatter(app).formatDistance(metres(2, 4).toFloat(), " ", true), text(R.id.nav_title_text))
        assertEquals(View.VISIBLE, view<View>(R.id.nav_icon_image).visibility)
        // The map shows the next point to reach.
        assertNotNull(map().style!!.getLayer("nav-target-layer"))
        // Riding on at 4 m/s, heading just west of north along the track: still on the route.
        val fast = Location(LocationManager.GPS_PROVIDER).apply { latitude = lats[3]; longitude = lon; altitude = 1000.0
            accuracy = 5f; bearing = 359f; speed = 4f; time = clock + 5000; elapsedRealtimeNanos = time * 1_000_000 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fast)
        ShadowLooper.idleMainLooper()
        assertEquals(1f, trailOpacity())

        view<View>(R.id.nav_action_button).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(main.navigation)
        assertNull(service.tripState.navigation)
        assertNull(main.supportFragmentManager.findFragmentByTag("navigation"))
        assertNull(map().style!!.getLayer("trail-layer"))
        assertEquals(View.GONE, main.binding.fabPrevious.visibility)
    }

    @Test
    fun progressAndArrivalFollowTheWalkAndPauseHoldsThem() {
        follow()
        for (i in 0..4) {
            feed(lats[i], lon)
            assertEquals(i * 25, progress())
            // At an unknown speed the engine counts 5 km/h.
            assertEquals(TrailUtils.formatDurationShort(metres(i, 4) / 1000 / 5 * 3600, app), text(R.id.nav_caption_text))
            // The profile is marked up to the next point to reach.
            assertEquals(minOf(i + 2, 5), view<LineChart>(R.id.nav_chart).data.getDataSetByIndex(1).entryCount)
        }
        feed(lats[1], lon)
        assertEquals(25, progress())
        view<View>(R.id.nav_refresh_button).performClick()
        feed(lats[3], lon)
        assertEquals(25, progress())
        view<View>(R.id.nav_refresh_button).performClick()
        feed(lats[4], lon)
        assertEquals(100, progress())
    }

    @Test
    fun offTheRouteAfterTheSetDistanceTheTrailDimsTheWayBackShowsAndTheAlarmSpeaksWhileItIsOn() {
        PrefsUtils.putPrefInt(app, "off_route_dist", 40)
        follow()
        assertEquals("40m", text(R.id.nav_hint_text))
        val east30 = lon + 30 / 76_550.0
        val east60 = lon + 60 / 76_550.0
        osrm = OsrmServer.start(app.getString(R.string.osrm_base_url)).apply {
            road(node(lats[1], east60), node(lats[1] - 0.0003, east60), node(lats[1], lon))
        }
        feed(lats[1], east30)
        assertEquals(1f, trailOpacity())
        assertTrue(map().annotations.filterIsInstance<Polyline>().isEmpty())

        // A second fix while the road back is still on its way asks for no other road.
        synchronized(osrm!!) { feed(lats[1], east60); feed(lats[1] + 0.0002, east60) }
        assertTrue(text(R.id.nav_subtitle_text).endsWith(app.getString(R.string.from_route)))
        assertEquals(ContextCompat.getColor(app, R.color.amber), view<TextView>(R.id.nav_subtitle_text).currentTextColor)
        assertEquals(0.5f, trailOpacity())
        waitFor { map().annotations.filterIsInstance<Polyline>().isNotEmpty() }
        // The road back from where the user stands to the nearest point of the track, as the routing service finds it.
        fun rounded(p: LatLng) = Math.round(p.latitude * 1e5) to Math.round(p.longitude * 1e5)
        assertEquals(listOf(LatLng(lats[1], east60), LatLng(lats[1] - 0.0003, east60), LatLng(lats[1], lon)).map(::rounded),
            map().annotations.filterIsInstance<Polyline>().single().points.map(::rounded))
        Thread.sleep(200)
        assertEquals(1, osrm!!.requests())
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(app.getString(R.string.s_off_route), shadowOf(tts).lastSpokenText)

        feed(lats[2], lon)
        assertEquals(1f, trailOpacity())
        assertTrue(map().annotations.filterIsInstance<Polyline>().isEmpty())

        // With the alarm off on the panel, going off the route again says nothing.
        view<View>(R.id.offroute_off_btn).performClick()
        synchronized(osrm!!) {
            feed(lats[2], east60)
            assertEquals(0.5f, trailOpacity())
            assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance())
            // Stopped while the road back is on its way: it is not drawn.
            view<View>(R.id.nav_action_button).performClick()
            ShadowLooper.idleMainLooper()
        }
        waitFor { osrm!!.requests() == 2 }
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertTrue(map().annotations.filterIsInstance<Polyline>().isEmpty())
    }

    @Test
    fun reverseFollowsTheTrackFromItsOtherEnd() {
        follow()
        feed(lats[1], lon)
        assertEquals(25, progress())
        main.binding.fabPrevious.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(75, progress())
        val profile = { view<LineChart>(R.id.nav_chart).data.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } } }
        assertEquals(alts.reversed(), profile())
        // Closed and opened again, the panel shows the profile the way it is followed.
        panel.dismissNow()
        main.binding.fabNext.performClick()
        ShadowLooper.idleMainLooper()
        panel = main.supportFragmentManager.findFragmentByTag("navigation") as NavigationFragment
        assertEquals(alts.reversed(), profile())
        val start = (map().style!!.getSource("marker-source") as GeoJsonSource).querySourceFeatures(null)[0].geometry() as Point
        assertEquals(lats[4], start.latitude(), 1e-9)
        feed(lats[0], lon)
        assertEquals(100, progress())
    }

    @Test
    fun turnVoiceIsForThePaidPlanAndAnnouncesASharpTurnOnReachingIt() {
        // The billing stand-in answers unpaid: the voice stays off and the paid plan is offered.
        // North, then sharp right to the east at the fourth point.
        val east = lon + 100 / 76_550.0
        follow(lats.take(4).map { it to lon } + (lats[3] to east))
        view<View>(R.id.voice_on_btn).performClick()
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
        assertFalse(PrefsUtils.getPrefBoolean(app, "NavTurnVoice", false))

        // A plan held in the store, the panel closed and opened again from the main screen.
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        BillManager(main).startConnection()
        view<View>(R.id.nav_more_button).performClick()
        ShadowLooper.idleMainLooper()
        main.binding.fabNext.performClick()
        ShadowLooper.idleMainLooper()
        panel = main.supportFragmentManager.findFragmentByTag("navigation") as NavigationFragment
        view<View>(R.id.voice_on_btn).performClick()
        assertTrue(PrefsUtils.getPrefBoolean(app, "NavTurnVoice", false))
        (1..3).forEach { feed(lats[it], lon) }
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(app.getString(R.string.sharp_right), shadowOf(tts).lastSpokenText)
    }
}
