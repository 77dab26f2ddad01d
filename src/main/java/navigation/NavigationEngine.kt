package navigation

import altitude.alarm.erol.apps.ActivityNames.TurnType
import altitude.alarm.erol.apps.R
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.geo.MapRouteUtils
import app.geo.PrefsUtils
import app.geo.TrackData
import app.geo.TrailUtils
import com.google.common.collect.Lists
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.math.min
import org.osmdroid.util.GeoPoint

class NavigationEngine(mContext: Context, navGeoPoints: TrackData, target: GeoPoint?, units: Double) {
    var speed: Float = -1f
    private var tts: TextToSpeech? = null

    private val geoPoints : List<GeoPoint>
    private val altitudes : List<Float>?
    val context: Context
    private val advanceThreshold = 10 // m
    private val avgDiffThreshold = 1.4
    private var reversed = false
    private var segments: MutableList<RouteSegment>? = null
    private var totalDistance = 0.0

    private val navState: NavState
    private var offRouteCount = 0
    private val distanceFormatter: TrailUtils.UnitFormatter
    private val metricUnits: Boolean
    private val broadcastManager: LocalBroadcastManager?
    private var broadcastReceiver: BroadcastReceiver? = null
    private val config: Configuration
    private val tag = "Navigation"
    private var lastTurnDegrees = 0.0

    private var revertPending = false
    private var offRouteNotified = false
    private var avgSegmentLength = 0.0
    init {
        context = mContext
        geoPoints = navGeoPoints.points
        altitudes = navGeoPoints.elevations
        navState = NavState()
        navState.tracker = RouteTracker()
        navState.target = target
        distanceFormatter = TrailUtils.UnitFormatter(mContext)
        metricUnits = units == 1.0
        broadcastManager = LocalBroadcastManager.getInstance(mContext)
        registerReceiver()
        config = Configuration(context.resources.configuration)
        buildRoute(reversed)
        update()
    }

    fun update() {
        onLocationUpdate()
        broadcastState()
    }


    fun onLocationChanged(
        point: GeoPoint?,
        heading: Double,
        gpsSpeed: Float,
        extra: Float
    ) {
        navState.target = point
        navState.heading = heading
        navState.gpsSpeed = gpsSpeed
        onLocationUpdate()
        broadcastState()
    }

    /**
     * Runs on every fix: first re-snaps or advances the target segment, then re-evaluates
     * off-route state, then recomputes the remaining distance from the chosen segment.
     */
    private fun onLocationUpdate() {
        var distanceToTarget = navState.target?.distanceToAsDouble(navState.segment?.point)
            ?.toInt() ?: Int.MAX_VALUE // distance to the next point
        val (minimumDist, minimumIndex, minTargetIndex) = findClosestNode(0) // closest routepoint
        Log.d(
            tag,
            "onLocationUpdateImpl: minimumDist: $minimumDist minimumIndex $minimumIndex minTargetIndex $minTargetIndex"
        )
        // While off route the target jumps to whichever node is nearest; while on route it only
        // advances or skips ahead, so a nearby node behind the user is not chosen again.
        navState.tracker?.let {tracker ->
            if (tracker.offRoute) {
                //  get new target and distance, in this case minimumIndex is the currently closest point on the route
                setTarget(minimumIndex, minimumDist)
                distanceToTarget = minimumDist
            } else {
                distanceToTarget = advanceIfNeeded()
                // Skips ahead only when the current target is more than 1.4 average segment
                // lengths away, e.g. 40 m spacing gives a 56 m limit, and only if the forward node
                // is actually closer.
                if (distanceToTarget > avgSegmentLength * avgDiffThreshold) {
                    Log.d(
                        tag,
                        "distanceToTarget > avgDiff * avfDiffThr distanceToTarget $distanceToTarget"
                    )
                    val forwardDistance = segments!![minTargetIndex].point.let { navState.target?.distanceToAsDouble(it) }
                        ?.toInt() ?: Int.MAX_VALUE
                    if(distanceToTarget > forwardDistance) {
                        setTarget(minTargetIndex, forwardDistance)
                        distanceToTarget = forwardDistance
                    }

                }
            }

            tracker.nextPoint = navState.segment?.point
        }

        updateOffRoute(minimumIndex)
        // Remaining distance is the route length after the target node plus the straight-line gap
        // to it, e.g. total 5000 m, target at 1200 m, 30 m away gives 3830 m.
        navState.distanceLeft = totalDistance - (navState.segment?.cumulativeDistance ?: 0.0) + distanceToTarget

    }

