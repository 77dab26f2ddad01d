package app.metric.cards

import android.content.Context
import android.util.Log
import altitude.alarm.erol.apps.R
import app.geo.PrefsUtils
import app.geo.TrailUtils.UnitFormatter
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Turns trip data into the list of cards in the shared flow, keeping each on-screen slot's chosen
 * metric in preferences.
 */
class CyclingMetrics
    (
        private val context: Context,
        private val cardInfos:MutableStateFlow<List<MetricViewInfo>>
) {

    companion object {
    }

    private var pageIndex:Int=0

    enum class MetricType {
        /**
         * Ordinals must match the order of metricCards: each slot value is both a MetricType
         * ordinal and an index into that list.
         */
        DISTANCE, SPEED, ALTITUDE, ELEVATION, AVG_SPEED, PACE, PEAK_ALT, MOVING_TIME, COMPASS, CHART
    }

    var speedSlot: Int = 0
    var distanceSlot: Int = 1
    var altitudeSlot: Int = 2
    var movingTimeSlot: Int = 3
    var chartSlot: Int = 4
    var elevationSlot: Int = 5
    var compassSlot: Int = 6
    var avgSpeedSlot: Int = 7
    var paceSlot: Int = 8
    // True when some slot already shows the chart, so cycling can keep the chart in at most one
    // slot.
    var chartSelected: Boolean
    var metricCards: List<() -> MetricViewInfo>

    val cyclingData=CyclingData(0f, 0f, 0f, 0, 0.0,
        "-", 0, "-", -1f)

    var slotOrder = IntArray(0)
    var unitHelper:UnitFormatter = UnitFormatter(context)

    // Preference keys MetricCyc0..8 are positions in slotOrder; cycleMetric writes back with the
    // same key scheme.
    init {
        speedSlot = PrefsUtils.getPrefInt(context, "MetricCyc0", MetricType.SPEED.ordinal)
        distanceSlot = PrefsUtils.getPrefInt(context, "MetricCyc1", MetricType.DISTANCE.ordinal)
        altitudeSlot = PrefsUtils.getPrefInt(context, "MetricCyc2", MetricType.ALTITUDE.ordinal)
        movingTimeSlot = PrefsUtils.getPrefInt(context, "MetricCyc3", MetricType.MOVING_TIME.ordinal)
        chartSlot = PrefsUtils.getPrefInt(context, "MetricCyc4", MetricType.CHART.ordinal)
        elevationSlot = PrefsUtils.getPrefInt(context, "MetricCyc5", MetricType.ELEVATION.ordinal)
        compassSlot = PrefsUtils.getPrefInt(context, "MetricCyc6", MetricType.COMPASS.ordinal)
        avgSpeedSlot = PrefsUtils.getPrefInt(context, "MetricCyc7", MetricType.AVG_SPEED.ordinal)
        paceSlot = PrefsUtils.getPrefInt(context, "MetricCyc8", MetricType.PACE.ordinal)
        chartSelected = (speedSlot == MetricType.CHART.ordinal)||
                (distanceSlot == MetricType.CHART.ordinal)||
                (altitudeSlot == MetricType.CHART.ordinal)||
                (movingTimeSlot == MetricType.CHART.ordinal)||
                (chartSlot == MetricType.CHART.ordinal)||
                (elevationSlot == MetricType.CHART.ordinal)||
                (compassSlot == MetricType.CHART.ordinal)||
                (avgSpeedSlot == MetricType.CHART.ordinal)||
                (paceSlot == MetricType.CHART.ordinal)
        // slotOrder[position] holds an index into metricCards; there are always nine positions.
        slotOrder = intArrayOf(speedSlot, distanceSlot, altitudeSlot, movingTimeSlot, chartSlot,
            elevationSlot, compassSlot, avgSpeedSlot, paceSlot)
        unitHelper.getDistanceUnit(cyclingData.distance)

        // Order here is the index space for slotOrder and must follow MetricType: distance 0 …
        // compass 8, chart 9.
        metricCards = mutableListOf (
            {val metricValue = unitHelper.formatDistance(cyclingData.distance, "", false);
                MetricViewInfo(R.drawable.route_24dp,
                    metricValue,
                    unitHelper.getDistanceUnit(cyclingData.distance),
                    context.getString(R.string.trip_distance)) ;
            },
            {
                val metricValue = unitHelper.formatSpeed(cyclingData.speed, "", false);
                MetricViewInfo(R.drawable.speedometer_24dp,
                    metricValue,
                    unitHelper.getSpeedLabel(context),
                    context.getString(R.string.trip_speed))
                        },
            {
                val metricValue = unitHelper.formatDistance(cyclingData.altitude.toFloat(
                    ), "", false);
                MetricViewInfo(R.drawable.altitude_24dp,
                    metricValue,
                    unitHelper.getDistanceUnit(cyclingData.altitude.toFloat()),
                    context.getString(R.string.trip_alt))
                        },
            {
                val metricValue = unitHelper.formatDistance(cyclingData.elevGain.toFloat(
                    ), "", false);
                MetricViewInfo(R.drawable.bar_chart_24dp,
                    metricValue,
                    unitHelper.getDistanceUnit(cyclingData.elevGain.toFloat()),
                    context.getString(R.string.trip_elev_gain))
                        },

            {
                val metricValue = unitHelper.formatSpeed(cyclingData.avgSpeed, "", false);
                MetricViewInfo(R.drawable.speedometer_24dp,
                    metricValue,
                    unitHelper.getSpeedLabel(context),
                    context.getString(R.string.avg_speed))
                        },
            {
                val metricValue = cyclingData.pace;
                MetricViewInfo(R.drawable.running_pace_24dp,
                    metricValue,
                    "",
                    context.getString(R.string.pace))
                        },
            {
                val metricValue = unitHelper.formatDistance(cyclingData.PeakAlt.toFloat(
                    ), "", false);
                MetricViewInfo(R.drawable.north_24dp,
                    metricValue,
                    unitHelper.getDistanceUnit(cyclingData.PeakAlt.toFloat()),
                    context.getString(R.string.max_altitude))
                        },
            {
                val metricValue = cyclingData.tripMovingTimeStr;
                MetricViewInfo(R.drawable.thumb_up_24dp,
                    metricValue,
                    "",
                    context.getString(R.string.trip_moving_time))
                        },
            {MetricViewInfo(
                -1, "DUMMY", "DUMMY", "CompassView", cyclingData.azimuth,
                    )},
            { MetricViewInfo(-1, "DUMMY", "DUMMY", "chart",
                cyclingData.azimuth,
            )}
        )
        // The flow holds cards from construction, before any trip update arrives.
        publishCards(true)
    }

    // Initially emits the first four cards; afterwards the cards of the slots shown up to the current page
    private fun publishCards(initial:Boolean = false) {
        val list = mutableListOf<MetricViewInfo>()
        if (initial) {
            Log.d("CyclingMetrics", "1 range 0 - 4")
            // The first publish takes metricCards 0..3 directly, ignoring saved slot choices until
            // the next update.
            metricCards.subList(0, 4).forEach { list += it() }
        }
        else {
            // Each page reveals two more slots: page 0 shows 4, page 1 shows 6, page 2 shows 8.
            // With nine slots, page 3 would ask for 10 and index past slotOrder.
            val itemCount = 4 + pageIndex * 2
            (0..<itemCount).forEach { i -> list += metricCards[slotOrder[i]]() }
        }
        cardInfos.value = list
    }

    fun cycleMetric(index:Int) {
        // The chart is recognised by its title, so the "chart" string must stay in step with its
        // entry below.
        val wasChart:Boolean= metricCards[slotOrder[index]]().title=="chart"
        // Advances to the next metric, wrapping from chart (9) back to distance (0).
        var newSlot1 = (slotOrder[index] + 1) % metricCards.size

        val isNewChart:Boolean= metricCards[newSlot1]().title=="chart"
        // Skips the chart when another slot already shows it: compass 8 → 9 is skipped → 0.
        if (chartSelected && isNewChart) {
            newSlot1 += 1
            newSlot1 %= metricCards.size
        }
        if (metricCards[newSlot1]().title=="chart") {
            chartSelected = true
        }
        else if (wasChart) {
            chartSelected = false;
        }
        slotOrder[index] = newSlot1
        val prefKey="MetricCyc" + index
        // Persist so the choice survives a restart and is read back in init.
        PrefsUtils.putPrefInt(context, prefKey, slotOrder[index])
        Log.d("cycleMetric", prefKey)
        publishCards()
    }

    fun setPage(page:Int) {
        pageIndex = page
        publishCards()
    }

    fun refreshUnits(){
        // New units only appear once something else triggers publishCards.
        unitHelper = UnitFormatter(context)
    }

    fun updateAzimuth(_azimuth:Float){
        cyclingData.azimuth = _azimuth
        // Azimuth changes rebuild every visible card, not just the compass.
        publishCards()
    }

    fun updateCycling(distance:Float, speed:Float, altitude:Int, elevGain:Double, avgSpeed:Float,
                      pace:String, peakAlt:Int, tripMovingTimeStr:String){
        cyclingData.speed = speed
        cyclingData.distance = distance
        cyclingData.avgSpeed = avgSpeed
        cyclingData.altitude = altitude
        cyclingData.elevGain = elevGain
        cyclingData.pace = pace
        cyclingData.PeakAlt = peakAlt
        cyclingData.tripMovingTimeStr = tripMovingTimeStr
        publishCards()
    }

    fun updateTripTime(tripMovingTimeStr:String){
        cyclingData.tripMovingTimeStr = tripMovingTimeStr
        publishCards()
    }
}
