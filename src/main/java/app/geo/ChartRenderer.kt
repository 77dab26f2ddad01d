package app.geo

import altitude.alarm.erol.apps.R

import android.content.Context
import android.util.Log
import android.util.Pair
import android.view.View
import androidx.core.content.ContextCompat
import app.catalog.UnitSettings
import app.chart.ChartValueSelectedCallback
import app.util.ResourceHelper
import K4.c_2
import K4.e_2
import L4.k_2
import L4.l_2
import L4.m_2
import R4.d_2
import com.github.mikephil.charting.charts.LineChart
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale

/**
 * Chart rendering utilities. Each function builds the entire chart in one call —
 * title, colors, axis formatting, data, etc. Callers just pass the data.
 */
object ChartRenderer {

    // ═══════════════════════════════════════════════════════════
    //  Data helpers
    // ═══════════════════════════════════════════════════════════

    /** Compute total ascent and descent from an elevation profile. */
    @JvmStatic
    fun computeElevationTotals(elevationResults: List<Float>): Pair<Int, Int> {
        // Rises add to ascent and drops add their magnitude to descent; flat steps count toward
        // neither. Example: [10, 15, 12, 12, 20] gives ascent 5 + 8 = 13 and descent 3. Lists with
        // fewer than two values return (0, 0).
        var totalAscent = 0f
        var totalDescent = 0f
        for (i in 1 until elevationResults.size) {
            val diff = elevationResults[i] - elevationResults[i - 1]
            if (diff > 0) totalAscent += diff else if (diff < 0) totalDescent -= diff
        }
        // toInt truncates, so an ascent of 12.9 reports 12.
        return Pair(totalAscent.toInt(), totalDescent.toInt())
    }

    // ═══════════════════════════════════════════════════════════
    //  Altitude-profile graph  (drawAltitudeGraph)
    // ═══════════════════════════════════════════════════════════

