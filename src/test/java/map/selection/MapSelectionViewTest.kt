package map.selection

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import app.maptrack.MapStyleProp
import app.maptrack.ResourceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import premium.PremiumState

@RunWith(RobolectricTestRunner::class)
class MapSelectionViewTest {
    private val picks = mutableListOf<Pair<MapStyleProp, Boolean>>()

    @After
    fun unpaid() = PremiumState.setPurchased(false)

    /** Taps the n-th style of the picker's first row (three to a row, spaced evenly). */
    private fun tapStyle(n: Int) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        val styles = ResourceHelper.basicStyles()
        view.setContent { MapSelectionView(styles, styles[0]) { map, locked -> picks += map to locked } }
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        ShadowLooper.idleMainLooper()
        val density = activity.resources.displayMetrics.density
        val item = 74 * density
        val gap = (view.width - 16 * density - 3 * item) / 4
        val x = 8 * density + gap * (n + 1) + item * (n + 0.5f)
        val y = 8 * density + 37 * density
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun premiumStyleIsOpenOncePurchased() {
        PremiumState.setPurchased(true)
        tapStyle(2)
        assertEquals(listOf(ResourceHelper.basicStyles()[2] to false), picks)
    }
}
