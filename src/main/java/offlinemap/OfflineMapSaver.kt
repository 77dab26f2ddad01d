package offlinemap

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast
import altitude.alarm.erol.apps.R
import app.binding.SearchFieldBinding
import app.maptrack.MapStyleEnum
import app.maptrack.ordinal
import app.maptrack.MapStyle
import app.maptrack.simpleList
import app.trip.TripRepository
import mapviewmodel.MapViewModel
import com.google.android.material.slider.Slider
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineRegionError
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import java.nio.charset.Charset
import java.util.UUID
import kotlin.math.roundToInt
import org.json.JSONObject

class OfflineMapSaver(private val mapViewModel: MapViewModel, private var context: Context, private val offlineMapOverlay: SearchFieldBinding) : View.OnClickListener {

    private lateinit var progressBar: ProgressBar
    private var sliderValue = 0f
    private var regionBounds: LatLngBounds? = null
    private lateinit var draft: TripRepository.TripDraft
    private var downloadRate = 0.0
    private var lastDownloadedMb = 0.0
    private var active = false
    private var finished = false
    private var mapView: MapView? = null
    private lateinit var offlineManager: OfflineManager
    private lateinit var offlineRegion: OfflineRegion
    private val logTag = "OfflineMapSaver"
    private var minZoom = -1
    private var maxZoom = -1
    private var offlineOnly = true
    private var styleIndex = MapStyle.OPENSTREET.ordinal

    init {
        offlineMapOverlay.sliderControl.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                // Responds to when slider's touch event is being started
            }

