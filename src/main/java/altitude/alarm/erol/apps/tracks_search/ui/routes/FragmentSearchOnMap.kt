package altitude.alarm.erol.apps.tracks_search.ui.routes

import altitude.alarm.erol.apps.ActivityNames
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.tracks_search.RouteDetailsExp
import altitude.alarm.erol.apps.tracks_search.RoutesSearch
import app.binding.MapScreenBinding
import app.geo.AnalyticsEvent
import app.geo.PrefsUtils
import app.geo.ServerApi
import app.geo.TrailUtils
import app.map.MapFilterController
import app.map.MarkerClickListener
import app.map.TrailsCallback
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import trip.GeocacheLog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapAdapter
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay
import overlays.MapMarker
import search.GeoResponse
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class FragmentSearchOnMap : Fragment() {
    private var mapView: MapView? = null
    private var markerStart: Marker? = null
    private var markerEnd: Marker? = null
    private var currentLocationMarker: Marker? = null
    private var markerClusterer: RadiusMarkerClusterer? = null
    private var binding: MapScreenBinding? = null
    private var searchManager: MapFilterController? = null
    private lateinit var markerClickCallback: MarkerClickListener
    private var searchStarted = false
    private var viewDestroyed = false
    private var moveScheduled = false
    private var premiumUser = false
    private var startPoint: GeoPoint? = null
    private val createdAt: Long = System.currentTimeMillis()
    private var lastCenter: GeoPoint = GeoPoint(0.0, 0.0)
    private val requestTracker = CompositeDisposable()
    private val handler = Handler()
    private var distanceScale = 1.0
    private var countryCode: String = "US"
    private val markers: MutableList<MapMarker> = ArrayList()
    private var firstLoad = true

    companion object {

        private fun onTrailsLoaded(
            map: FragmentSearchOnMap,
            radius: Double,
            success: Boolean,
            list: List<GeoResponse.SearchItem>?,
            page: Int,
        ) {
            // Results are added only on success with a non-null list. The container is hidden in
            // every case, so a failed load still clears the loading state.
            if (success && list != null) {
                Log.w("FragmentMapSearch", "loadTrails succ cb ${list.size}.size max: $radius")
                // This dereferences searchManager and binding with !!, so it throws if the
                // callback arrives after onDestroyView has cleared binding.
                val manager = map.searchManager!!
                manager.addSearchResults(list)
            }
            (map.binding!!.mapContainer).visibility = View.GONE
        }

        private fun onMarkerTap(map: FragmentSearchOnMap, marker: Marker?) {
            map.showMarkerDialog(marker!!)
        }

        private fun onCountrySelected(
            map: FragmentSearchOnMap,
            countries: Array<String>,
            parent: AdapterView<*>?,
            itemView: View?,
            position: Int,
            id: Long,
        ) {
            (map.binding!!.mapContainer).visibility = View.VISIBLE
            val s = parent!!.getItemAtPosition(position) as String
            // countryIndex comes from ActivityNames.countries, while filterIndex comes from the
            // list the adapter shows. They are looked up separately, so the two arrays may differ
            // in order. An unknown name gives -1, and indexing countryCodes with -1 throws.
            val countryIndex = map.indexOfCountry(ActivityNames.countries, s)
            val countryCode = ActivityNames.countryCodes[countryIndex]
            Log.w("FragmentMapSearch", "Code: $s $countryCode")

            val filterIndex = map.indexOfCountry(countries, s)

            // The saved index is read back by setupCountryFilter on the next view creation to
            // restore the selection.
            PrefsUtils.putPrefInt(map.requireContext(), "filter_country", filterIndex)

            val searchManager = map.searchManager!!

            // Old results are cleared before re-centering, so markers from the previous country
            // never stay behind.
            searchManager.clear()


            val center = TrailUtils.getCountryCenter(countryIndex)

            // If either the code or the center is missing, countryCode keeps its previous value
            // and the user sees a toast instead of a move.
            if (countryCode != null && center != null) {
                map.countryCode = countryCode
                // The GeoPoint is built from center.latitude and center.longitude in that order; swapping
                // them changes which coordinate is which.
                val centered = GeoPoint(center.latitude, center.longitude)
                searchManager.centerOn(centered)
            } else {
                val string = map.getString(R.string.country_not_found)
                map.showToast(string, Toast.LENGTH_LONG)
            }
            (map.binding!!.mapContainer).visibility = View.GONE
        }


        private fun onRouteRequested(
            map: FragmentSearchOnMap,
            marker: Marker,
            dialog: DialogInterface,
            which: Int,
        ) {
            // A new GeocacheLog is built for each request, so each opened detail screen gets its
            // own route object.
            val route = GeocacheLog(map.distanceScale)
            val routeListener =
                MarkerClickListener { routeMarker ->
                    startRouteDetails(
                        map,
                        route,
                        routeMarker
                    )
                }

            // startPoint may be null only if readSearchArgs never ran; in onCreateView it is
            // always set before any dialog can open.
            ServerApi.fetchTrailDetails(
                route,
                marker.id,
                routeListener,
                map.startPoint,
                map.requireContext()
            )
        }

        private fun startRouteDetails(
            map: FragmentSearchOnMap,
            route: GeocacheLog,
            routeMarker: Marker?,
        ) {
            val intent = Intent(map.context, RouteDetailsExp::class.java)
            intent.putExtra("Route", route)
            intent.putExtra("premium", map.premiumUser)
            map.requireContext().startActivity(intent)
        }

        private fun onDialogCancel(dialog: DialogInterface, which: Int) {}
        private fun getHandler(map: FragmentSearchOnMap): Handler { return map.handler }
        private fun getMapView(map: FragmentSearchOnMap): MapView? { return map.mapView }
        private fun isMoveScheduled(map: FragmentSearchOnMap): Boolean { return map.moveScheduled }
        private fun triggerSearch(map: FragmentSearchOnMap) { map.searchOnMove() }
        private fun setMoveScheduled(map: FragmentSearchOnMap, value: Boolean) { map.moveScheduled = value }

    }

    private fun searchOnMove() {
        if (viewDestroyed || mapView == null) return

        val boundingBox: BoundingBox = (mapView)!!.boundingBox
        val center = GeoPoint(boundingBox.centerLatitude, boundingBox.centerLongitude)


        val movedCloseTo = lastCenter.distanceToAsDouble(center) < 20

        // Skip tiny moves and repeated searches shortly after the fragment was created
        val creationDuration: Long = System.currentTimeMillis() - createdAt
        // A search is skipped when the center moved less than 20 units from the last one, or when
        // one has already started within 5000 ms of the fragment's creation. lastCenter is still
        // updated, so a chain of small moves is measured step by step, not from the last searched
        // point.
        if (movedCloseTo || (creationDuration < 5000 && searchStarted)) {
            Log.w("movingSearch", "movingSearch return")
            lastCenter = center
            return
        }

        // Once set, this flag is never cleared, so after the first search only the 5000 ms window
        // and the distance check limit later ones.
        searchStarted = true

        lastCenter = center



        // The container is shown while the request runs and hidden again in onTrailsLoaded,
        // whether or not that call succeeded.
        binding!!.mapContainer.visibility = View.VISIBLE
        // The radius passed on is half of boundingBox.diagonalLengthInMeters, so with a value of 10 the search uses
        // radius 5. toInt() below truncates it, and a value under 2 gives radius 0.
        val radius = boundingBox.diagonalLengthInMeters / 2
        val trailsCallback = TrailsCallback { success, list, page ->
            onTrailsLoaded(this, radius, success, list, page)
        }

        TracksSearchRoutes.getTrailsInBounds(
            center, requestTracker, trailsCallback, radius.toInt()
        )
    }

    private fun setupCountryFilter() {
        val countries = ActivityNames.countries
        val selectedCountry = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getInt("filter_country", -1)
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.custom_dropdown_item,
            countries
        )

        val autoCountry = binding!!.dropdown
        autoCountry.setAdapter(adapter)

        if (selectedCountry != -1) {

            // The saved index is used directly, so it must still be valid for the current
            // countries array; a stale index throws.
            val s = countries[selectedCountry]
            autoCountry.setText(s, false)

            val countryIndex = indexOfCountry(countries, s)
            // If no code exists for the stored country, the code from the activity arguments stays
            // in place.
            ActivityNames.countryCodes[countryIndex]?.let {
                countryCode = it
            }

        }

        autoCountry.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, id ->
                onCountrySelected(
                    this,
                    countries,
                    adapterView,
                    view,
                    position,
                    id
                )
            }
    }

    private fun indexOfCountry(names: Array<String>, name: String): Int {
        return names.indexOfFirst { it == name }
    }

    private fun setupOverlays() {
        mapView!!.overlayManager.tilesOverlay.setColorFilter(null)
        mapView!!.zoomController.setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT)
        mapView!!.setMultiTouchControls(true)
        val copyright = CopyrightOverlay(requireContext())
        mapView!!.overlays.add(copyright)
        mapView!!.overlayManager.tilesOverlay.loadingBackgroundColor = android.R.color.transparent
        mapView!!.overlayManager.tilesOverlay.loadingLineColor = Color.TRANSPARENT
        mapView!!.setMaxZoomLevel(21.0)

        mapView!!.setMinZoomLevel(2.0)

        mapView!!.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)

        setupMap()

        mapView!!.setHorizontalMapRepetitionEnabled(false)
        mapView!!.setVerticalMapRepetitionEnabled(false)
        mapView!!.setTilesScaledToDpi(true)
        mapView!!.invalidate()
        registerForContextMenu(mapView!!)


        currentLocationMarker = Marker(mapView)
        currentLocationMarker!!.setIcon(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.gps_coordinates
            )
        )
        currentLocationMarker!!.setInfoWindow(null)
        currentLocationMarker!!.setAnchor(0.5f, 0.5f)
    }

    private fun showToast(text: String, duration: Int) {
        val toast = Toast.makeText(requireContext(), text, duration)
        toast.show()
    }

    private fun showMarkerDialog(marker: Marker) {
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(R.string.show_route)
        builder.setIcon(R.drawable.ic_alm_foreground)
        builder.setMessage(marker.snippet)
        builder.setPositiveButton(
            getString(R.string.game_play_positive_button)
        ) { dialog, which ->
            onRouteRequested(
                this,
                marker,
                dialog,
                which
            )
        }
        builder.setNegativeButton(
            getString(R.string.game_play_negative_button)
        ) { dialog, which ->
            onDialogCancel(
                dialog,
                which
            )
        }
        builder.show()
    }

    private fun setupMap() {
        Configuration.getInstance()
            .setUserAgentValue("altitude.alarm.erol.apps")

        val displayMetrics = resources.displayMetrics

        val scaleBarOverlay = ScaleBarOverlay(mapView)
        scaleBarOverlay.setCentred(true)
        scaleBarOverlay.setAlignBottom(true)

        scaleBarOverlay.setScaleBarOffset(displayMetrics.widthPixels / 2, 0)
        mapView!!.overlayManager.clear()
        mapView!!.overlays.add(scaleBarOverlay)

        markerStart = Marker(mapView)
        markerStart!!.setIcon(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.pin_24dp_a
            )
        )

        markerStart!!.setInfoWindow(null)
        markerStart!!.setAnchor(0.5f, 0.5f)
        markerEnd = Marker(mapView)
        markerEnd!!.setIcon(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.pin_24dp_c
            )
        )
        markerEnd!!.setInfoWindow(null)
        markerEnd!!.setAnchor(0.5f, 0.5f)

        val rotation = RotationGestureOverlay(mapView)
        rotation.isEnabled = true
        mapView!!.setMultiTouchControls(true)
        mapView!!.overlays.add(rotation)
        val copyrightOverlay = CopyrightOverlay(requireContext())
        copyrightOverlay.setTextSize(6)
        mapView!!.overlays.add(copyrightOverlay)
    }

    private fun readSearchArgs(search: RoutesSearch?) {
        countryCode = search?.countryCode ?: "US"
        premiumUser = search?.premium ?: false
        distanceScale = search?.distanceScale ?: 1.0
        // search is dereferenced with !!, so the host activity must be a RoutesSearch. A missing
        // coordinate list falls back to 0.0 for each value.
        startPoint = GeoPoint(search!!.location?.get(0) ?: 0.0, search.location?.get(1) ?: 0.0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        binding = MapScreenBinding.inflate(inflater, group, false)
        viewDestroyed = false

        binding!!.mapContainer.visibility = View.VISIBLE

        mapView = (binding!!).mapView

        // The arguments must be read before setupOverlays and centerOn, which use countryCode and
        // startPoint.
        readSearchArgs(activity as RoutesSearch?)

        setupOverlays()
        setupCountryFilter()

        markerClusterer = RadiusMarkerClusterer(requireContext())
        markerClickCallback = MarkerClickListener { marker -> onMarkerTap(this, marker) }

        // markers is cast to ArrayList, which holds because it is created as ArrayList above, and
        // the controller receives this same list.
        searchManager = MapFilterController(
            requireContext(),
            mapView!!,
            markers as ArrayList<MapMarker>,
            markerClusterer!!,
            null,
            binding,
            markerClickCallback,
            true
        )

        searchManager!!.centerOn(startPoint!!)

        firstLoad = false

        attachScrollListener()

        // The container is hidden after the initial centerOn; any search that starts later shows
        // it again.
        binding!!.mapContainer.visibility = View.GONE

        val logger = AnalyticsEvent(
            "FragmentMapSearch",
            "action",
            requireContext()
        )
        logger.setParam("enter")
        logger.logEvent()

        return (binding!!).root
    }

    private fun attachScrollListener() {
        // The scroll and zoom listener is attached only after a layout pass, inside the layout
        // callback.
        mapView?.addOnFirstLayoutListener(object : MapView.OnFirstLayoutListener {
            override fun onFirstLayout(v: View, left: Int, top: Int, right: Int, bottom: Int) {
                getMapView(this@FragmentSearchOnMap)!!.addMapListener(object : MapAdapter() {
                    private fun onZoomDelayed(map: FragmentSearchOnMap) {
                        if (isMoveScheduled(map)) {
                            triggerSearch(map)
                            setMoveScheduled(map, false)
                            Log.w("FragmentMapSearch", "loadTrails set false onZoom")
                        } else {Log.w("FragmentMapSearch", "loadTrails onZoom")}
                    }

                    private fun onScrollDelayed(map: FragmentSearchOnMap) {
                        if (isMoveScheduled( map)) {
                            triggerSearch(map)
                            setMoveScheduled(map, false)
                        } else {
                            Log.w("FragmentMapSearch", "loadTrails onScroll")
                        }
                    }

                    // Zoom and scroll events are debounced; only the last one within 350 ms triggers a search
                    override fun onZoom(event: ZoomEvent): Boolean {
                        setMoveScheduled(this@FragmentSearchOnMap, true)
                        // Removing all callbacks also cancels any other message posted on this
                        // handler, not only the pending search.
                        getHandler(this@FragmentSearchOnMap).removeCallbacksAndMessages(null)
                        getHandler(this@FragmentSearchOnMap).postDelayed({ onZoomDelayed(this@FragmentSearchOnMap) }, 350L)
                        return false
                    }

                    override fun onScroll(event: ScrollEvent): Boolean {
                        setMoveScheduled(this@FragmentSearchOnMap, true)
                        getHandler(this@FragmentSearchOnMap).removeCallbacksAndMessages(null)
                        getHandler(this@FragmentSearchOnMap).postDelayed({ onScrollDelayed(this@FragmentSearchOnMap) }, 350L)
                        return false
                    }
                })
            }
        })
    }




    override fun onDestroyView() {
        super.onDestroyView()

        // Pending debounced searches are dropped and viewDestroyed is set, so a late callback in
        // searchOnMove returns before touching the map.
        handler.removeCallbacksAndMessages(null)
        viewDestroyed = true

        searchManager!!.markFinished()

        binding = null

        // Outstanding requests in requestTracker are cancelled; it stays usable for the next view.
        requestTracker.clear()
    }
}
