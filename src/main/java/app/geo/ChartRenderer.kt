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
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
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
        durationSec: Double,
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
            val description = Description()
            description.setTextColor(
                ContextCompat.getColor(con, R.color.black)
            )
            description.setText(con.getString(R.string.elevation).plus("(").plus(label).plus(")"))
            chart.description = description

            // Background / grid
            chart.xAxis.setDrawGridLines(false)
            chart.setDrawGridBackground(false)
            chart.xAxis.setDrawAxisLine(false)
            chart.axisRight.setEnabled(false)

            // Legend, axis, label colours
            chart.axisLeft.setDrawGridLines(true)
            chart.axisLeft.setTextColor(
                ContextCompat.getColor(con, R.color.dark_grey)
            )
            chart.xAxis.setTextColor(
                ContextCompat.getColor(con, R.color.dark_grey)
            )
            chart.legend.setTextColor(
                ContextCompat.getColor(con, R.color.dark_grey)
            )
            chart.legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)

            chart.axisLeft.setDrawGridLines(false)
            chart.xAxis.setDrawGridLines(false)

            chart.axisLeft.setDrawAxisLine(false)
            chart.axisRight.setDrawAxisLine(false)

            // Fewer than 10 smoothed samples hides the chart.
            if (smoothedList.size < 10) {
                chart.visibility = View.GONE
            } else {
                // X axis at the bottom, with time labels instead of raw numbers.
                val xAxis = chart.xAxis
                xAxis.setValueFormatter(object : ValueFormatter() {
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
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)

                chart.visibility = View.VISIBLE

                // Build the LineDataSet, X in seconds. If the caller didn't give us a duration,
                // fall back to 2 s/sample so we still get a sensible axis range.
                val secondsPerSample: Float = if (durationSec == -1.0) 2f else (durationSec / smoothedList.size).toFloat()

                val values = ArrayList<Entry>()
                var sampleTime = 0f
                for (elev in smoothedList) {
                    // Values are taken as metres; dividing by 0.3048 gives feet, so 100 becomes
                    // about 328.1.
                    values.add(Entry(sampleTime, elev / multiplier))
                    sampleTime += secondsPerSample
                }

                val set1 = LineDataSet(values, con.resources.getString(R.string.elevation_gain) + " (h:m:s)")
                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
                set1.setCubicIntensity(0.2F)
                set1.setFillDrawable(ContextCompat.getDrawable(con, R.drawable.fade_red))
                set1.setDrawFilled(true)
                set1.setFillAlpha(70)
                set1.setColor(
                    ContextCompat.getColor(con, R.color.altitude_graph)
                )
                set1.setDrawCircles(false)
                set1.setDrawValues(false)
                chart.data = LineData(set1)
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
        org.osmdroid.util.GeoPoint(start.latitude, start.longitude)
            .distanceToAsDouble(org.osmdroid.util.GeoPoint(end.latitude, end.longitude))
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
        val description = Description()
        description.setTextColor(
            ContextCompat.getColor(con, R.color.black)
        )
        description.setText(con.getString(2132017433).plus(" (").plus(label).plus(")"))
        chart.description = description

        // Background / grid
        chart.setDrawGridBackground(false)
        chart.xAxis.setDrawAxisLine(false)
        chart.axisRight.setEnabled(false)

        // Legend, axis, label colours
        chart.axisLeft.setTextColor(
            ContextCompat.getColor(con, R.color.grey)
        )
        chart.xAxis.setTextColor(
            ContextCompat.getColor(con, R.color.grey)
        )
        chart.legend.setTextColor(
            ContextCompat.getColor(con, R.color.grey)
        )
        chart.legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)

        chart.axisLeft.setDrawGridLines(false)
        chart.xAxis.setDrawGridLines(false)

        chart.axisLeft.setDrawAxisLine(false)
        chart.axisRight.setDrawAxisLine(false)

        chart.setDragEnabled(true)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)

        // X values are cumulative distance; Y is the elevation in the display unit.
        var distance = 0f
        val values = ArrayList<Entry>()
        // Starting at 1 gives n positions n - 1 entries, and a single position gives none. The
        // first entry's x is the length of the first segment, and its y comes from
        // elevationResults[1].
        for (i in 1 until positions.size) {
            distance += distanceBetween(positions[i - 1], positions[i]) * multiplier
            values.add(Entry(distance, elevationResults[i] * multiplier, i))
        }

        val set1 = LineDataSet(values, con.getString(R.string.distance) + " (" + label + ")")
        set1.setDrawFilled(true)
        set1.setFillAlpha(70)
        set1.setColor(
            ContextCompat.getColor(con, R.color.app_light_green)
        )
        set1.setDrawCircles(false)
        set1.setDrawValues(false)
        chart.data = LineData(set1)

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
    ) : OnChartValueSelectedListener {

        override fun onNothingSelected() {
            // Nothing to report when the selection is cleared.
        }

        override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
            if (entry == null) return
            // Each entry carries the index of its track position; values at or beyond
            // positions.size are ignored.
            if (positions.size > entry.data as Int) {
                callback.onPointSelected(
                    positions[entry.data as Int]
                )
            } else {
                return
            }
        }

    }

}
