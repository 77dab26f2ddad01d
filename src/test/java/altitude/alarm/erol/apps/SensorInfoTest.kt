package altitude.alarm.erol.apps

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.view.View
import android.widget.TextView
import altitude.alarm.erol.apps.sensors.SensorInfo
import app.geo.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers

/** The sensor dashboard, from the main screen's drawer; Robolectric's sensor manager stands in for the device's sensors. */
@RunWith(RobolectricTestRunner::class)
class SensorInfoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val types = listOf(Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT,
        Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
    /**
     * One shadow sensor per type, so send can address each sensor by its type.
     */
    private val device = types.associateWith { ShadowSensor.newInstance(it) }

    @Before
    fun sensors() {
        // Added before each test, so the screen finds every sensor when it registers.
        device.values.forEach { shadowOf(sensors).addSensor(it) }
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun send(type: Int, vararg values: Float) {
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(device.getValue(type)).setValues(values).build())
        // Lets the screen's posted view updates run before the text is read.
        ShadowLooper.idleMainLooper()
    }

    private fun text(screen: SensorInfo, id: Int) = screen.requireViewById<TextView>(id).text.toString()

    /**
     * Both extras default to 0 when no trip is running.
     */
    private fun screen(speedKmh: Float = 0f, hours: Float = 0f) = Robolectric.buildActivity(SensorInfo::class.java,
        Intent(app, SensorInfo::class.java).putExtra("AVG_SPEED", speedKmh).putExtra("HRS", hours)).setup().get()

    @Test
    fun theDashboardShowsTheSensorsTheAltitudeOfTheFixesAndTheCompass() {
        // The last altitude seen by the widget, shown before any fix.
        PrefsUtils.putPrefString(app, "widget_alt", "1200m")
        val service = Robolectric.buildService(RealTimeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RealTimeService::class.java), service.onBind(Intent(app, RealTimeService::class.java)))
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_sensors, 0)
        val start = shadowOf(main).nextStartedActivity
        assertEquals(SensorInfo::class.java.name, start.component!!.className)
        // With no trip, the main screen passes 0 hours.
        assertEquals(0f, start.getFloatExtra("HRS", -1f))
        val screen = Robolectric.buildActivity(SensorInfo::class.java, start).setup().get()
        assertEquals("1200m", text(screen, R.id.tv_altitude))
        // A free user sees the banner.
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.real_trail_AdView).visibility)

        send(Sensor.TYPE_PRESSURE, 901.25f)
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, 12.5f)
        send(Sensor.TYPE_LIGHT, 300f)
        send(Sensor.TYPE_RELATIVE_HUMIDITY, 55f)
        assertEquals("901.25", text(screen, R.id.tv_pressure))
        assertEquals("12.5", text(screen, R.id.tv_temp))
        // Light and humidity show as floats, so 300 reads "300.0".
        assertEquals("300.0", text(screen, R.id.tv_light))
        assertEquals("55.0", text(screen, R.id.tv_humidity))

        // Each fix of the main screen updates the altitude.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.5586; longitude = 7.8353; altitude = 1500.0; accuracy = 5f
            time = 2_000_000L; elapsedRealtimeNanos = time * 1_000_000
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        ShadowLooper.idleMainLooper()
        // The dashboard's altitude can change after this idle, so the check waits until it equals
        // the main screen's text.
        waitFor({ text(screen, R.id.tv_altitude) }) { text(screen, R.id.tv_altitude) == main.tripState.altitudeText }

        // Lying flat with magnetic north along the device's -x axis: the top of the device points east.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        send(Sensor.TYPE_MAGNETIC_FIELD, -30f, 0f, -40f)
        assertEquals("90° E", text(screen, R.id.text_altitude))
        screen.requireViewById<View>(R.id.lock_compass_button).performClick()
        // Locking copies the current heading to the needle text.
        assertEquals("90° E", text(screen, R.id.text_needle))
    }

    @Test
    fun stepsCountFromTheFirstReadingOrTheResetAndTripStepsFromTheTripsBaseline() {
        // The running trip's step baseline.
        PrefsUtils.putPrefInt(app, "trip_steps", 100)
        val screen = screen()
        send(Sensor.TYPE_STEP_COUNTER, 150f)
        // The first reading becomes the dashboard's start: 150 gives 0 here and 150 - 100 = 50 for
        // the trip.
        assertEquals("0", text(screen, R.id.tv_step_count))
        assertEquals("50", text(screen, R.id.tv_steps_count_act))
        send(Sensor.TYPE_STEP_COUNTER, 170f)
        assertEquals("20", text(screen, R.id.tv_step_count))
        assertEquals("70", text(screen, R.id.tv_steps_count_act))
        screen.requireViewById<View>(R.id.reset_steps_button).performClick()
        assertEquals("0", text(screen, R.id.tv_step_count))
        // Reset stores the current count, 170, as the new start.
        assertEquals(170, PrefsUtils.getPrefInt(app, "Steps", -1))
        send(Sensor.TYPE_STEP_COUNTER, 175f)
        // 175 - 170 = 5 since the reset, and 175 - 100 = 75 for the trip.
        assertEquals("5", text(screen, R.id.tv_step_count))
        assertEquals("75", text(screen, R.id.tv_steps_count_act))
        // The baseline stays for the next opening of the dashboard.
        val again = screen()
        send(Sensor.TYPE_STEP_COUNTER, 180f)
        // 180 - 170 = 10 on the new screen, because the stored start is reused.
        assertEquals("10", text(again, R.id.tv_step_count))
    }

    @Test
    fun belowApi29TheStepCounterIsRegisteredWithoutAskingAndClosingReleasesEverySensor() {
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        val sdk = Build.VERSION.SDK_INT
        // ACTIVITY_RECOGNITION is a runtime permission only from API 29, so at 28 the step counter
        // registers though the permission is denied.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        val screen = try { Robolectric.buildActivity(SensorInfo::class.java).setup() }
            finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        assertTrue(shadowOf(sensors).hasListener(screen.get(), device.getValue(Sensor.TYPE_STEP_COUNTER)))
        screen.destroy()
        // Destroying the screen leaves no listener on any sensor.
        assertEquals(emptyList<Any>(), shadowOf(sensors).listeners)
    }

    @Test
    fun caloriesFollowTheChosenActivityAtTheTripsAverageSpeedAndHours() {
        // 75 kg, 176 cm, 30 years: 1705 kcal a day at rest; 5 km/h for 2 hours.
        val screen = screen(5f, 2f)
        assertEquals("480", text(screen, R.id.tv_cal_burned))
        screen.requireViewById<View>(R.id.radio_running).performClick()
        // Each activity choice recalculates from the same speed and hours.
        assertEquals("819", text(screen, R.id.tv_cal_burned))
        screen.requireViewById<View>(R.id.radio_hiking).performClick()
        assertEquals("1089", text(screen, R.id.tv_cal_burned))
        screen.requireViewById<View>(R.id.radio_walking).performClick()
        // Switching back gives the walking figure again, so nothing from the other choices stays.
        assertEquals("480", text(screen, R.id.tv_cal_burned))
    }
}
