package altitude.alarm.erol.apps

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
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun button(view: View, text: String): Button =
        if (view is Button && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { runCatching { button(g.getChildAt(it), text) }.getOrNull() } }
            ?: throw AssertionError("no button $text")

    @Test
    fun helpOnTheBottomBarShowsTheFourSlidesAndDoneClosesIt() {
        val main = startMain()
        main.binding.helpButton.performClick()
        val help = Robolectric.buildActivity(HelpIntro::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val root = help.window.decorView
        assertTrue(texts(root).toString(), texts(root).contains(help.getString(R.string.title_showcase_1)))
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
                    id = "f$i"; type = kind; trailId = "t$i"; trailName = "Trail $i"; rating = stars; userId = "u"
                })
            }
        }
        PrefsUtils.putPrefBoolean(app, "suggest_review", true)
        val main = startMain()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_feedback, 0)
        val feedback = Robolectric.buildActivity(altitude.alarm.erol.apps.listView.FeedbackActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().visible().get()
        val list = feedback.findViewById<ListView>(R.id.lvFeedback)!!
        assertEquals(listOf("Trail 1: comment", "Trail 0: ★ 4"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        feedback.findViewById<View>(R.id.mbNo)!!.performClick()
        assertFalse(PrefsUtils.getPrefBoolean(app, "suggest_review", true))
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun withNothingStoredTheNotificationAndFeedbackListsSaySo() {
        val main = startMain()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_notifications, 0)
        val list = Robolectric.buildActivity(altitude.alarm.erol.apps.listView.NotificationActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvMessage)!!.visibility)
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_feedback, 0)
        val feedback = Robolectric.buildActivity(altitude.alarm.erol.apps.listView.FeedbackActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.tvMessage)!!.visibility)
        feedback.findViewById<View>(R.id.mbOK)!!.performClick()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun theLegendFromTheDrawerNamesTheMapsMarkers() {
        val main = startMain()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_legend, 0)
        val legend = Robolectric.buildActivity(altitude.alarm.erol.apps.maps.Legened::class.java,
            shadowOf(main).nextStartedActivity).setup().visible().get()
        val shown = texts(legend.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf(legend.getString(R.string.legend_start),
            legend.getString(R.string.legend_end), legend.getString(R.string.legend_recording))))
    }
}