    enum class RouteStatus { OFF_ROUTE, ON_ROUTE }

    /**
     * Returns (distance in metres, index of the nearest node, index of the nearest node ahead of
     * currentIndex); the third falls back to currentIndex when no accepted node lies ahead.
     */
    private fun findClosestNode(start: Int): Triple<Int, Int, Int> {
        var minimumIndex = 0

        // find closest route point
        var minimumDist = Int.MAX_VALUE
        var minTargetIndex = navState.currentIndex
        for (j in start..<segments!!.size) {
            val node = segments!![j]
            val meters = navState.target?.distanceToAsDouble(node.point)?.toInt() ?: Int.MAX_VALUE
            // The angle between the fix's heading and the node's bearing is taken across north, so
            // 359 and 1 are 2 degrees apart.
            val angleDiff = abs((navState.heading - node.bearing + 540) % 360 - 180)

            // A nearer node is accepted only when angleDiff is under 50 or exactly 90, or when the
            // fix's speed is under 3 m/s; with none accepted the distance stays Int.MAX_VALUE and the
            // index 0.
            if (minimumDist > meters && (angleDiff < 50 || angleDiff == 90.0
                        || navState.gpsSpeed < 3)
            ) {
                minimumDist = meters
                // minTargetIndex only moves forward, so on-route skipping never steps backwards
                // along the route.
                if (j > navState.currentIndex) {
                    minTargetIndex = j
                }
                minimumIndex = j
            }
        }
        Log.d(
            tag,
            "findClosestNode: minToTargetNode: $minimumDist    indexMin $minimumIndex"
        )
        return Triple(
            minimumDist,
            minimumIndex,
            minTargetIndex
        )
    }

    /**
     * Moves to the next segment once within 10 m of the current target, but never past the last
     * node.
     */
    private fun advanceIfNeeded(): Int {
        val distanceToTarget = navState.target?.distanceToAsDouble(navState.segment?.point)
            ?.toInt() ?: Int.MAX_VALUE
        // advance to next section
        if (distanceToTarget < advanceThreshold &&
            navState.currentIndex < (segments?.size ?: 1) - 1
        ) {
            // Announced before the index moves so the turn of the node just reached is spoken.
            announceTurn()
            navState.currentIndex += 1
            setCurrentIndex(navState.currentIndex)
            // The remaining distance is counted from the new target, so the gap returned is the one to it.
            return navState.target?.distanceToAsDouble(navState.segment?.point)?.toInt() ?: Int.MAX_VALUE
        }
        return distanceToTarget
    }

