package catalog

import altitude.alarm.erol.apps.R
import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

/**
 * The altitude profile of the followed track on the navigation panel's chart: the whole profile in grey and, over
 * it, the part already walked up to the engine's current point (its "graphProg" index) in the accent colour. After
 * the route is reversed ("revert") the profile runs the other way, as the engine's points do.
 */
class AltitudeView(private val context: Context, private val chart: LineChart, alts: FloatArray?) {
    /**
     * A null profile becomes empty, and then draw does nothing.
     */
    private var altitudes: List<Float> = alts?.toList() ?: emptyList()
    private var progress = 0

    fun setup() {
        chart.description.setEnabled(false)
        chart.legend.setEnabled(false)
        chart.axisRight.setEnabled(false)
        chart.setTouchEnabled(false)
        draw()
    }

    /** Marks the profile walked up to the point at this index; a revert first turns the profile round. */
    fun setProgress(index: Int, revert: Boolean) {
        // Each call with revert set turns the list round again, so two reverts restore the first
        // order.
        if (revert) altitudes = altitudes.reversed()
        // Clamped to the list. For example, index 500 on 100 samples gives 99. coerceAtLeast keeps
        // the upper bound at 0 or above, since coerceIn throws when the upper bound is below the
        // lower one.
        progress = index.coerceIn(0, (altitudes.size - 1).coerceAtLeast(0))
        draw()
    }

    private fun draw() {
        if (altitudes.isEmpty()) return
        val all = LineDataSet(altitudes.mapIndexed { i, a -> Entry(i.toFloat(), a) }, "")
        all.setColor(ContextCompat.getColor(context, R.color.grey))
        all.setDrawCircles(false)
        all.setDrawValues(false)
        // take(progress + 1) includes the current point, so progress 0 still marks the first
        // sample.
        val done = LineDataSet(altitudes.take(progress + 1).mapIndexed { i, a -> Entry(i.toFloat(), a) }, "")
        done.setColor(ContextCompat.getColor(context, R.color.colorAccent))
        done.setLineWidth(3f)
        done.setDrawCircles(false)
        done.setDrawValues(false)
        chart.data = LineData(all, done)
        chart.invalidate()
    }
}
