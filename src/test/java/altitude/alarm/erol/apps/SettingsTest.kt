package altitude.alarm.erol.apps

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.geo.BatteryLogUtils
import app.geo.PrefsUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import premium.PremiumState
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun tearDown() {
        // Both are reached statically, so they keep a hold or purchase across tests unless reset
        // here.
        Store.clear()
        PremiumState.setPurchased(false)
    }

    private fun startMain(): activity_main {
        // Only fine location is granted here.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** The main screen's Settings button, then the settings screen that it opened. */
    private fun openSettings(main: activity_main): SettingsActivity {
        main.binding.settingsButton.performClick()
        // Settings is opened for a result, which the first test hands back as cancelled.
        val start = shadowOf(main).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, start.intent).setup().visible().get()
        ShadowLooper.idleMainLooper()
        return settings
    }

    private fun preference(settings: SettingsActivity, key: String): Preference? =
        (settings.supportFragmentManager.findFragmentById(R.id.settings_holder) as MySettingsFragment).findPreference(key)

    /** Taps a list setting and picks the entry at [index] in its dialog. */
    private fun choose(settings: SettingsActivity, key: String, index: Int) {
        preference(settings, key)!!.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the list entry at index, with the index as its id.
        dialog.listView.performItemClick(null, index, index.toLong())
        ShadowLooper.idleMainLooper()
    }

    private fun latestMessage(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun theIntervalChosenInSettingsIsTheOneTheRecordingServiceStartsATripWith() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val service = Robolectric.buildService(RealTimeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RealTimeService::class.java), service.onBind(Intent(app, RealTimeService::class.java)))
        val main = startMain()
        val settings = openSettings(main)
        choose(settings, "key_interval_rate", 3)
        // The fourth entry stores "10" as a string.
        assertEquals("10", prefs.getString("key_interval_rate", null))
        assertEquals("10 s", preference(settings, "key_interval_rate")!!.summary.toString())
        choose(settings, "key_units", 1)
        assertEquals("Imperial (mi, ft)", preference(settings, "key_units")!!.summary.toString())
        settings.finish()
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)

        main.binding.fabMenu.performClick()
        // The interval stored in settings is the one the new trip starts with.
        assertEquals(10, service.tripState.intervalRate)
        // The units chosen apply to the running screen: the widget's altitude and the cards are in feet.
        feedFix(46.5586, 7.8353, 2_000_000L)
        assertTrue(PrefsUtils.getPrefString(app, "widget_alt", "").endsWith("ft"))
        val cards = main.mapController.getViewModel().routeSegments.value
        assertTrue(cards.any { it.units == "ft" })
        // 1000 m of altitude is over the 303 m where the cards switch to miles: value and label both.
        assertEquals("0.6" to "mi", cards.first { it.title == app.getString(R.string.trip_alt) }.let { it.value to it.units })
        // History's rows too: 5 km in an hour reads in mp/h.
        File(main.filesDir.path + "trip.json").writeText(
            """{"trip":[{},{"title":"Ridge","isRoute":1,"lat":46.5,"lon":7.8,"gDistanceMetric":5,"diffSec":3600,"scalars":[400,600],"geoPoints":[46.5,7.8,46.51,7.81]}]}""")
        main.binding.menuButton.performClick()
        val history = Robolectric.buildActivity(History::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        ShadowLooper.idleMainLooper()
        val list = history.requireViewById<ListView>(R.id.lv_routes)
        // 5 km in 3600 s is 5 km/h, and 5 / 1.609 = 3.1 mp/h.
        assertEquals("3.1mp/h", list.adapter.getView(0, null, list).requireViewById<TextView>(R.id.speed).text.toString())
    }

    @Test
    fun theBarometerSettingsShowOnlyInBarometerModeAndNotAtAllWithoutABarometer() {
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_BAROMETER, true)
        val main = startMain()
        var settings = openSettings(main)
        assertEquals("falseB", settings.intent.getStringExtra("hasBar"))
        assertEquals(null, preference(settings, "key_manual_alt"))
        // Choosing the first method stores "0", the barometer mode, which adds the manual altitude
        // and sea-level settings.
        choose(settings, "key_method", 0)
        assertEquals("0", prefs.getString("key_method", null))
        assertNotNull(preference(settings, "key_manual_alt"))
        assertNotNull(preference(settings, "key_sea_level"))
        settings.finish()

        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_BAROMETER, false)
        settings = openSettings(main)
        // Without a barometer, the method cannot be changed and the barometer settings stay
        // absent.
        assertFalse(preference(settings, "key_method")!!.isEnabled)
        assertEquals(null, preference(settings, "key_manual_alt"))
    }

    @Test
    fun fiveTapsOnTheVersionOpenTheDeveloperSectionWithItsLogsAndBatteryDrain() {
        val main = startMain()
        var settings = openSettings(main)
        assertFalse(preference(settings, "developer")!!.isVisible)
        // Four taps leave the developer flag off; only the fifth turns it on.
        repeat(4) { preference(settings, "version_dev")!!.performClick() }
        assertFalse(prefs.getBoolean("enable_developer", false))
        preference(settings, "version_dev")!!.performClick()
        assertTrue(prefs.getBoolean("enable_developer", false))
        settings.finish()

        settings = openSettings(main)
        assertTrue(preference(settings, "developer")!!.isVisible)
        // Logs are turned on before the test writes one.
        preference(settings, "dev_enable_logs")!!.performClick()
        BatteryLogUtils.writeLogFile("gpsrate.txt", "fix every 3 s", settings)
        preference(settings, "open_gps_log")!!.performClick()
        assertTrue(latestMessage(), latestMessage().contains("fix every 3 s"))
        preference(settings, "clear_logs")!!.performClick()
        // File.length is 0 whether the log was emptied or deleted.
        assertEquals(0L, File(settings.filesDir, "gpsrate.txt").length())

        BatteryLogUtils.recordBatteryState(settings)
        preference(settings, "show_perc_per_min")!!.performClick()
        // The drain dialog's text closes with a percentage in brackets.
        assertTrue(latestMessage(), latestMessage().endsWith("%]"))
    }

    @Test
    fun aPayingUserHasTheIconAndTurnVoiceSettings() {
        // Holding this subscription makes the user paying, which enables the premium settings
        // below.
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        val settings = openSettings(startMain())
        assertTrue(preference(settings, "key_icon")!!.isEnabled)
        assertTrue(preference(settings, "NavTurnVoice")!!.isEnabled)
    }

    @Test
    fun theLinksOpenTheirPagesAndTheColourPickerStoresTheColourPicked() {
        val settings = openSettings(startMain())
        preference(settings, "key_terms")!!.performClick()
        // The terms page opens its own URL.
        assertEquals(settings.getString(R.string.terms_and_conditions_url), shadowOf(settings).nextStartedActivity.dataString)
        preference(settings, "key_nav_privacy")!!.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).nextStartedActivity.action)
        preference(settings, "key_license")!!.performClick()
        assertTrue(latestMessage().contains(settings.getString(R.string.license_dialog_text)))

        preference(settings, "trail_recording_color")!!.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        assertEquals(android.graphics.Color.GREEN, prefs.getInt("trail_recording_color", 0))
        // Picking a colour sets no result for the main screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).resultCode)
    }
}