    private fun updateOffRoute(indexMin: Int) {
        //heuristic to approximate distance from trail: minDist1= distance to the route node,  minDist2= distance to the next node
        // assume that the distance from route is the min of the two
        val routeNode = segments?.getOrNull(indexMin)?.point
        // At the last node there is no next one, so the previous node stands in; a route with a
        // single node leaves the state unchanged.
        val nextNode = segments?.getOrNull(indexMin + 1)?.point
            ?: segments?.getOrNull(indexMin - 1)?.point ?: return
        val prevNode = segments?.getOrNull(indexMin - 2)?.point
        val navTracker = navState.tracker
        navTracker?.prevPoint = routeNode
        navTracker?.lastPoint = nextNode

        val trackerTarget = navState.target ?: return

        val minDist1 = trackerTarget.distanceToAsDouble(routeNode).toInt()
        val minDist2 = trackerTarget.distanceToAsDouble(nextNode).toInt()
        val pathDist = routeNode!!.distanceToAsDouble(nextNode).toInt()
        var distFromRoute = min(minDist1, minDist2)
        // The perpendicular distance to the line through the two nodes is used only when the user
        // is no farther from the nearer node than the nodes are from each other, so a point well
        // past the segment end keeps its node distance.
        if (distFromRoute <= pathDist) {
            distFromRoute = MapRouteUtils.perpendicularDistance(
                MapRouteUtils.toPlanarCoords(trackerTarget), MapRouteUtils.toPlanarCoords(routeNode), MapRouteUtils.toPlanarCoords(nextNode)
            ).toInt()
        }
        val minDist3 = if (prevNode != null) {
            MapRouteUtils.perpendicularDistance(
                MapRouteUtils.toPlanarCoords(trackerTarget), MapRouteUtils.toPlanarCoords(prevNode), MapRouteUtils.toPlanarCoords(nextNode)
            ).toFloat()
        } else {
            distFromRoute.toFloat()
        }
        navState.minDistance = min(distFromRoute.toDouble(), minDist3.toDouble()).toInt()
        // The preference holds a count in the user's unit; in non-metric mode it is scaled by 3.2,
        // e.g. 20 gives 64.
        val unitFactor = if (metricUnits) 1.0 else 3.2
        val offRouteDistance = (PrefsUtils.getPrefInt(context, "off_route_dist", 20) * unitFactor).toInt()
        val isOffRoute = navState.minDistance > offRouteDistance
        var routeChanged = false
        val offRouteAlert = PrefsUtils.getPrefBoolean(context, "NavOffRoute", true)
        // A state flip resets the counter, so it is 1 on the first fix of a new off-route spell
        // and 0 while on route.
        if(navState.tracker == null || isOffRoute != navState.tracker?.offRoute) {
            offRouteCount = 0
            routeChanged = true
            navState.tracker?.offRoute = isOffRoute
        }
        offRouteCount = if(navState.tracker?.offRoute == true) offRouteCount + 1 else 0
        if (routeChanged && offRouteAlert) {
            // Speech is given only on the first off-route fix; later fixes in the spell may still
            // beep while the count stays under 5.
            if (offRouteCount == 1) {
                speak(R.string.s_off_route)
            }
            scheduleBeep()
            offRouteNotified = true
        } else {

            if (navState.tracker?.offRoute == true && !offRouteNotified && offRouteAlert && offRouteCount < 5) {
                if (offRouteCount == 1) {
                    speak(R.string.s_off_route)
                }
                scheduleBeep()
                offRouteNotified = true
            } else {
                offRouteNotified = false
            }
        }
    }

