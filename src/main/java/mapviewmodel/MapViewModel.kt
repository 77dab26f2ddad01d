package mapviewmodel

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cards.CardsContainer
import app.metric.cards.CyclingMetrics
import app.metric.cards.MetricViewInfo
import com.github.mikephil.charting.charts.LineChart
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.maptrack.MapStyleProp

/**
 * Holds map, trip and metrics state for the UI. Setters use LiveData.setValue, so they must be
 * called on the main thread.
 */
class MapViewModel : ViewModel() {
    private val _zoomLevel         = MutableLiveData<Int>()
    val zoomLevel: LiveData<Int> get() = _zoomLevel
    private val _accuracy          = MutableLiveData<Float>()
    val accuracy: LiveData<Float> get() = _accuracy
    private val _startPoint        = MutableLiveData<LatLng>()
    val startPoint: LiveData<LatLng> get() = _startPoint
    private val _endPoint          = MutableLiveData<LatLng>()
    val endPoint: LiveData<LatLng> get() = _endPoint
    private val _mapStyle          = MutableLiveData<MapStyleProp>()
    val mapStyle: LiveData<MapStyleProp> get() = _mapStyle
    private val _tripStarted       = MutableLiveData<Boolean>()
    val tripStarted: LiveData<Boolean> get() = _tripStarted
    private val _mapSettled        = MutableLiveData<Boolean>()
    val mapSettled: LiveData<Boolean> get() = _mapSettled
    private val _undoDistance      = MutableLiveData<Float>()
    val undoDistance: LiveData<Float> get() = _undoDistance
    private val undoTrail          = MutableLiveData<List<LatLng>>()
    /**
     * Default pair, so observers get a value before the first setCardState.
     */
    val cardState               = MutableLiveData<Pair<Int, Boolean>>(0 to false)
    val routeInfo               = MutableLiveData<Pair<String, String>>("" to "")
    private val _tripEnded         = MutableLiveData<Boolean>()
    val tripEnded: LiveData<Boolean> get() = _tripEnded
    val refreshSignal           = MutableLiveData<Unit>()
    val mapControllerReady      = MutableLiveData<Boolean>(false)
    val mapAndLocationReady     = MutableLiveData<Boolean>(false)
    private val locationReady      = MutableLiveData<Boolean>(false)
    val alertMessage            = MutableLiveData<PlanLimit>()
    val snapshot                = MutableLiveData<Bitmap>()

    private val trailPoints = mutableListOf<LatLng>()
    private val elevationValues = mutableListOf<Float>()

    /**
     * Starts as the two empty lists, so observers see a non-null pair before the first setTrail.
     */
    val trailAndElevation = MutableLiveData<Pair<List<LatLng>, List<Float>>>(trailPoints to elevationValues)

    private val mutableRouteSegments = MutableStateFlow<List<MetricViewInfo>>(emptyList())
    val routeSegments: StateFlow<List<MetricViewInfo>> = mutableRouteSegments

    private var metrics: CyclingMetrics? = null

    /**
     * Reached from whichever of onInitLocationReady or onMapControllerReady arrives second, so the
     * two signals may come in either order.
     */
    private fun markMapAndLocReady() {
        Log.i("MapViewModel", "onMapAndLocReady")
        mapAndLocationReady.value = true
    }

    fun setRouteInfo(routeName: String, desc: String) {
        routeInfo.value = routeName to desc
    }
    /** The map's last tap and long tap, and whether the user has moved the map off the tracked location. */
    val tapPoint = MutableLiveData<LatLng>()
    val longTapPoint = MutableLiveData<LatLng>()
    val trackingDismissed = MutableLiveData(false)

