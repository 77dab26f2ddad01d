package altitude.alarm.erol.apps

import android.content.Intent
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import app.geo.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewAppWidgetTest {
    @Test
    fun widgetShowsAltitudeAndDistanceAndItsSyncOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // The widget reads these two prefs when it is updated.
        PrefsUtils.putPrefString(app, "widget_alt", "1650m")
        PrefsUtils.putPrefString(app, "widget_dist", "2.5km")
        val views = RemoteViews(app.packageName, R.layout.new_app_widget)
        NewAppWidget.updateWidgetViews(views, app)
        // Inflates the RemoteViews into real views, so their texts can be read.
        val view = views.apply(app, FrameLayout(app))
        assertEquals("1650m", view.findViewById<TextView>(R.id.AltWid)!!.text.toString())
        assertEquals("2.5km", view.findViewById<TextView>(R.id.distValWid)!!.text.toString())

        // The action string that the sync button sends. Receiving it starts the main screen.
        NewAppWidget().onReceive(app, Intent("automaticWidgetSyncButtonClick"))
        assertEquals(activity_main::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
