package altitude.alarm.erol.apps.tracks_search.ui.routes

import altitude.alarm.erol.apps.ActivityNames
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.tracks_search.RouteDetailsExp
import altitude.alarm.erol.apps.tracks_search.RoutesSearch

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import app.binding.MapScreenBinding
import app.geo.PrefsUtils
import app.geo.ServerApi
import app.map.MapFilterController
import app.map.MarkerClickListener

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import trip.GeocacheLog

import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay

import overlays.MapMarker

import java.io.IOException
import java.util.Locale

class FragmentMapSearch : Fragment() {
    private var mapView: MapView? = null
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private val markers = mutableListOf<MapMarker>()
    private var binding: MapScreenBinding? = null
    private var unitPreference = 1.0
    private var countryCode = "US"
    private var currentLocation: GeoPoint? = null
    private var firstLoad = true
    private var premiumUser = false
    private var locationMarker: Marker? = null
    private var markerClusterer: RadiusMarkerClusterer? = null

    private fun setupMap() {
        // Runs before setupOverlays, whose overlayManager.clear() later removes copyrightOverlay added
        // here; setupOverlays adds a copyright overlay again.
        mapView!!.overlayManager.tilesOverlay.setColorFilter(null)
        // Set built-in zoom controls policy as display them if the user does a pinch zoom.
        mapView!!.zoomController.setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT)
        mapView!!.setMultiTouchControls(true)
        val copyrightOverlay = CopyrightOverlay(requireContext())
        mapView!!.overlays.add(copyrightOverlay)
        mapView!!.overlayManager.tilesOverlay.loadingBackgroundColor = android.R.color.transparent
        mapView!!.overlayManager.tilesOverlay.loadingLineColor = Color.TRANSPARENT
        mapView!!.setMaxZoomLevel(21.0)
        mapView!!.setMinZoomLevel(2.0)
        val tileSource = TileSourceFactory.DEFAULT_TILE_SOURCE
        mapView!!.setTileSource(tileSource)
        setupOverlays()
        mapView!!.setHorizontalMapRepetitionEnabled(false)
        mapView!!.setVerticalMapRepetitionEnabled(false)
        mapView!!.setTilesScaledToDpi(true)
        mapView!!.invalidate()
        registerForContextMenu(mapView!!)
        locationMarker = Marker(mapView)
        val resizedIcon = ContextCompat.getDrawable(this@FragmentMapSearch.requireContext(), R.drawable.ic_navicon_no_direction_exp)
        locationMarker!!.setIcon(resizedIcon)
        locationMarker!!.setInfoWindow(null)
        locationMarker!!.setAnchor(0.5f, 0.5f)
    }

    private fun setupCountrySpinner() {
        // Drop-down for the currently selected country:
        val countryArray = ActivityNames.countries
        val savedCountryIndex: Int =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getInt("filter_country", -1)

        val countryAdapter =
            ArrayAdapter(
                requireContext(),
                R.layout.drop_down_txt,
                countryArray,
            )
        val autoCountry = binding!!.dropdown

        autoCountry.setAdapter(countryAdapter)
        // -1 means no country was ever saved; the default "US" code is kept.
        if (savedCountryIndex != -1) {
            autoCountry.setText(countryArray!![savedCountryIndex], false)
            // The stored preference is an index into the countries array; the code at the matching
            // index in countryCodes gives the filter value, so both arrays must stay in the same
            // order.
            val savedCode = ActivityNames.countryCodes[findIndex(countryArray, countryArray[savedCountryIndex])]
            if (savedCode != null) {
                countryCode = savedCode
            }
        }

        autoCountry.onItemClickListener =
            OnItemClickListener { parent, _, pos: Int, _ ->
                binding!!.progressBar.visibility = View.VISIBLE
                val selectedItem =
                    parent!!.getItemAtPosition(pos) as String
                val selectedCode = ActivityNames.countryCodes[findIndex(ActivityNames.countries, selectedItem)]
                val geocoder = Geocoder(requireContext(), Locale("en"))

                Log.w("FragmentMapSearch", "Code: $selectedItem $selectedCode")
                // Saved before the lookup, so the choice persists even when no code or location is
                // found.
                PrefsUtils.putPrefInt(requireContext(), "filter_country", findIndex(countryArray, selectedItem))
                // Old routes are cleared first, so a country with no code leaves an empty map plus
                // the toast.
                routeController!!.clear()
                if (selectedCode != null) {
                    countryCode = selectedCode
                    // Geocoder runs on the click thread, and the progress indicator stays visible
                    // until it returns. Only the first match is used to centre the new search; a
                    // failed lookup (no network) leaves the map where it is.
                    val locationArray = try {
                            geocoder.getFromLocationName(selectedItem,
                                    1)
                    } catch (e: IOException) {
                        null
                    }

                    if (!locationArray.isNullOrEmpty()) {
                        routeController!!.centerOn(GeoPoint(locationArray[0].latitude, locationArray[0].longitude))
                    }
                } else {
                    showToast(getString(R.string.no_routes), Toast.LENGTH_LONG)
                }
                binding!!.progressBar.visibility = View.GONE
            }
    }

    private fun showMarkerDialog(
        marker: Marker,
    ) {
        val dialog =
            MaterialAlertDialogBuilder(
                this@FragmentMapSearch.requireContext(),
                R.style.MaterialAlertDialog_Material3,
            )
        dialog.setTitle(R.string.view_trail_nav)
        dialog.setIcon(R.drawable.navigation_tool)
        dialog.setMessage(marker.snippet)
        dialog.setPositiveButton(
            getString(R.string.view),
        ) { _, _ ->
            val route = GeocacheLog(unitPreference)
            // Loads the route behind the marker, then opens its details
            ServerApi.fetchTrailDetails(route, marker.id, { openRouteDetails(route) }, currentLocation, requireContext())
        }

        dialog.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        // Cancel does nothing beyond dismissing the dialog.
        dialog.show()
    }

    private fun openRouteDetails(route: GeocacheLog) {
        // The premium flag travels with the route so the details screen can apply the same access
        // level.
        val intent = Intent(context, RouteDetailsExp::class.java)
        intent.putExtra("Route", route)
        intent.putExtra("premium", premiumUser)
        requireContext().startActivity(intent)
    }

    private fun showToast(
        msg: String,
        length: Int,
    ) {
        val showToast = Toast.makeText(requireContext(), msg, length)
        showToast.show()
    }

    /**
     * Linear search by string equality; the first match wins for duplicates.
     */
    private fun findIndex(
        arr: Array<String>,
        targetValue: String,
    ): Int {
        for (i in arr.indices) {
            if (arr[i] == targetValue) {
                return i
            }
        }

        // 如果没有找到目标元素，返回-1
        return -1
    }

    private fun setupOverlays() {
        Configuration.getInstance().setUserAgentValue("altitude.alarm.erol.apps")
        val dm = resources.displayMetrics
        val scaleBarOverlay = ScaleBarOverlay(mapView)
        scaleBarOverlay.setCentred(true)
        scaleBarOverlay.setAlignBottom(true)
        // Places the scale bar at half the screen width and zero on the vertical axis.
        scaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 0)
        // Clears the overlays added so far (setupMap's copyright overlay, added again below), so
        // the scale bar, rotation and copyright overlays added from here on stay on the map.
        mapView!!.overlayManager.clear()
        mapView!!.overlays.add(scaleBarOverlay)

        startMarker = Marker(mapView)
        val greenDrawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_green)
        startMarker!!.setIcon(greenDrawable)
        startMarker!!.setInfoWindow(null)
        startMarker!!.setAnchor(0.5f, 0.5f)
        endMarker = Marker(mapView)
        val redDrawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_red)
        endMarker!!.setIcon(redDrawable)
        endMarker!!.setInfoWindow(null)
        endMarker!!.setAnchor(0.5f, 0.5f)

        val mRotationOverlay = RotationGestureOverlay(mapView)
        mRotationOverlay.isEnabled = true
        mapView!!.setMultiTouchControls(true)
        mapView!!.overlays.add(mRotationOverlay)

        val copyrightOverlay = CopyrightOverlay(requireContext())
        copyrightOverlay.setTextSize(6)
        mapView!!.overlays.add(copyrightOverlay)
    }

    private lateinit var markerClickListener: MarkerClickListener
    private var routeController: MapFilterController? = null
    private fun applySearchArgs(activity: RoutesSearch?) {
        countryCode = activity?.countryCode ?: "US"
        premiumUser = activity?.premium ?: false
        unitPreference = activity?.distanceScale ?: 1.0
        // Location pair is [latitude, longitude]; a missing list falls back to 0.0, 0.0. Unlike
        // the other fields, a null activity throws here.
        currentLocation = GeoPoint(activity!!.location?.get(0) ?: 0.0, activity.location?.get(1) ?: 0.0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = MapScreenBinding.inflate(inflater, container, false)
        binding!!.progressBar.visibility = View.VISIBLE
        mapView = binding!!.mapView
        // Host activity must be a RoutesSearch; its country code, premium flag, unit preference and
        // current location are read before the map or spinner is built, since both use them.
        applySearchArgs(activity as RoutesSearch?)
        setupMap()
        setupCountrySpinner()
        markerClusterer = RadiusMarkerClusterer(requireContext())
        markerClickListener = MarkerClickListener { showMarkerDialog(it) }
        routeController = MapFilterController(
            requireContext(),
            mapView!!,
            markers as ArrayList<MapMarker>,
            markerClusterer!!,
            null,
            binding,
            markerClickListener,
            true)
        routeController!!.centerOn(currentLocation!!)
        firstLoad = false
        binding!!.progressBar.visibility = View.GONE
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the controller before the binding is dropped, since the controller holds the
        // binding and map view.
        routeController!!.markFinished()
        binding = null
    }
}