    fun onMapClicked(point: LatLng) {
        tapPoint.value = point
    }
    fun onMapLongClicked(point: LatLng) {
        longTapPoint.value = point
    }
    fun onMapTouched() {
        _mapSettled.value = false
    }
    fun onTrackingDismissed() {
        trackingDismissed.value = true
    }
    fun setZoomLevel(level: Int) {
        _zoomLevel.value = level
    }
    fun setAccuracy(accuracy: Float) {
        _accuracy.value = accuracy
    }
    fun setAlertMessage(message: PlanLimit) { alertMessage.value = message }
    fun onInitLocationReady() {
        Log.i("MapViewModel", "onInitLocReady")
        locationReady.value = true
        // Compared with true because the value is typed Boolean?.
        if (mapControllerReady.value == true) {
            markMapAndLocReady()
        }
    }

    fun setStartPoint(point: LatLng) {
        _startPoint.value = point
    }

    fun onMapControllerReady() {
        Log.i("MapViewModel", "onMapControllerReady")
        mapControllerReady.value = true
        if (locationReady.value == true) {
            markMapAndLocReady()
        }
    }

    fun setEndPoint(point: LatLng) {
        _endPoint.value = point
    }
    fun setMapSettled() {
        _mapSettled.value = true
    }
    fun setSnapshot(snapshot: Bitmap) {
        this.snapshot.value = snapshot
    }

    /**
     * Forwarded only after initMetricsUi has created the helper; updates before that are dropped.
     */
    fun updateTripStats(speed: Float,
                        avgSpeed: Float,
                        elevGain: Int,
                        distance: Double,
                        altitude: Float,
                        pace: String,
                        peakAlt: Int,
                        tripMovingTimeStr: String) {
        metrics?.updateCycling(
                        speed = speed,
                        avgSpeed = avgSpeed,
                        elevGain = elevGain.toDouble(),
                        distance = distance.toFloat(),
                        altitude = altitude.toInt(),
                        pace = pace,
                        peakAlt = peakAlt,
                        tripMovingTimeStr = tripMovingTimeStr
                    )
    }

    fun markTripEnded() {
        _tripEnded.value = true
    }

    fun setMapStyle(newStyle: MapStyleProp) {
        _mapStyle.value = newStyle
    }

    fun updateAzimuth(azimuth: Float) {
        metrics?.updateAzimuth(azimuth)
    }

    fun updateMovingTime(tripMovingTimeStr: String) {
        metrics?.updateTripTime(tripMovingTimeStr)
    }

    fun refreshUnits() {
        metrics?.refreshUnits()
    }

    fun setCardState(cardIndex: Int, isVisible: Boolean) {
        cardState.value = cardIndex to isVisible
    }

    fun updateUndo(undoDistance: Float, undo: List<LatLng>) {
        this._undoDistance.value = undoDistance
        this.undoTrail.value = undo
    }

    fun requestRefresh() {
        // LiveData notifies observers on every assignment, so each repeated Unit still acts as a
        // separate refresh signal.
        refreshSignal.value = Unit
    }

    fun startTrip() {
        _tripStarted.value = true
    }

    fun setTrail(trail: List<LatLng>, elevValues: List<Float>) {
        trailAndElevation.value = trail to elevValues
    }

    /**
     * Calling again replaces the helper and the composed content; the card callbacks read
     * metrics when invoked, so they use the latest one.
     */
    fun initMetricsUi(largeMetrics: ComposeView, applicationContext: Context, chart: LineChart) {
        // Shares the segment flow, so segment lists the helper publishes appear in routeSegments.
        metrics = CyclingMetrics(
            applicationContext,
            mutableRouteSegments
        )
        largeMetrics.setContent {
            // Recomposes CardsContainer whenever a new segment list is emitted.
            val segments by routeSegments.collectAsState()
            CardsContainer(segments, chart, cycleCard = { cardIndex ->
                Log.i("MapViewModel", "cardIndex: $cardIndex")
                metrics?.cycleMetric(cardIndex)
            },
                setCardPage = { index ->
                    metrics?.setPage(index)
                })
        }
    }


}
