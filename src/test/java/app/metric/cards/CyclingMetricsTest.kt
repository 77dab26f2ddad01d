package app.metric.cards

import altitude.alarm.erol.apps.R
import app.geo.PrefsUtils
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CyclingMetricsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tappingACardCyclesItsMetricPersistsItAndSkipsASecondChart() {
        val cards = MutableStateFlow<List<MetricViewInfo>>(emptyList())
        val metrics = CyclingMetrics(app, cards)
        metrics.setPage(0)
        assertEquals(app.getString(R.string.trip_speed), cards.value[0].title)

        metrics.cycleMetric(0)
        // The choice is saved as the MetricType ordinal under "MetricCyc" plus the slot index. The
        // -1 default would mean nothing was saved.
        assertEquals(CyclingMetrics.MetricType.ALTITUDE.ordinal, PrefsUtils.getPrefInt(app, "MetricCyc0", -1))
        assertEquals(app.getString(R.string.trip_alt), cards.value[0].title)
        // A new helper reads the saved choice back.
        CyclingMetrics(app, cards).setPage(0)
        assertEquals(app.getString(R.string.trip_alt), cards.value[0].title)

        // Slot 6 shows the compass; the chart after it is skipped while slot 4 shows the chart.
        metrics.cycleMetric(6)
        assertEquals(CyclingMetrics.MetricType.DISTANCE.ordinal, PrefsUtils.getPrefInt(app, "MetricCyc6", -1))
    }
}
