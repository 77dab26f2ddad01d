package altitude.alarm.erol.apps

import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [what] holds (10 s at most), then asserts it, with [state] as the failure message. */
fun waitFor(state: () -> String = { "" }, what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!what() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    // Checked once more after the deadline, so a condition that became true on the last pass still
    // passes.
    assertTrue(state(), what())
}
