package altitude.alarm.erol.apps

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import altitude.alarm.erol.apps.liveLocation.Share_Group
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import network.GroupApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import premium.PremiumState
import server.group.GroupServer

/** Live location with a group: the group screen from the main screen's drawer, the group server, the friend's marker. */
@RunWith(RobolectricTestRunner::class)
class LiveLocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: GroupServer
    private lateinit var main: activity_main
    /**
     * Every feed adds 5000 ms, so the first fix is stamped 1_005_000.
     */
    private var clock = 1_000_000L

    @Before
    fun startServer() {
        // The app's own server URL, so its requests reach this server. A fresh server starts for
        // each test.
        server = GroupServer.start(app.getString(R.string.group_server_url))
    }

    @After
    fun stopServer() {
        server.stop()
        // Holds and purchases are reset, so one test's paid plan doesn't carry into the next.
        Store.clear()
        PremiumState.setPurchased(false)
    }

    /** The main screen with its recording service, as the launcher (or an invitation link) starts it. */
    private fun startMain(intent: Intent? = null) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The service is built here and its binder handed to bindService, so main binds to this
        // instance.
        val service = Robolectric.buildService(RealTimeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RealTimeService::class.java), service.onBind(Intent(app, RealTimeService::class.java)))
        main = Robolectric.buildActivity(activity_main::class.java, intent).setup().visible().get()
        ShadowLooper.idleMainLooper()
    }

    /** A GPS fix, five seconds after the last. */
    private fun feed(lat: Double, lon: Double) {
        clock += 5000
        feedFix(lat, lon, clock)
    }

    private fun map(): MapboxMap = mainMap(main)

    /** The group screen that the drawer's entry opens (its start and the screen). */
    private fun openGroupScreen(): Pair<Intent, Share_Group> {
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_live_location, 0)
        val start = shadowOf(main).nextStartedActivityForResult
        return start.intent to Robolectric.buildActivity(Share_Group::class.java, start.intent).setup().get()
    }

    /**
     * Each call consumes what it reads, so a later call sees only activities started since.
     */
    private fun startedBy(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun aCreatedGroupIsAppliedItsFriendIsDrawnOnTheMapAndLeavingClearsIt() {
        startMain()
        feed(46.5586, 7.8353)
        val (start, screen) = openGroupScreen()
        // The default is true, so a missing extra fails here as well as a true one.
        assertFalse(start.getBooleanExtra("isStreaming", true))
        screen.requireViewById<View>(R.id.btnCreate).performClick()
        val key = screen.requireViewById<TextView>(R.id.editText_group_key).text.toString()
        // Creating registers the key with the server in the background, under the member HOST.
        waitFor({ "init of $key" }) { server.membersOf(key).containsKey("HOST") }
        val started = ArrayList<Intent>()
        // startedBy consumes intents, so each poll's are kept; otherwise one seen in an earlier
        // poll would be lost.
        waitFor({ "$started" }) { started.addAll(startedBy(screen)); started.any { it.action == Intent.ACTION_CHOOSER } }
        // A free user is told that live location is for the paid plans; the invitation goes through the share chooser.
        assertEquals(38, started.single { it.hasExtra("act_code") }.getIntExtra("act_code", 0))
        val chooser = started.single { it.action == Intent.ACTION_CHOOSER }
        // The chooser wraps the share intent; the invitation text holds the link base followed by
        // the key.
        val invite = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(invite, invite.contains(app.getString(R.string.dynmicLinkurl) + key))

        screen.requireViewById<View>(R.id.apply_button).performClick()
        // The apply button answers 34. Main gets that result as it would from the framework.
        assertEquals(34, shadowOf(screen).resultCode)
        shadowOf(main).receiveResult(start, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // The friend who joined sends a position; the next fix here sends ours and gets the friend's back.
        GroupApiClient(app).sendRequest(46.5601, 7.8402, "update", key, "Joined", "normal", "13/12/2026 10:00")
        feed(46.5590, 7.8353)
        waitFor({ "markers ${map().annotations.filterIsInstance<Marker>().map { it.position }}" }) {
            map().annotations.filterIsInstance<Marker>().any { it.position == LatLng(46.5601, 7.8402) && it.snippet == "13/12/2026 10:00" }
        }
        // The host's stored position is the last fix fed before the marker showed.
        assertEquals(46.5590, server.membersOf(key)["HOST"]!!.lat, 1e-9)

        val (again, leaving) = openGroupScreen()
        // The default is false, so a missing extra fails as well.
        assertTrue(again.getBooleanExtra("isStreaming", false))
        assertEquals(View.VISIBLE, leaving.requireViewById<View>(R.id.leave_button).visibility)
        leaving.requireViewById<View>(R.id.leave_button).performClick()
        assertEquals(35, shadowOf(leaving).resultCode)
        shadowOf(main).receiveResult(again, shadowOf(leaving).resultCode, shadowOf(leaving).resultIntent)
        // Leaving removes the friend's marker as soon as main gets the result.
        assertTrue(map().annotations.filterIsInstance<Marker>().none { it.position == LatLng(46.5601, 7.8402) })
        feed(46.5595, 7.8353)
        // Gives a send time to arrive. The host's stored latitude must still be the fix from
        // before leaving.
        Thread.sleep(300)
        assertEquals(46.5590, server.membersOf(key)["HOST"]!!.lat, 1e-9)
    }

    @Test
    fun aGroupThatTheServerCouldNotRegisterIsNeitherKeptNorShared() {
        startMain()
        // The server is stopped before the group is created, so the registration fails.
        server.stop()
        val screen = openGroupScreen().second
        screen.requireViewById<View>(R.id.btnCreate).performClick()
        val status = screen.requireViewById<TextView>(R.id.status)
        waitFor({ "status ${status.text}" }) { status.text.isNotEmpty() }
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("groupKey", ""))
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.apply_button).visibility)
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.btnCreate).visibility)
        assertTrue(startedBy(screen).none { it.action == Intent.ACTION_CHOOSER })
        // Started again so that stopServer in @After has a server to stop.
        server = GroupServer.start(app.getString(R.string.group_server_url))
    }

    @Test
    fun anInvitationLinkJoinsAKnownGroupAndTheCheckRefusesAnUnknownKey() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The unknown key runs first. The known run writes "person" and "groupKey", which the
        // unknown branch expects absent.
        for (known in listOf(false, true)) {
            val key = if (known) "5d2c6a1e-1111-4f00-9a00-000000000001" else "5d2c6a1e-2222-4f00-9a00-000000000002"
            if (known) {
                // The key is registered before the link is opened, which makes it known to the
                // server.
                GroupApiClient(app).sendRequest(0.0, 0.0, "init", key, "HOST", "normal", "13/12/2026")
                // A paying user, whose plan the store tells once the app has started.
                Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
            }
            // Same form as the invitation: the link base followed by the key.
            startMain(Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.dynmicLinkurl) + key)))
            val start = shadowOf(main).nextStartedActivityForResult
            assertTrue(start.intent.getBooleanExtra("wantToJoin", false))
            startedBy(main)
            // Shown, so that its views may be changed from the main thread only.
            val screen = Robolectric.buildActivity(Share_Group::class.java, start.intent).setup().visible().get()
            val status = screen.requireViewById<TextView>(R.id.status)
            waitFor({ "status ${status.text}" }) { status.text.isNotEmpty() }
            if (known) {
                assertTrue(start.intent.getBooleanExtra("premium", false))
                // A paying user gets no notice 38.
                assertFalse(startedBy(screen).any { it.getIntExtra("act_code", 0) == 38 })
                assertEquals(app.getString(R.string.joining_soon), status.text.toString())
                assertEquals("Joined", prefs.getString("person", ""))
                assertEquals(key, prefs.getString("groupKey", ""))
                screen.requireViewById<View>(R.id.apply_button).performClick()
                assertEquals(34, shadowOf(screen).resultCode)
                assertEquals("Joined", shadowOf(screen).resultIntent.getStringExtra("person"))
            } else {
                assertEquals(app.getString(R.string.are_alone), status.text.toString())
                assertNull(prefs.getString("person", null))
                // Refusing the unknown key registers nothing under it.
                assertFalse(server.membersOf(key).isNotEmpty())
            }
        }
    }

    @Test
    fun theOlderGroupScreenRegistersItsGroupOnTheSameServerAndRefusesAnUnknownKey() {
        // Nothing opens form/Share_Group; it is started here as the group screen is.
        val create = Robolectric.buildActivity(altitude.alarm.erol.apps.form.Share_Group::class.java,
            Intent(app, altitude.alarm.erol.apps.form.Share_Group::class.java).putExtra("premium", true)).setup().get()
        create.requireViewById<View>(R.id.btnCreate).performClick()
        val key = create.requireViewById<TextView>(R.id.form_auto_layout_key).text.toString()
        waitFor({ "init of $key" }) { server.membersOf(key).containsKey("HOST") }
        create.requireViewById<View>(R.id.apply_button).performClick()
        assertEquals(34, shadowOf(create).resultCode)
        assertEquals(key, shadowOf(create).resultIntent.getStringExtra("groupKey"))

        val join = Robolectric.buildActivity(altitude.alarm.erol.apps.form.Share_Group::class.java,
            Intent(app, altitude.alarm.erol.apps.form.Share_Group::class.java).putExtra("wantToJoin", true)
                .putExtra("extGroupKey", "unknown-group-key")).setup().get()
        val status = join.requireViewById<TextView>(R.id.join_status)
        waitFor({ "status ${status.text}" }) { status.text.isNotEmpty() }
        assertEquals(app.getString(R.string.not_exists), status.text.toString())
    }
}
