package altitude.alarm.erol.apps

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.geo.PrefsUtils
import app.notes.db.NotificationStore
import app.notes.model.UserNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startMain(): activity_main {
        // Granted before the activity is built, so its setup already finds location allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
    }

    /** The screen that the drawer's [item] opens from the main screen. */
    private fun <T : Activity> fromDrawer(main: activity_main, item: Int, screen: Class<T>): T {
        // Robolectric only records the activity the drawer item starts, so the screen is built
        // from that recorded intent.
        main.binding.navigationView.menu.performIdentifierAction(item, 0)
        return Robolectric.buildActivity(screen, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    /**
     * Walks the tree depth-first, so texts come in layout order. Buttons count too, being
     * TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first matching button in depth-first order. A subtree without one throws, and
     * runCatching turns that into null so the search goes on with its siblings. Only a tree with
     * no match at all fails.
     */
    private fun button(view: View, text: String): Button =
        if (view is Button && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { runCatching { button(g.getChildAt(it), text) }.getOrNull() } }
            ?: throw AssertionError("no button $text")

    @Test
    fun helpOnTheBottomBarShowsTheFourSlidesAndDoneClosesIt() {
        val main = startMain()
        main.binding.helpButton.performClick()
        val help = Robolectric.buildActivity(HelpIntro::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        // Runs the posted work so the first slide is showing before its texts are read.
        ShadowLooper.idleMainLooper()
        val root = help.window.decorView
        assertTrue(texts(root).toString(), texts(root).contains(help.getString(R.string.title_showcase_1)))
        // Three NEXT taps lead from slide 1 to slide 4, where DONE appears.
        repeat(3) {
            button(root, "NEXT").performClick()
            ShadowLooper.idleMainLooper()
        }
        assertTrue(texts(root).contains(help.getString(R.string.title_showcase_4)))
        button(root, "DONE").performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun feedbackListsTheRatingsAndCommentsOnTheUsersTrailsAndNoStopsTheReviewSuggestion() {
        NotificationStore(app).use { store ->
            listOf("rating" to "4", "comment" to null, "upload" to null).forEachIndexed { i, (kind, stars) ->
                store.insertNotification(UserNotification().apply {
                    // Only the rating entry gets stars. The upload entry is expected to be left
                    // out, and the comment to come before the rating.
                    id = "f$i"; type = kind; trailId = "t$i"; trailName = "Trail $i"; rating = stars; userId = "u"
                })
            }
        }
        // Set to true so the review suggestion, and its No button, are shown.
        PrefsUtils.putPrefBoolean(app, "suggest_review", true)
        val main = startMain()
        val feedback = fromDrawer(main, R.id.nav_feedback, altitude.alarm.erol.apps.listView.FeedbackActivity::class.java)
        val list = feedback.findViewById<ListView>(R.id.lvFeedback)!!
        assertEquals(listOf("Trail 1: comment", "Trail 0: ★ 4"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        feedback.findViewById<View>(R.id.mbNo)!!.performClick()
        // The default is true, so this passes only if false was stored.
        assertFalse(PrefsUtils.getPrefBoolean(app, "suggest_review", true))
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun withNothingStoredTheNotificationAndFeedbackListsSaySo() {
        val main = startMain()
        val list = fromDrawer(main, R.id.nav_notifications, altitude.alarm.erol.apps.listView.NotificationActivity::class.java)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvMessage)!!.visibility)
        val feedback = fromDrawer(main, R.id.nav_feedback, altitude.alarm.erol.apps.listView.FeedbackActivity::class.java)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.tvMessage)!!.visibility)
        feedback.findViewById<View>(R.id.mbOK)!!.performClick()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun theLegendFromTheDrawerNamesTheMapsMarkers() {
        val main = startMain()
        val legend = fromDrawer(main, R.id.nav_legend, altitude.alarm.erol.apps.maps.Legened::class.java)
        val shown = texts(legend.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf(legend.getString(R.string.legend_start),
            legend.getString(R.string.legend_end), legend.getString(R.string.legend_recording))))
    }
}