    private fun scheduleBeep() {
        // Beep plays one second later on its own thread so it does not overlap the start of the
        // speech.
        val timer = Timer()
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                Thread(Runnable { playBeep(this@NavigationEngine) }).start()
            }
        }
        timer.schedule(task, 1000)
    }

    private fun registerReceiver() {
        broadcastReceiver= object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if ("navReady" == action) {
                    Log.d(tag, "navReady received")
                    update()
                }
            }
        }
        broadcastManager?.registerReceiver(
            broadcastReceiver!!, IntentFilter(
                "navReady"
            )
        )
    }

    /**
     * Builds one segment per track point, in reverse order when reverse is set; cumulativeDistance
     * is the distance along the track from the first point.
     */
    private fun buildRoute(reverse: Boolean) {
        segments = ArrayList()
        var routeSegment: RouteSegment? = null
        val trackGeoPoints =
            if (reverse) Lists.reverse(geoPoints) else geoPoints
        var distance = 0.0
        trackGeoPoints.forEachIndexed { index, point ->
            val segment = RouteSegment()
            segment.point = point
            
            if (index - 1 >= 0) {
                segment.cumulativeDistance =
                    (point.distanceToAsDouble(trackGeoPoints[index - 1]) +
                            (routeSegment?.cumulativeDistance ?: 0.0))
                distance += point.distanceToAsDouble(trackGeoPoints[index - 1])
            }
            if(index != trackGeoPoints.size - 1) {
                // The bearing to the next point; the last point keeps 0.
                segment.bearing = (point.bearingTo(trackGeoPoints[index + 1]))
                segments?.add(segment)
                routeSegment = segment
            } else {
                segments?.add(segment)

            }
        }

        avgSegmentLength = distance/(trackGeoPoints.size - 1)
        segments?.let {
            for (s in 1..<it.size - 1) {
                // bearing change normalized to [-180, 180)
                val turnDegrees = ((it[s].bearing - it[s - 1].bearing + 360) % 360 + 180) % 360 - 180
                it[s].turnAngle = turnDegrees
                it[s].sharpTurn = abs(turnDegrees) > 10
                it[s].turnType = classifyTurn(turnDegrees)
            }
            // The cumulative distance of the last point is the whole route length.
            totalDistance = it[it.size - 1].cumulativeDistance
            navState.distanceLeft = totalDistance
            navState.segment = it[0]
            // The tracker has to exist before the route is built; init and reverse both create it
            // first.
            val tracker = navState.tracker!!
            tracker.startPoint = it[0].point
        }
        // After building, the target snaps to the node nearest the current position instead of the
        // first node.
        val (minimumDist, minimumIndex) = findClosestNode(0) // closest routepoint
        setTarget(minimumIndex, minimumDist)
    }

    private fun broadcastState() {
        val intent = Intent("navigation")
        intent.putExtra(
            "distanceLeft",
            distanceFormatter.formatDistance(navState.distanceLeft.toFloat(), " ", true)
        )
        intent.putExtra("timeLeft", navState.remainingTime)
        intent.putExtra("totalDistance", totalDistance)
        intent.putExtra("eta", addEtaExtra(intent))
        // Called only after buildRoute, which needs a tracker, so the tracker is present here.
        val tracker = navState.tracker!!
        intent.putExtra("offroute", tracker.offRoute)
        if (revertPending) {
            intent.putExtra("revert", true)
            revertPending = false
        }

        if (navState.target != null && navState.segment != null && navState.segment?.point != null) {
            intent.putExtra(
                "nextPointDist",
                distanceFormatter.formatShortDistance(
                    navState.segment?.point!!.distanceToAsDouble(navState.target)
                        .toFloat(), "", true
                )
            )
        }
        if (navState.minDistance != Int.MAX_VALUE) {
            intent.putExtra(
                "minDtoStart",
                distanceFormatter.formatDistance(
                    navState.minDistance.toFloat(),
                    " ", true
                )
            )
        }
        // Progress is the share of the route already covered, clamped to 0..100: 750 m left of
        // 1000 m gives 25.
        val prog =
            (100 - navState.distanceLeft / totalDistance * 100).toInt()
        val cappedProg = if (prog < 100) prog else 100
        intent.putExtra(
            "progress",
            if (cappedProg >= 0) cappedProg else 0
        )
        intent.putExtra("graphProg", navState.currentIndex)
        intent.putExtra(
            "turn",
            tracker.segment.turnType.code
        )

        broadcastManager?.sendBroadcast(intent)
    }

    private fun speak(textId: Int) {
        // The previous announcement's engine is let go; the new one speaks once its init is done.
        tts?.shutdown()
        tts = TextToSpeech(
            context
        ) { status: Int ->
            val text: String = TrailUtils.localizeForTts(
                tts, textId,
                context, config
            )
            if (status == TextToSpeech.SUCCESS) {
                tts!!.setPitch(1.0f)
                tts!!.setSpeechRate(1.0f)
                val ttsCode: Int =
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "e")
                if (ttsCode == TextToSpeech.ERROR) {
                    Log.e("TTS", "Error in converting Text to Speech!")
                }
            }
        }
    }


    private fun setCurrentIndex(indexMin: Int) {
        navState.segment = segments?.getOrNull(indexMin)
        navState.segment?.let {
            navState.tracker?.segment = it
        }
        navState.currentIndex = indexMin
    }

    private fun setTarget(index: Int, minDist: Int) {
        navState.currentIndex = index
        // Unlike setCurrentIndex this throws on an out-of-range index and overwrites distanceLeft
        // with the gap to the node.
        navState.segment = segments?.get(index)
        navState.distanceLeft = minDist.toDouble()
        navState.tracker?.segment = segments?.get(index)!!
    }

    fun getRouteTracker(): RouteTracker? {
        return navState.tracker
    }

    /** The profile in the direction being followed (turned by reverse). */
    fun getAltitudeArray(): FloatArray? {
        val altitudeList = (if (reversed) altitudes?.reversed() else altitudes) ?: return null
        val result = FloatArray(altitudeList.size)
        var index = 0
        for (altitude in altitudeList) {
            result[index] = altitude
            index++
        }
        return result
    }

    private fun addEtaExtra(intent: Intent): String {
        // Speed -1 means unknown and falls back to 5; the formula treats speed as km/h, so 2500 m
        // at 5 gives 0.5 h, i.e. 1800 seconds.
        val currentSpeed = if (speed == -1f) 5f else speed
        val hoursLeft = (navState.distanceLeft / 1000) / currentSpeed
        // Calculate the ETA date from now going forward hoursLeft hours
        val dateNow = Calendar.getInstance()
        dateNow.add(Calendar.SECOND, (hoursLeft * 60 * 60).toInt())

        // tripMovingTime carries the arrival clock time; the returned string is the remaining
        // duration.
        intent.putExtra("tripMovingTime", TrailUtils.formatDate(dateNow.time, "H:mm"))
        return TrailUtils.formatDurationShort(hoursLeft * 60 * 60, context)
    }

    /**
     * Angles within 10 degrees either way count as straight; beyond 42 they are sharp.
     */
    private fun classifyTurn(turnAngle: Double): TurnType {
        var turn = TurnType.DEFAULT
        if (turnAngle > 10) {
            turn = TurnType.RIGHT
            if (turnAngle > 42) {
                turn = TurnType.SHARP_RIGHT
            }
        } else if (turnAngle < -10) {
            turn = TurnType.LEFT
            if (turnAngle < -42) {
                turn = TurnType.SHARP_LEFT
            }
        }
        return turn
    }

    private fun announceTurn() {
        val tracker = navState.tracker!!
        if (!tracker.offRoute && PrefsUtils.getPrefBoolean(context, "NavTurnVoice", false)) {
            val segment: RouteSegment = navState.segment!!
            var turn = -1
            when (segment.turnType) {
                TurnType.SHARP_LEFT -> turn = R.string.sharp_left
                TurnType.SHARP_RIGHT -> turn = R.string.sharp_right
                else -> {}
            }
            // The same bearing is not announced twice in a row.
            if (turn != -1 && lastTurnDegrees != navState.segment!!.bearing) {
                lastTurnDegrees = navState.segment!!.bearing
                speak(turn)
            }
        }
    }

    fun destroy() {
        if (tts != null) {
            tts?.stop()
            tts?.shutdown()
        }
        broadcastManager?.unregisterReceiver(broadcastReceiver!!)
    }
    /**
     * Flips travel direction: a fresh tracker clears off-route state, and the revert flag is sent
     * once with the next broadcast.
     */
    fun reverse() {
        navState.tracker = RouteTracker()
        reversed = !reversed
        offRouteCount = 0
        buildRoute(reversed)
        revertPending = true
        // As at the start, the distance left is counted from where the user stands on the turned route.
        update()

    }

    class NavState {
        var heading: Double = -1.0
        var gpsSpeed: Float = 0.0f
        var tracker: RouteTracker? = null
        var segment: RouteSegment? = null
        var remainingTime: Double = 0.0
        var minDistance: Int = 0
        var currentIndex: Int = 0
        var distanceLeft: Double = 0.0
        var target: GeoPoint? = null
    }

    class RouteTracker {
        var prevPoint: GeoPoint? = null
        var lastPoint: GeoPoint? = null
        var offRoute: Boolean = false
        var segment: RouteSegment = RouteSegment()
        var startPoint: GeoPoint? = null
        var nextPoint: GeoPoint? = null
    }

    class RouteSegment {
        var turnType: TurnType = TurnType.DEFAULT
        var defaultTurn: TurnType = TurnType.DEFAULT
        var turnAngle: Double = 0.0
        var cumulativeDistance: Double = 0.0
        var bearing: Double = 0.0
        var point: GeoPoint? = null
        var sharpTurn: Boolean = false
    }

    companion object {
        private fun playBeep(engine: NavigationEngine) {

            try {
                // Failures to create or play the sound are only logged so that navigation keeps
                // running.
                val player: MediaPlayer = MediaPlayer.create(engine.context, R.raw.beep)
                player.start()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


}
