package altitude.alarm.erol.apps.tracks_search.ui.routes

import altitude.alarm.erol.apps.ConditionLoader
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.tracks_search.RouteDetailsExp
import altitude.alarm.erol.apps.tracks_search.Routes

import android.content.Intent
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

import databinding.MapSearchBinding

import model.Route

import org.osmdroid.views.MapView
import org.osmdroid.views.a_2
import org.osmdroid.views.overlay.Marker

import routing.RouteCallback
import routing.RouteController

import util.PreferenceWriter
import util.RouteLoader

import java.util.Locale

class FragmentMapSearch : Fragment() {
    private var mapView: MapView? = null
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private val markers = mutableListOf<Marker>()
    private var binding: MapSearchBinding? = null
    private var unitPreference = 1.0
    private var countryCode = "US"
    private var currentLocation: yg.f_2? = null
    private var firstLoad = true
    private var premiumUser = false
    private var locationMarker: Marker? = null
    private var locationOverlay: ng.b_2? = null

    private fun setupMap() {
        // Runs before setupOverlays, whose overlayManager.clear() later removes touchOverlay added
        // here.
        mapView!!.overlayManager.q().H(null)
        // Set built-in zoom controls policy as display them if the user does a pinch zoom.
        mapView!!.zoomController.q(a_2.f_2.SHOW_AND_FADEOUT)
        mapView!!.setMultiTouchControls(true)
        val touchOverlay = eh.a_2()
        mapView!!.overlays.add(touchOverlay)
        mapView!!.overlayManager.q().J(android.R.color.transparent)
        mapView!!.overlayManager.q().K(0)
        mapView!!.setMaxZoomLevel(21.0)
        mapView!!.setMinZoomLevel(2.0)
        val tileSource = wg.f_2.a
        mapView!!.setTileSource(tileSource)
        setupOverlays()
        mapView!!.setHorizontalMapRepetitionEnabled(false)
        mapView!!.setVerticalMapRepetitionEnabled(false)
        mapView!!.setTilesScaledToDpi(true)
        mapView!!.invalidate()
        registerForContextMenu(mapView!!)
        locationMarker = Marker(mapView)
        val resizedIcon = ContextCompat.getDrawable(this@FragmentMapSearch.requireContext(), R.drawable.ic_navicon_no_direction_exp)
        locationMarker!!.Q(resizedIcon)
        locationMarker!!.R(null)
        locationMarker!!.O(0.5f, 0.5f)
    }

    private fun setupCountrySpinner() {
        // Drop-down for the currently selected country:
        val countryArray = ConditionLoader.countries
        val cPref: Int =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getInt("filter_country", -1)

        val countryAdapter =
            ArrayAdapter(
                requireContext(),
                R.layout.drop_down_txt,
                countryArray,
            )
        val autoCountry = binding!!.autoCountry

        autoCountry.setAdapter(countryAdapter)
        // -1 means no country was ever saved; the default "US" code is kept.
        if (cPref != -1) {
            autoCountry.setText(countryArray!![cPref], false)
            // The stored preference is an index into the countries array; the code at the matching
            // index in countryCodes gives the filter value, so both arrays must stay in the same
            // order.
            val savedCode = ConditionLoader.countryCodes[findIndex(countryArray, countryArray[cPref])]
            if (savedCode != null) {
                countryCode = savedCode
            }
        }

        autoCountry.onItemClickListener =
            OnItemClickListener { parent, _, pos: Int, _ ->
                binding!!.progress.visibility = View.VISIBLE
                val selectedItem =
                    parent!!.getItemAtPosition(pos) as String
                val selectedCode = ConditionLoader.countryCodes[findIndex(ConditionLoader.countries, selectedItem)]
                val geocoder = Geocoder(requireContext(), Locale("en"))

                Log.w("FragmentMapSearch", "Code: $selectedItem $selectedCode")
                // Saved before the lookup, so the choice persists even when no code or location is
                // found.
                PreferenceWriter.putInt(requireContext(), "filter_country", findIndex(countryArray, selectedItem))
                // Old routes are cleared first, so a country with no code leaves an empty map plus
                // the toast.
                routeController!!.clearRoutes()
                if (selectedCode != null) {
                    countryCode = selectedCode
                    routeController!!.setCountryCode(selectedCode)
                    // Geocoder runs on the click thread, and the progress indicator stays visible
                    // until it returns. Only the first match is used to centre the new search.
                    val locationArray =
                            geocoder.getFromLocationName(selectedItem,
                                    1)

                    if (!locationArray.isNullOrEmpty()) {
                        routeController!!.loadRoutesNear(yg.f_2(locationArray[0].latitude, locationArray[0].longitude))
                    }
                } else {
                    showToast(getString(R.string.no_routes), Toast.LENGTH_LONG)
                }
                binding!!.progress.visibility = View.GONE
            }
    }

