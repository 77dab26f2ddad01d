package altitude.alarm.erol.apps

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import app.catalog.Coordinate
import app.catalog.GeoidModel
import app.catalog.Trip
import app.geo.PrefsUtils
import app.metric.cards.CyclingMetrics.MetricType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTextToSpeech
import java.text.NumberFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class RecordTripTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private lateinit var controller: ActivityController<activity_main>
    private lateinit var activity: activity_main
    private lateinit var service: RealTimeService
    private var clock = 1_000_000L

    /** Settings as the settings screen stores them, then the service bound to the main screen. */
    private fun start(vararg settings: Pair<String, Any>, granted: Boolean = true) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
        settings.forEach { (key, value) -> if (value is Boolean) prefs.putBoolean(key, value) else prefs.putString(key, "$value") }
        prefs.commit()
        if (granted) shadowOf(app).grantPermissions(*locationPermissions)
        service = Robolectric.buildService(RealTimeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RealTimeService::class.java), service.onBind(Intent(app, RealTimeService::class.java)))
        controller = Robolectric.buildActivity(activity_main::class.java).setup().visible()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
    }

    /** A GPS fix with the given ellipsoid height, at least one stopwatch second after the last. */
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
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        ShadowLooper.idleMainLooper()
    }

    /** The stopwatch ticks once with the trip started this many seconds ago. */
    private fun tickAt(seconds: Int) {
        service.tripState.recorder.stopwatch.startTime = Date(System.currentTimeMillis() - seconds * 1000L - 500)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** Height above the ellipsoid of a point at this height above sea level. */
    private fun ellipsoid(lat: Double, lon: Double, height: Double) = height + GeoidModel.getOffset(Coordinate(lat, lon))

    @Test
    fun recordsATripFromTheMainScreenAndStoresIt() {
        start()
        assertTrue(activity.realTimeService === service)
        activity.binding.fabMenu.performClick()
        assertTrue(activity_main.isTripServiceRunning())
        feed(46.5586, 7.8353, 1650.0)
        feed(46.5596, 7.8353, 1660.0)
        feed(46.5606, 7.8353, 1675.0)
        assertEquals(46.5606, activity.tripState.latitude, 1e-6)
        assertTrue(service.tripState.distanceM > 150)
        // With a good signal the service takes its status away: the action bar shows no word.
        assertNull(activity.supportActionBar!!.subtitle)
        // The status line shows the altitude and the trip's distance (not its average speed).
        val state = service.realTimeState
        assertEquals("${state.altitudeText} · ${state.totalDistanceText}", activity.binding.subtitleText.text.toString())
        // The distance is in km, the unit that the widget's line appends.
        val km1 = NumberFormat.getInstance().apply { maximumFractionDigits = 1 }.format(service.tripState.distanceM / 1000f)
        assertEquals(km1, state.totalDistanceText)
        assertEquals("${km1}km", PrefsUtils.getPrefString(app, "widget_dist", ""))

        val km = service.tripState.distanceM / 1000.0
        val seconds = service.tripState.recorder.stopwatch.sessionTotalSeconds.toDouble()
        activity.binding.fabMenu.performClick()
        val trips = Trip.loadTrips(activity, -1)
        assertEquals(1, trips.size)
        // History reads the distance in km and the time in seconds.
        assertEquals(km, trips[0].distance, 0.01)
        assertEquals(seconds, trips[0].diffSec, 1.0)
        // Dated by the day it was saved, so the week's stats (Trip.computeWeekStats) count it.
        assertNotNull(trips[0].date)
    }

    @Test
    fun distanceAddsUpBetweenFixesAndGainCountsEveryClimb() {
        start()
        activity.binding.fabMenu.performClick()
        val heights = listOf(1650.5, 1640.5, 1660.5, 1655.5)
        val lats = listOf(46.5586, 46.5596, 46.5606, 46.5616)
        lats.zip(heights).forEach { (lat, h) -> feed(lat, 7.8353, ellipsoid(lat, 7.8353, h)) }
        val step = FloatArray(1)
        val expected = lats.zipWithNext().map { (a, b) -> Location.distanceBetween(a, 7.8353, b, 7.8353, step); step[0] }.sum()
        assertEquals(expected, service.tripState.distanceM, 0.5f)
        // The climb from 1640 to 1660 counts, though the trip ends only 5 m above its start.
        assertEquals(20.0, service.tripState.gainValue, 0.0)
        assertEquals(1640, service.realTimeState.minAltitude)
        assertEquals(1660, service.realTimeState.maxAltitude)

        // A second trip on flat ground below sea level gains nothing and peaks where it is.
        activity.binding.fabMenu.performClick()
        activity.binding.fabMenu.performClick()
        listOf(31.500, 31.501, 31.502).forEach { feed(it, 35.5, ellipsoid(it, 35.5, -400.5)) }
        assertEquals(0.0, service.tripState.gainValue, 0.0)
        assertEquals(-400, service.realTimeState.maxAltitude)
    }

    @Test
    fun autoPausesAfterStandingAndResumesOnMovingAgain() {
        start("key_auto_pause" to true)
        activity.binding.fabMenu.performClick()
        feed(46.5586, 7.8353, 1700.0)
        feed(46.5587, 7.8353, 1700.0)
        val trip = service.tripState
        // The stopped test runs every 18 s and compares with where the trip stood at the last one.
        tickAt(17)
        assertTrue(trip.recording)
        tickAt(35)
        assertFalse(trip.recording)
        val paused = trip.distanceM
        feed(46.5597, 7.8353, 1700.0)
        assertEquals(paused, trip.distanceM, 0f)
        assertTrue(activity.serviceState.isPaused)
        tickAt(37)
        assertTrue(trip.recording)
        feed(46.5607, 7.8353, 1700.0)
        assertFalse(activity.serviceState.isPaused)
        val moved = FloatArray(1).also { Location.distanceBetween(46.5597, 7.8353, 46.5607, 7.8353, it) }[0]
        assertEquals(paused + moved, trip.distanceM, 0.5f)
    }

    @Test
    fun barometerModeTakesTheAltitudeFromPressureCalibratedOnceFromGps() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        shadowOf(sensors).addSensor(barometer)
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putFloat("seaLevel", 1013.25f).commit()
        start("key_method" to "0")
        activity.binding.fabMenu.performClick()
        // The service takes one pressure reading every 1.5 s.
        fun pressure(hPa: Float) {
            Thread.sleep(500)
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(barometer).setValues(floatArrayOf(hPa)).build())
        }

        pressure(900f)
        feed(46.5586, 7.8353, ellipsoid(46.5586, 7.8353, 500.5))
        val fromPressure = SensorManager.getAltitude(1013.25f, 900f).roundToInt()
        assertEquals("$fromPressure", activity.tripState.altitudeText)

        // The first reading after a GPS altitude sets the sea level so that the pressure gives that altitude.
        pressure(900f)
        feed(46.5596, 7.8353, ellipsoid(46.5596, 7.8353, 800.5))
        val seaLevel = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getFloat("seaLevel", 0f)
        assertEquals(500f, SensorManager.getAltitude(seaLevel, 900f), 0.5f)
        assertEquals("500", activity.tripState.altitudeText)

        pressure(890f)
        feed(46.5606, 7.8353, ellipsoid(46.5606, 7.8353, 800.5))
        val climbed = SensorManager.getAltitude(seaLevel, 890f).roundToInt()
        assertEquals("$climbed", activity.tripState.altitudeText)
        assertEquals(listOf(fromPressure, 500, climbed), service.tripState.altitudes.map { it.roundToInt() })
    }

    @Test
    fun gpsAltitudeIsTheEllipsoidHeightLessTheEgm96GeoidHeight() {
        start()
        // EGM96 geoid heights from res/raw/egm96_5deg.bin: -33.95 m at the node 35°N 120°W, and
        // 45.15 m at 46.5586°N 7.8353°E, between the nodes 50°N/45°N and 5°E/10°E
        // (46.71, 48.03, 50.72, 39.05 m).
        feed(35.0, -120.0, 66.55)
        assertEquals("100", activity.tripState.altitudeText)
        feed(46.5586, 7.8353, 1695.65)
        assertEquals("1650", activity.tripState.altitudeText)
    }

    @Test
    fun voiceAnnouncesTheAltitudeDistanceAndSpeedEveryInterval() {
        start("key_voice" to true, "key_voice_values" to "60")
        activity.binding.fabMenu.performClick()
        feed(46.5586, 7.8353, ellipsoid(46.5586, 7.8353, 1650.5))
        tickAt(59)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(app.getString(R.string.update_voice_alt) + "1650meters", shadowOf(tts).spokenTextList.first())
        // The next announcement's engine replaces this one, which is shut down.
        tickAt(119)
        assertTrue(shadowOf(tts).isShutdown)
    }

    @Test
    fun notificationShowsOnceLocationIsGrantedAndItsQuitClosesTheMainScreen() {
        start(granted = false)
        assertNull(shadowOf(service).lastForegroundNotification)
        shadowOf(app).grantPermissions(*locationPermissions)
        activity.onRequestPermissionsResult(7, locationPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.app_name_long), notification.extras.getString("android.title"))
        // The location updates start with the grant too.
        feed(46.5586, 7.8353, 1650.0)
        assertEquals(46.5586, activity.tripState.latitude, 1e-6)

        val quit = notification.actions.single { it.title == app.getString(R.string.action_quit) }
        quit.actionIntent.send()
        controller.newIntent(shadowOf(app).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cardsShowTheTripsGainAndPeakAltitudeInTheChosenUnit() {
        PrefsUtils.putPrefInt(app, "MetricCyc0", MetricType.ELEVATION.ordinal)
        PrefsUtils.putPrefInt(app, "MetricCyc1", MetricType.PEAK_ALT.ordinal)
        start("key_units" to "0.3048")
        activity.binding.fabMenu.performClick()
        listOf(100.5 to 46.5586, 115.5 to 46.5596, 130.5 to 46.5606).forEach { (h, lat) ->
            feed(lat, 7.8353, ellipsoid(lat, 7.8353, h))
        }
        val cards = activity.mapController.getViewModel().routeSegments.value
        // 30 m of gain is 98 ft, and the peak of 130 m is 426 ft.
        assertEquals("98" to app.getString(R.string.trip_elev_gain), cards[0].value to cards[0].title)
        assertEquals("426" to app.getString(R.string.max_altitude), cards[1].value to cards[1].title)
    }
}
