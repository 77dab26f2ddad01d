package app.map

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import app.binding.ComposeScreenBinding
import app.binding.MapScreenBinding
import app.geo.PrefsUtils
import app.geo.TrailUtils
import search.GeoResponse
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import java.text.NumberFormat
import overlays.MapMarker
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class MapFilterController(
    private val context: Context,
    private val mapView: MapView,
    private val markerPoints: ArrayList<MapMarker>,
    private var clusterer: RadiusMarkerClusterer,
    private val clusterGroup: ComposeScreenBinding?,
    private var binding: MapScreenBinding?,
    private var callback: MarkerClickListener,
    private var restoreChecked: Boolean
) {
    /**
     * Search result ids already handled, so a repeated result never creates a second marker.
     */
    private val seenIds = HashSet<String>()
    /**
     * Every marker created so far, grouped by activity, whether shown or not; markerPoints holds
     * only the shown ones.
     */
    private val markersByActivity = mutableMapOf<ActivityType, MutableList<MapMarker>>()
    private val coordinateFormat = NumberFormat.getInstance()

    init {
        // Each chip owns one bit of the saved "mapActFilter" mask (Points 1, Hiking 2, Climbing 4
        // ... DogWalking 4096). These bits follow chip order, not ActivityType codes, so the same
        // bits must be used in applyFilterMask.
        binding!!.chipEight.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 1, isChecked)
            setActivityVisible(ActivityType.Points, isChecked)
        }
        
        binding!!.chipSix.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 2, isChecked)
            setActivityVisible(ActivityType.Hiking, isChecked)
        }
        
        binding!!.chipTwo.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 4, isChecked)
            setActivityVisible(ActivityType.Climbing, isChecked)
        }
        
        binding!!.chipThree.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 8, isChecked)
            setActivityVisible(ActivityType.Cycling, isChecked)
        }
        
        binding!!.chipOne.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 16, isChecked)
            setActivityVisible(ActivityType.Aviation, isChecked)
        }
        
        binding!!.chipThirteen.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 32, isChecked)
            setActivityVisible(ActivityType.WinterSports, isChecked)
        }
        
        binding!!.chipTen.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 64, isChecked)
            setActivityVisible(ActivityType.Sailing, isChecked)
        }
        
        binding!!.chipFive.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 128, isChecked)
            setActivityVisible(ActivityType.Driving, isChecked)
        }
        
        binding!!.chipSeven.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 256, isChecked)
            setActivityVisible(ActivityType.Motorcycling, isChecked)
        }
        
        binding!!.chipTwelve.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 512, isChecked)
            setActivityVisible(ActivityType.Walking, isChecked)
        }
        
        binding!!.chipEleven.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 1024, isChecked)
            setActivityVisible(ActivityType.Trekking, isChecked)
        }

        binding!!.chipNine.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 2048, isChecked)
            setActivityVisible(ActivityType.Running, isChecked)
        }

        binding!!.chipFour.setOnCheckedChangeListener { _, isChecked ->
            PrefsUtils.updatePrefFlags(context, "mapActFilter", 4096, isChecked)
            setActivityVisible(ActivityType.DogWalking, isChecked)
        }
    }

    var paused: Boolean = false
    private var finished: Boolean = false
    private var firstRun: Boolean = true
    private var enabled: Boolean = true

    private fun addMarker(marker: MapMarker) {
        markerPoints.add(marker)
        clusterer.add(marker)
        clusterer.invalidate()
    }

    /**
     * A stored mask of -1 means nothing was ever saved. Checking chips from the mask fires their
     * listeners, which show those activities.
     */
    private fun restoreFilters() {
        if (restoreChecked) {
            val mask = PrefsUtils.getPrefInt(context, "mapActFilter", -1)
            if (mask != -1) applyFilterMask(mask)
            applyCheckedChips()
        } else {
            val mask = PrefsUtils.getPrefInt(context, "mapActFilter", -1)
            // With no saved mask, everything is shown up to the caps in addVisibleMarkers. Chips
            // already checked fire no listener, so the checked ones are shown again after hideAll.
            if (mask != -1) { applyFilterMask(mask); applyCheckedChips() } else addVisibleMarkers()
        }
    }

    private fun hideAll() {
        ActivityType.values().forEach { hideActivity(it) }
    }

    private fun createMarker(name: String, description: String, pos: GeoPoint, activityCode: Long): MapMarker? {
        // Returns null while paused, and addSearchResults then stops processing the rest of the
        // batch.
        if (mapView == null || paused) return null

        return MapMarker(mapView).apply {
            setPosition(pos)
            // Anchors the icon's bottom centre on the point.
            setAnchor(0.5f, 1.0f)
            setInfoWindow(null)
            // The trail's file name, which is its document id in Firestore's Routes (FragmentSearchOnMap loads it).
            id = description
            setSnippet("$name\nCoordinates: ${coordinateFormat.format(position.latitude)}, ${coordinateFormat.format(position.longitude)}")

            val iconRes = TrailUtils.getCategoryIconRes(activityCode.toInt())
            setIcon(ContextCompat.getDrawable(context, iconRes))

            // Returning true consumes the click, so the default marker behaviour does not also
            // run.
            setOnMarkerClickListener { clicked, _ ->
                callback.onMarkerClick(clicked)
                true
            }
        }
    }

    private fun setActivityVisible(activity: ActivityType, visible: Boolean) {
        if (visible) showActivity(activity) else hideActivity(activity)
    }

    // Shows at most about 300 markers per activity and stops once more than 550 are shown in total.
    private fun addVisibleMarkers() {
        var added = 0
        for (activity in ActivityType.values()) {
            val list = markersByActivity[activity] ?: continue
            var perActivity = 0
            for (marker in list) {
                addMarker(marker)
                added++
                if (++perActivity > 300) break
                if (added > 550) {
                    rebuildClusterer()
                    return
                }
            }
        }
        rebuildClusterer()
    }

    private fun showActivity(activity: ActivityType) {
        // When the activity has no markers, the elvis return skips the rebuild; forEach yields
        // Unit, so it only returns on a missing list. Markers already shown are not added twice.
        markersByActivity[activity]?.forEach { if (!markerPoints.contains(it)) addMarker(it) } ?: return
        rebuildClusterer()
    }

    /**
     * A fresh clusterer is built from markerPoints each time, so markers removed from that list
     * drop off the map. The old overlay is removed first so that two are never stacked.
     */
    private fun rebuildClusterer() {
        mapView.overlays?.remove(clusterer)

        clusterer = RadiusMarkerClusterer(context)
        TrailUtils.loadBitmapResource(context)?.let { clusterer.setIcon(it) }

        clusterer.textPaint.apply {
            color = Color.WHITE
            // 18 scaled by screen density, e.g. 36 px at density 2.
            textSize = 18 * context.resources.displayMetrics.density
        }

        clusterer.mTextAnchorV = 0.5f
        clusterer.mTextAnchorU = 0.5f
        clusterer.mAnchorU = 1.0f
        clusterer.mAnchorV = 1.0f
        markerPoints.forEach { clusterer.add(it) }
        mapView.overlays.add(clusterer)
        mapView.invalidate()
    }

    private fun applyFilterMask(mask: Int) {
        // chipGroup.check only turns chips on; a bit that is clear leaves its chip unchanged.
        if ((mask and 1) == 1) binding!!.chipGroup.check(binding!!.chipEight.id)
        if ((mask and 2) == 2) binding!!.chipGroup.check(binding!!.chipSix.id)
        if ((mask and 4) == 4) binding!!.chipGroup.check(binding!!.chipTwo.id)
        if ((mask and 8) == 8) binding!!.chipGroup.check(binding!!.chipThree.id)
        if ((mask and 16) == 16) binding!!.chipGroup.check(binding!!.chipOne.id)
        if ((mask and 32) == 32) binding!!.chipGroup.check(binding!!.chipThirteen.id)
        if ((mask and 64) == 64) binding!!.chipGroup.check(binding!!.chipTen.id)
        if ((mask and 128) == 128) binding!!.chipGroup.check(binding!!.chipFive.id)
        if ((mask and 256) == 256) binding!!.chipGroup.check(binding!!.chipSeven.id)
        if ((mask and 512) == 512) binding!!.chipGroup.check(binding!!.chipTwelve.id)
        if ((mask and 1024) == 1024) binding!!.chipGroup.check(binding!!.chipEleven.id)
        if ((mask and 2048) == 2048) binding!!.chipGroup.check(binding!!.chipNine.id)
        if ((mask and 4096) == 4096) binding!!.chipGroup.check(binding!!.chipFour.id)
    }

    private fun hideActivity(activity: ActivityType) {
        // Only removes from markerPoints; the marker stays in markersByActivity so it can be shown
        // again.
        markersByActivity[activity]?.forEach { removeMarker(it) } ?: return
        rebuildClusterer()
    }

    private fun removeMarker(marker: MapMarker) {
        markerPoints.remove(marker)
    }

    fun addSearchResults(response: List<GeoResponse.SearchItem>) {
        for (search in response) {
            // The id is recorded before the pause check, so a result skipped by a pause is not
            // retried on a later call.
            if (seenIds.contains(search.id)) continue

            seenIds.add(search.id)

            val activityCode = search.actType.toLong()
            val pos = GeoPoint(search.lat, search.lon)
            if (paused) break

            // A null marker ends the loop for the whole batch.
            val marker = createMarker(search.title, search.fileName, pos, activityCode) ?: break
            val activity = ActivityType.fromCode(activityCode) ?: ActivityType.Default

            if (markersByActivity[activity] == null) {
                markersByActivity[activity] = mutableListOf()
            }

            markersByActivity[activity]?.add(marker)
        }

        // Clears the shown set before restoring filters, so results from earlier calls are not
        // added twice.
        hideAll()
        restoreFilters()

        // Zooms only once, on the first batch that produces clustered points; later batches keep
        // the user's view.
        if (firstRun && clusterer.boundingBox != null) {
            mapView.zoomToBoundingBox(clusterer.boundingBox, true)
            firstRun = false
        }
    }

    fun centerOn(pos: GeoPoint) {
        val controller = mapView.controller ?: return
        controller.setCenter(pos)
        // Fixed zoom level 8 after centring.
        controller.setZoom(8.0)
    }

    fun clear() {
        ActivityType.values().forEach { activity ->
            markersByActivity[activity]?.forEach { removeMarker(it) } ?: return@forEach
            markersByActivity.remove(activity)
        }
        seenIds.clear()
        mapView.overlays?.remove(clusterer)

        // A new empty clusterer replaces the old one without being added to the overlays; the next
        // rebuild adds one.
        clusterer = RadiusMarkerClusterer(context)
        clusterer.invalidate()
        mapView.invalidate()
    }

    /**
     * A null or unmatched id, including chipSix, gives Hiking.
     */
    fun activityForChipId(id: Int?): ActivityType = when (id) {
        binding!!.chipNine.id -> ActivityType.Running
        binding!!.chipThree.id -> ActivityType.Cycling
        binding!!.chipTwo.id -> ActivityType.Climbing
        binding!!.chipOne.id -> ActivityType.Aviation
        binding!!.chipThirteen.id -> ActivityType.WinterSports
        binding!!.chipTen.id -> ActivityType.Sailing
        binding!!.chipFive.id -> ActivityType.Driving
        binding!!.chipSeven.id -> ActivityType.Motorcycling
        binding!!.chipTwelve.id -> ActivityType.Walking
        binding!!.chipFour.id -> ActivityType.DogWalking
        binding!!.chipEleven.id -> ActivityType.Trekking
        binding!!.chipEight.id -> ActivityType.Points
        else -> ActivityType.Hiking
    }

    fun applyCheckedChips() {
        // Shows every activity whose chip is currently checked; unchecked ones stay hidden after
        // hideAll.
        for (id in binding!!.chipGroup.checkedChipIds) {
            setActivityVisible(activityForChipId(id), true)
        }
    }

    fun markFinished() {
        finished = true
    }
}