    /**
     * Renders the elevation profile. The X coordinate of each sample is
     * *time-in-seconds*, and the bottom axis labels are overridden so `1500` shows as `25:00`.
     */
    @JvmStatic
    fun drawAltitudeGraph(
        con: Context,
        list: List<Float>?,
        d1: Double,
        chart: LineChart
    ) {
        // A null profile hides the chart instead of drawing an empty one.
        if (list == null) {
            Log.i("updateGraph", "[ALT@@] [HistoryAdapter] null")
            chart.visibility = View.GONE
        } else {
            val label: String
            val multiplier: Float
            if (!UnitSettings.metric) { // non-metric
                label = "ft"
                multiplier = 0.3048f
            } else { // metric
                label = "m"
                multiplier = 1f
            }

            // The minimum-size check below applies to the smoothed list, not the raw one.
            val smoothedList = ResourceHelper.smooth(list)

            // Chart description
            val description = c_2()
            description.h(
                ContextCompat.getColor(con, R.color.black)
            )
            description.l(con.getString(R.string.elevation).plus("(").plus(label).plus(")"))
            chart.setDescription(description)

            // Background / grid
            chart.xAxis.G(false)
            chart.setDrawGridBackground(false)
            chart.xAxis.F(false)
            chart.axisRight.g(false)

            // Legend, axis, label colours
            chart.axisLeft.G(true)
            chart.axisLeft.h(
                ContextCompat.getColor(con, R.color.dark_grey)
            )
            chart.xAxis.h(
                ContextCompat.getColor(con, R.color.dark_grey)
            )
            chart.legend.h(
                ContextCompat.getColor(con, R.color.dark_grey)
            )
            chart.legend.G(e_2.d_2.CENTER)

            chart.axisLeft.G(false)
            chart.xAxis.G(false)

            chart.axisLeft.F(false)
            chart.axisRight.F(false)

            // Fewer than 10 smoothed samples hides the chart.
            if (smoothedList.size < 10) {
                chart.visibility = View.GONE
            } else {
                // X axis at the bottom, with time labels instead of raw numbers.
                val xAxis = chart.xAxis
                xAxis.K(object : M4.e_2() {
                    override fun getFormattedValue(value: Float): String {
                        // Fractions of a second are dropped. Examples: 1500 gives "25:00", 3725
                        // gives "1:02:05", and exactly 0 gives "0:00" rather than "00:00".
                        val totalSeconds = value.toInt()
                        val mins = totalSeconds / 60
                        val hrs = mins / 60
                        val minsLeft = mins % 60
                        val secLeft = totalSeconds % 60
                        return when {
                            value == 0f -> "0:00"
                            hrs > 0 -> String.format(Locale.getDefault(), "%d:%02d:%02d", hrs, minsLeft, secLeft)
                            else -> String.format(Locale.getDefault(), "%02d:%02d", minsLeft, secLeft)
                        }
                    }
                })
                xAxis.O(K4.h_2.a_2.BOTTOM)

                chart.visibility = View.VISIBLE

                // Build the LineDataSet, X in seconds. If the caller didn't give us a duration,
                // fall back to 2 s/sample so we still get a sensible axis range.
                val secondsPerSample: Float = if (d1 == -1.0) 2f else (d1 / smoothedList.size).toFloat()

                val values = ArrayList<k_2>()
                var sampleTime = 0f
                for (elev in smoothedList) {
                    // Values are taken as metres; dividing by 0.3048 gives feet, so 100 becomes
                    // about 328.1.
                    values.add(k_2(sampleTime, elev / multiplier))
                    sampleTime += secondsPerSample
                }

                val set1 = m_2(values, con.resources.getString(R.string.elevation_gain) + " (h:m:s)")
                set1.O0(m_2.a_2.HORIZONTAL_BEZIER)
                set1.J0(0.2F)
                set1.I0(ContextCompat.getDrawable(con, R.drawable.fade_red))
                set1.F0(true)
                set1.G0(70)
                set1.p0(
                    ContextCompat.getColor(con, R.color.altitude_graph)
                )
                set1.N0(false)
                set1.q0(false)
                chart.data = l_2(set1)
                chart.invalidate()
                chart.refreshDrawableState()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  Distance graph  (drawDistanceGraph)
    // ═══════════════════════════════════════════════════════════

    /** Distance between two LatLng points, in metres. */
    fun distanceBetween(start: LatLng, end: LatLng): Float =
        org.osmdroid.util.f_2(start.b(), start.c())
            .k(org.osmdroid.util.f_2(end.b(), end.c()))
            .toFloat()

    /**
     * Renders the distance-vs-elevation line chart.
     *
     * @param positions full GPS track.
     * @param elevationResults  one elevation value per position.
     * @param chart the [LineChart] to render into.
     * @param chartValueSelectedCallback fires when the user picks a point on the chart; gives us the LatLng
     *                 that corresponds to that X value.
     */
    fun drawDistanceGraph(
        con: Context,
        positions: List<LatLng>?,
        elevationResults: List<Float>?,
        chart: LineChart,
        chartValueSelectedCallback: ChartValueSelectedCallback
    ) {
        // Elevations are read by the same index as positions, so the two lists must match
        // one-to-one.
        if (positions == null || elevationResults == null || positions.size != elevationResults.size) {
            Log.i("updateGraph", "[ALT@@] [HistoryAdapter] null or mismatch")
            chart.visibility = View.GONE
            return
        }

        chart.visibility = View.VISIBLE
        chart.setBackgroundColor(ContextCompat.getColor(con, android.R.color.white))


        val label: String
        val multiplier: Float
        if (!UnitSettings.metric) { // non-metric
            label = "ft"
            // Both distance and elevation are multiplied by this factor, so 1000 m becomes 3280.84
            // ft. Distance stays in feet and is not converted to miles.
            multiplier = 3.28084f
        } else { // metric
            label = "m"
            multiplier = 1f
        }

        // Chart description
        val description = c_2()
        description.h(
            ContextCompat.getColor(con, R.color.black)
        )
        description.l(con.getString(2132017433).plus(" (").plus(label).plus(")"))
        chart.description = description

        // Background / grid
        chart.setDrawGridBackground(false)
        chart.xAxis.F(false)
        chart.axisRight.g(false)

        // Legend, axis, label colours
        chart.axisLeft.h(
            ContextCompat.getColor(con, R.color.grey)
        )
        chart.xAxis.h(
            ContextCompat.getColor(con, R.color.grey)
        )
        chart.legend.h(
            ContextCompat.getColor(con, R.color.grey)
        )
        chart.legend.G(e_2.d_2.CENTER)

        chart.axisLeft.G(false)
        chart.xAxis.G(false)

        chart.axisLeft.F(false)
        chart.axisRight.F(false)

        chart.setDragEnabled(true)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)

        // X values are cumulative distance; Y is the elevation in the display unit.
        var distance = 0f
        val values = ArrayList<k_2>()
        // Starting at 1 gives n positions n - 1 entries, and a single position gives none. The
        // first entry's x is the length of the first segment, and its y comes from
        // elevationResults[1].
        for (i in 1 until positions.size) {
            distance += distanceBetween(positions[i - 1], positions[i]) * multiplier
            values.add(k_2(distance, elevationResults[i] * multiplier))
        }

        val set1 = m_2(values, con.getString(R.string.distance) + " (" + label + ")")
        set1.F0(true)
        set1.G0(70)
        set1.p0(
            ContextCompat.getColor(con, R.color.app_light_green)
        )
        set1.N0(false)
        set1.q0(false)
        chart.data = l_2(set1)

        // Selection callback: when the user taps a point, report the matching GPS coordinate.
        chart.setOnChartValueSelectedListener(ChartSelectionListener(positions, chartValueSelectedCallback))

        chart.invalidate()
    }

    /**
     * Serves as the chart's selection listener and maps the selected entry back to a track
     * position.
     */
    class ChartSelectionListener (
        private val positions: List<LatLng>,
        private val callback: ChartValueSelectedCallback
    ) : ChartValueSelectedCallback, d_2 {

        override fun a() {
            // Nothing to report when the selection is cleared.
        }

        override fun c(entry: k_2?, highlight: N4.c_2?) {
            if (entry == null) return
            // f() is truncated to an Int and used as an index; values at or beyond positions.size
            // are ignored.
            if (positions.size > entry.f().toInt()) {
                callback.onPointSelected(
                    positions[entry.f().toInt()]
                )
            } else {
                return
            }
        }

    }

}