    private fun showMarkerDialog(
        marker: Marker,
    ) {
        val dialog =
            m8.b_2(
                this@FragmentMapSearch.requireContext(),
                R.style.MaterialAlertDialog_Material3,
            )
        dialog.P(R.string.view_trail_nav)
        dialog.B(R.drawable.navigation_tool)
        dialog.h(marker.A())
        dialog.p(
            getString(R.string.view),
        ) { _, _ ->
            val route = Route(unitPreference)
            // Loads the route behind the marker, then opens its details
            RouteLoader.loadRoute(route, marker.w(), { openRouteDetails(route) }, currentLocation)
        }

        dialog.k(getString(R.string.cancel)) { _, _ -> }
        // Cancel does nothing beyond dismissing the dialog.
        dialog.v()
    }

    private fun openRouteDetails(route: Route) {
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
        qg.a_2.a().z("altitude.alarm.erol.apps")
        val dm = resources.displayMetrics
        val mLocationOverlay = bh.n_2(mapView)
        mLocationOverlay.F(true)
        mLocationOverlay.w(true)
        // Places the location overlay at half the screen width and zero on the vertical axis.
        mLocationOverlay.G(dm.widthPixels / 2, 0)
        mapView!!.overlays.add(mLocationOverlay)

        startMarker = Marker(mapView)
        val greenDrawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_green)
        startMarker!!.Q(greenDrawable)
        startMarker!!.R(null)
        startMarker!!.O(0.5f, 0.5f)
        endMarker = Marker(mapView)
        val redDrawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_red)
        endMarker!!.Q(redDrawable)
        endMarker!!.R(null)
        endMarker!!.O(0.5f, 0.5f)

        // Clears every overlay added so far, including the location overlay above. Only the
        // rotation and scale overlays added after this point stay on the map.
        mapView!!.overlayManager.clear()
        val mRotationOverlay = dh.b_2(mapView)
        mRotationOverlay.u(true)
        mapView!!.setMultiTouchControls(true)
        mapView!!.overlays.add(mRotationOverlay)

        val myScale = bh.a_2(requireContext())
        myScale.w(6)
        mapView!!.overlays.add(myScale)
    }

    private lateinit var cb: RouteCallback
    private var routeController: RouteController? = null
    private fun applyRoutes(route: Routes?) {
        countryCode = route?.countryCode ?: "US"
        premiumUser = route?.premiumUser ?: false
        unitPreference = route?.unitPreference ?: 1.0
        // Location pair is [latitude, longitude]; a missing list falls back to 0.0, 0.0. Unlike
        // the other fields, a null activity throws here.
        currentLocation = yg.f_2(route!!.currentLocation?.get(0) ?: 0.0, route.currentLocation?.get(1) ?: 0.0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = MapSearchBinding.inflate(inflater, container, false)
        binding!!.progress.visibility = View.VISIBLE
        mapView = binding!!.map
        // Host activity must be a Routes; its country code, premium flag, unit preference and
        // current location are read before the map or spinner is built, since both use them.
        applyRoutes(activity as Routes?)
        setupMap()
        setupCountrySpinner()
        locationOverlay = ng.b_2(context)
        cb = RouteCallback { showMarkerDialog(it) }
        routeController = RouteController(
            requireContext(),
            mapView!!,
            markers as ArrayList<Marker>,
            locationOverlay!!,
            null,
            binding,
            cb,
            true)
        // Country code must be set before the first load so the initial search near the current
        // location uses the saved or default country.
        routeController!!.setCountryCode(countryCode)
        routeController!!.loadRoutesNear(currentLocation)
        firstLoad = false
        binding!!.progress.visibility = View.GONE
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the controller before the binding is dropped, since the controller holds the
        // binding and map view.
        routeController!!.release()
        binding = null
    }
}