            override fun onStopTrackingTouch(slider: Slider) {
                sliderValue = slider.value
                updateZoomUi()
            }
        })
        initViews()
    }

    private fun selectStyle(styleIndex: Int) {
        val mapStyleProp = MapStyleEnum.fromIndex(styleIndex)
        this.styleIndex = mapStyleProp.ordinal
        mapViewModel.setMapStyle(mapStyleProp)
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress(progress: Int) {
        progressBar.setIndeterminate(false)
        progressBar.setProgress(progress)
        offlineMapOverlay.messageText.text = String.format("%.2f", downloadRate) + " - " + progress + "%"
    }

    private fun startProgress() {
        offlineMapOverlay.actionButton.setEnabled(false)
        finished = false
        progressBar.setIndeterminate(true)
        progressBar.visibility = View.VISIBLE
    }

    private fun updateZoomUi() {
        // The slider value is an offset from minZoom; the sum is truncated, so minZoom 10 with
        // slider 2.7 gives maxZoom 12.
        maxZoom = (minZoom + sliderValue).toInt()
        // Ranges reaching above zoom 17 are capped at 17, unless minZoom is already higher, in
        // which case maxZoom equals minZoom.
        if (minZoom + sliderValue > 17f) {
            maxZoom = 17.coerceAtLeast(minZoom)
        }
        // A single zoom level is shown alone; otherwise the footer shows the range, as in "10 -
        // 12".
        if (minZoom != maxZoom) offlineMapOverlay.footerText.text = String.format("%d - %s", minZoom, maxZoom) else offlineMapOverlay.footerText.text = String.format("%d", minZoom)
        Log.d(logTag, "updateZoomUi minZoom " + minZoom + " maxZoom " + maxZoom + " slider " + sliderValue)
    }

    private fun endProgress(message: String) {
        Log.w(logTag, "endProgress")
        // The finished guard makes this run once per download, so repeated completion statuses
        // neither rebuild the draft nor show another toast.
        if (finished) return
        mapViewModel.setMapSettled()
        // The draft holds the bounds and zoom range from this saver's fields, and setPlanName
        // later needs it, so setPlanName must not be called before a download has ended.
        draft = TripRepository.TripDraft("Offline map", regionBounds, minZoom, maxZoom, styleIndex)
        offlineMapOverlay.actionButton.setEnabled(true)
        finished = true
        progressBar.isIndeterminate = false
        progressBar.visibility = View.GONE
        downloadRate = 0.0
        lastDownloadedMb = 0.0
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun initViews() {
        progressBar = offlineMapOverlay.loadingBar
        // Initialize offline manager
        offlineManager = OfflineManager.getInstance(context)
    }

    private fun startRegionObservation() {
        offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
            override fun onStatusChanged(status: OfflineRegionStatus) {
                // Compute a percentage
                val required = status.requiredResourceCount
                // The percentage falls back to 0 when the status reports no required resources, so
                // division by zero never reaches the progress bar.
                var percentage = if (required > 0) 100.0 * status.completedResourceCount / status.requiredResourceCount else 0.0

                // Update progress bar UI
                if (status.isComplete) {
                    val message = getContext().getString(R.string.offline_map_saved)
                    endProgress(message)
                    return
                }

                if (status.isRequiredResourceCountPrecise) {
                    updateProgress(percentage.roundToInt())
                }

                if (status.completedTileCount > 0) {
                    // The rate adds the cumulative megabytes to the change since the previous
                    // status callback, so it grows with the total downloaded and is not a
                    // per-second figure. For example, 3 MB after 2 MB gives 3 + 1 = 4.
                    downloadRate = status.completedResourceSize / (1024.0 * 1024.0) + (status.completedResourceSize / (1024.0 * 1024.0) - lastDownloadedMb)
                    // The value is remembered in megabytes so the next callback can take the
                    // difference; endProgress resets it to zero for the next download.
                    lastDownloadedMb = status.completedResourceSize / (1024.0 * 1024.0)
                }

                // Report progress
                val message = String.format(
                    "%s/%s resources; %s MB downloaded. %s tiles downloaded. %s percent. state %d totalDownlaodSize %s",
                    status.completedResourceCount.toString(), status.requiredResourceCount.toString(),
                    (status.completedResourceSize / (1024.0 * 1024.0)).toString(), status.completedTileCount.toString(), percentage.toInt().toString(), status.downloadState,
                    downloadRate.toString()
                )
                Log.d(logTag, message)
            }

            override fun onError(error: OfflineRegionError) {
                Log.e(logTag, "onError reason: " + error.reason)
            }

            override fun mapboxTileCountLimitExceeded(limit: Long) {
                Log.e(logTag, "MapLibre tile count limit exceeded: $limit")
            }
        })

        // Change the region state
        offlineManager.setOfflineMapboxTileCountLimit(10000)
        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
    }

    private fun setupStyleSpinner() {
        offlineMapOverlay.autoCompleteField.setDropDownBackgroundResource(R.color.white)
        offlineMapOverlay.autoCompleteField.setOnClickListener(this)
        // Get the style display names
        val list: MutableList<String> = mutableListOf()
        simpleList.forEach { mapStyleProp ->
            list.add(context.getString(mapStyleProp.presNameResId))
        }
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
            context,
            R.layout.item_array_dropdown,
            list.toTypedArray<String>()
        )
        offlineMapOverlay.autoCompleteField.setAdapter(adapter)
        // The dropdown position is used directly as the style index, so the list order must match
        // MapStyleEnum.fromIndex.
        offlineMapOverlay.autoCompleteField.setOnItemClickListener { _, _, position, _ -> selectStyle(position) }
    }

    fun setPlanName(planName: String) {
        draft.title = planName
        TripRepository.appendDraft(draft, context)
    }

    fun hideOverlay() {
        offlineMapOverlay.containerLayout.visibility = View.GONE
        active = false
    }

    fun saveOfflineMap(mapLibre: MapboxMap) {
        // A random UUID gives each saved region a distinct name in its metadata.
        val regionName = UUID.randomUUID().toString()
        startProgress()
        // The region definition needs the style URI, so creation waits until the style is
        // available.
        mapLibre.getStyle { style: Style ->
            onStyleLoaded(mapLibre, regionName, style)
        }
    }

    private fun onStyleLoaded(mapLibre: MapboxMap, regionName: String, style: Style) {
        val currentStyleUri = style.uri

        // Determine bounds of region to download
        val bounds = mapLibre.projection.visibleRegion.latLngBounds
        regionBounds = bounds
        // The tiles downloaded are those of the zoom range chosen on the panel, the range the draft stores.
        val minZoom = this.minZoom.toDouble()
        val maxZoom = this.maxZoom.toDouble()
        val density = context.resources.displayMetrics.density
        val definition =
            OfflineTilePyramidRegionDefinition(currentStyleUri, bounds, minZoom, maxZoom, density)
        // Build a JSONObject containing the info we want to store with the Region
        var metadata: ByteArray? = null
        try {
            val jsonObject = JSONObject()
            jsonObject.put("JSON_FIELD_REGION_NAME", regionName)
            val json = jsonObject.toString()
            metadata = json.toByteArray(charset("UTF-8"))
        } catch (exception: Exception) {
            Log.w(logTag, "Failed to encode metadata: " + exception.message)
        }

        // Create region
        offlineManager.createOfflineRegion(definition, metadata!!, RegionCreateCallback(this, regionName, bounds, minZoom, maxZoom))
    }

    class RegionCreateCallback(private val owner: OfflineMapSaver, private val regionName: String, private val bounds: LatLngBounds, private val minZoom: Double, private val maxZoom: Double) : OfflineManager.CreateOfflineRegionCallback{
        override fun onCreate(offlineRegion: OfflineRegion) {
            Log.d(owner.logTag, "Offline region created: " + regionName + " bounds " + bounds + " ; Zoom: " +  minZoom + " - " + maxZoom)
            // The region is stored before observation starts because startRegionObservation reads
            // the offlineRegion field.
            owner.offlineRegion = offlineRegion
            owner.startRegionObservation()
        }

        override fun onError(error: String) {
            Log.e(owner.logTag, "Error: " + error)
            // Nothing is downloaded: the panel is ready for another try and the user is told why.
            owner.offlineMapOverlay.actionButton.setEnabled(true)
            owner.progressBar.visibility = View.GONE
            Toast.makeText(owner.context, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(v: View) {
    }

    fun enableSave(currentMinZoom: Double, map: MapView, offlineOnly: Boolean, currentStyle: MapStyle) {
        Log.w(logTag, "enableSaveOfflineMapView")
        styleIndex = currentStyle.ordinal
        active = true
        this.offlineOnly = offlineOnly
        this.mapView = map
        // Fractional zoom is truncated, and maxZoom starts equal to minZoom until the slider
        // moves.
        minZoom = currentMinZoom.toInt()
        maxZoom = minZoom
        updateZoomUi()
        // The style is reset to OPENSTREET after styleIndex was set from currentStyle, so the
        // saved style index ends up as OPENSTREET.
        selectStyle(MapStyle.OPENSTREET.ordinal)
        setupStyleSpinner()
        mapViewModel.requestRefresh()
    }

    fun getContext(): Context {
        return context
    }

    fun isActive(): Boolean {
        return active
    }

    fun setMinZoom(currentMinZoom: Double) {
        // Zoom changes are ignored while the overlay is inactive, leaving the last range in place.
        if (active) {
            minZoom = currentMinZoom.toInt()
            updateZoomUi()
        }
    }
}
