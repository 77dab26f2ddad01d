package altitude.alarm.erol.apps

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.geo.PrefsUtils
import app.notes.db.NotificationStore
import app.notes.model.UserNotification
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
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
import search.GeoResponse
import server.trails.TrailsServer
import java.io.File

/**
 * Alarms are fired by sending their scheduled PendingIntent, and the notifications are read back
 * by id: 2 for the weekly summary, 5 for new notifications and 6 for the explore reminder.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private var server: TrailsServer? = null

    @Before
    fun setUp() {
        // Without this grant no notification may be posted, and the assertNull checks on ids 5 and
        // 6 would pass for the wrong reason.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // The signed-in user is process-wide, so it is signed out here to keep it from reaching
        // the next test.
        FirebaseAuth.getInstance().signOut()
        // Null in tests that start no server; stopping it frees the base URL for the next test.
        server?.stop()
    }

    /** The actions of the alarms that are scheduled, with their repeat intervals. */
    private fun scheduled(): Map<String, Long> =
        alarms.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.action!! to it.interval }

    /** The system delivers the alarm: its PendingIntent, as scheduled, is sent and the receiver runs. */
    private fun fire(action: String) {
        // first throws when the action is not scheduled, so firing also checks that the alarm
        // exists. Idling the main looper then runs the receiver.
        alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == action }.operation!!.send()
        ShadowLooper.idleMainLooper()
    }

    /**
     * A missing big text becomes the string "null", so the contains checks fail with that text
     * shown.
     */
    private fun bigText(notification: Notification) = notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString()

    private fun boot() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun bootSchedulesTheDailyAndTwoWeeklyAlarmsAndTheWeeklySummaryOnlyWhenItsSettingIsOn() {
        boot()
        assertEquals(mapOf("my_trails_action" to AlarmManager.INTERVAL_DAY, "recommended_trails_action" to 14 * AlarmManager.INTERVAL_DAY),
            scheduled())

        // The copy is needed because cancel changes the scheduled list. Clearing first means the
        // size of 3 counts only what the second boot scheduled.
        alarms.scheduledAlarms.toList().forEach { (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it.operation!!) }
        PrefsUtils.putPrefBoolean(app, "key_notification_weekly_summary", true)
        boot()
        assertEquals(7 * AlarmManager.INTERVAL_DAY, scheduled()["my_summary_action"])
        assertEquals(3, scheduled().size)
    }

    @Test
    fun theWeeklyGoalSetOnItsScreenSchedulesTheSummaryWithTheWeeksFiguresAgainstTheGoal() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        // The start schedules the daily fetch and the explore reminder; the weekly summary waits for a goal.
        assertEquals(setOf("my_trails_action", "recommended_trails_action"), scheduled().keys)
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_goal, 0)
        val goals = Robolectric.buildActivity(setGoals::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The summary is scheduled as soon as the goal screen is set up, before any goal is saved.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, scheduled()["my_summary_action"])
        // The user saves the goal that the picker shows first, 20 km.
        assertEquals(20, goals.findViewById<com.shawnlin.numberpicker.NumberPicker>(R.id.picker_number)!!.value)
        goals.findViewById<android.view.View>(R.id.positive_button)!!.performClick()
        assertEquals(20, PrefsUtils.getPrefInt(app, "weekly_goal_km", -1))

        // This week's trips as the store keeps them; the store's first trip (index 1) counts in none of the totals
        // (Trip.computeWeekStats), nor does last year's.
        val now = System.currentTimeMillis()
        fun trip(km: Double, gain: Int, alts: String, time: Long) =
            """{"isRoute":1,"gDistanceMetric":$km,"elevationM":$gain,"scalars":$alts,"timeMillis":$time,"title":"t"}"""
        File(main.filesDir.path + "trip.json").writeText("""{"trip":[{},${trip(3.0, 100, "[1000,1100]", now)},""" +
            "${trip(9.0, 250, "[1000,1100,1250]", now)},${trip(6.0, 700, "[1200,1900,1800]", now)}," +
            "${trip(40.0, 900, "[900,2500]", now - 366L * 86_400_000)}]}")
        // Counted trips are 9 km and 6 km: distance 15, ascent 250 + 700 = 950, and the highest
        // altitude is 1,900. Against the 20 km goal that is 15 / 20 = 75%.
        fire("my_summary_action")

        val summary = notifications.getNotification(2)
        assertEquals(app.getString(R.string.weekly_summary), summary.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        val text = bigText(summary)
        assertTrue(text, text.contains("${app.getString(R.string.distance)}: 15KM"))
        assertTrue(text, text.contains("${app.getString(R.string.ascent)}: 950M"))
        assertTrue(text, text.contains("${app.getString(R.string.max_altitude)}: 1,900M"))
        assertTrue(text, text.contains("${app.getString(R.string.goal)} 75% ${app.getString(R.string.achieved)}"))
    }

    private fun notification(id: String, trail: String, rating: String?) = UserNotification().apply {
        this.id = id; type = "rating"; trailId = "$trail.json"; trailName = trail; this.rating = rating; userId = "rater"
    }

    /**
     * The store is closed after each read, because waitFor calls this repeatedly.
     */
    private fun storedIds() = NotificationStore(app).use { store -> store.getAllNotifications().map { it.id } }

    @Test
    fun theDailyFetchStoresTheSignedInUsersNewNotificationsOnceAndTheyAreListed() {
        server = TrailsServer.start(app.getString(R.string.trails_api_base_url))
        // Both notifications are timestamped far in the past, so the first fetch stores them both.
        server!!.userNotifications.add("hiker-n", notification("n1", "Ridge walk", "4"), 1_000L)
        server!!.userNotifications.add("hiker-n", notification("n2", "Lake loop", "5"), 2_000L)
        boot()
        fire("my_trails_action")
        assertNull("signed out: nothing fetched", notifications.getNotification(5))

        // The credential id matches the key the server stores the notifications under.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("hiker-n", null))
        fire("my_trails_action")
        // The fetch completes asynchronously, so the store is polled until both notifications
        // arrive.
        waitFor({ "${storedIds()}" }) { storedIds().size == 2 }
        assertEquals(app.getString(R.string.notifications_new_notifications),
            notifications.getNotification(5).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())

        // The next fetch asks for what came after the last one: only the new notification is stored.
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // Timestamped a minute ahead, so it falls after the previous fetch.
        server!!.userNotifications.add("hiker-n", notification("n3", "Col du Pas", null), System.currentTimeMillis() + 60_000)
        Thread.sleep(5)
        fire("my_trails_action")
        waitFor({ "${storedIds()}" }) { storedIds().size == 3 }
        // Newest first. n1 and n2 are not stored a second time.
        assertEquals(listOf("n3", "n2", "n1"), storedIds())

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_notifications, 0)
        val list = Robolectric.buildActivity(altitude.alarm.erol.apps.listView.NotificationActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().visible().get()
        val rows = list.findViewById<ListView>(R.id.lst)!!
        assertEquals(3, rows.adapter.count)
        // Rows keep the store's newest-first order, so n1, the earliest, is row 2.
        val first = rows.adapter.getView(2, null, rows)
        assertEquals("Ridge walk", first.findViewById<TextView>(R.id.notification_title)!!.text.toString())
        assertEquals("rating ★ 4", first.findViewById<TextView>(R.id.notification_text)!!.text.toString())
    }

    @Test
    fun theExploreReminderIsPostedOnlyWhenTrailsWereFoundAndOpensTheTrailSearch() {
        server = TrailsServer.start(app.getString(R.string.trails_api_base_url))
        boot()
        fire("recommended_trails_action")
        // Absence has no event to wait for, so a fixed wait gives the search time to finish before
        // checking.
        Thread.sleep(1500)
        ShadowLooper.idleMainLooper()
        assertNull(notifications.getNotification(6))

        server!!.search.addTrail(GeoResponse.SearchItem().apply {
            fileName = "ridge.json"; title = "Ridge"; lat = 46.5; lon = 7.8; id = "ridge.json"; distanceMetric = 8.0; diffSec = 3600.0
        }, "US", System.currentTimeMillis(), false)
        fire("recommended_trails_action")
        waitFor { notifications.getNotification(6) != null }
        val explore = notifications.getNotification(6)
        assertEquals(app.getString(R.string.explore_new_trails), explore.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        val opens = shadowOf(explore.contentIntent).savedIntent
        assertEquals(activity_main::class.java.name, opens.component!!.className)
        assertEquals("ACTION_EXPLORE_TRAILS", opens.action)
    }
}
