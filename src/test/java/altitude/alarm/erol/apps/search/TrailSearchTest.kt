package altitude.alarm.erol.apps.search

import altitude.alarm.erol.apps.ActivityNames
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.activity_main
import altitude.alarm.erol.apps.tracks_search.RoutesSearch
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.FirebaseFirestore
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.robolectric.shadows.ShadowDialog
import trip.GeocacheLog
import java.util.concurrent.TimeUnit
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import search.GeoResponse
import server.trails.TrailsServer
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** The trail search as the user reaches it from the main screen: list, keyword search, the chosen trail on the map. */
@RunWith(RobolectricTestRunner::class)
class TrailSearchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TrailsServer.start(app.getString(R.string.trails_api_base_url))

    @After
    fun tearDown() = server.stop()

    @Test
    fun keywordSearchFromTheMainScreenShowsTheChosenTrailOnTheMainMap() {
        addTrail("ridge.json", "Ridge walk", 46.50, 7.80, stars = 4.0)
        addTrail("lake.json", "Lake loop", 46.60, 7.90, stars = 5.0)
        storeTrailFile("ridge.json", "[46.5,7.8,46.51,7.81,46.52,7.83]")
        val main = mainScreen()
        val search = openSearch(main)
        // The recommended lists come first: the nearest trails among them.
        waitFor { listedTitles(search).containsAll(listOf("Ridge walk", "Lake loop")) }

        val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input.setText("ridge")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { listedTitles(search) == listOf("Ridge walk") }

        rows(search).single().performClick()
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals("ridge.json", shadowOf(search).resultIntent.getStringExtra("route_f_name"))
        shadowOf(main).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        waitFor { map!!.style!!.getLayer("trail-layer") != null }
        assertEquals(46.51, map!!.cameraPosition.target.latitude, 0.02)
    }

    @Test
    fun mapTabShowsTheTrailsInViewByActivityAndATappedMarkerOpensTheTrailDetails() {
        addTrail("ridge.json", "Ridge walk", 46.50, 7.80, actType = 0)
        addTrail("pass.json", "Pass ride", 46.55, 7.85, actType = 2)
        addTrail("far.json", "Far away", 10.0, 10.0, actType = 0)
        FirebaseFirestore.getInstance().collection("Routes").document("ridge.json")
            .set(mapOf("file_name" to "ridge.json", "title" to "Ridge walk", "actType" to 0L))
        val search = openSearch(mainScreen())
        search.findViewById<BottomNavigationView>(R.id.nav_view_routes)!!.selectedItemId = R.id.navigation_map_search
        val mapView = search.findViewById<MapView>(R.id.map)!!
        search.findViewById<Chip>(R.id.chip_six)!!.isChecked = true
        ShadowLooper.idleMainLooper()

        // Moving the map searches the trails around its centre once the moves stop (debounced).
        mapView.controller.setCenter(GeoPoint(46.5, 7.8))
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val clusterer = { mapView.overlays.filterIsInstance<RadiusMarkerClusterer>().lastOrNull() }
        waitFor { clusterer()?.items?.map { it.id } == listOf("ridge.json") }
        search.findViewById<Chip>(R.id.chip_three)!!.isChecked = true
        assertEquals(setOf("ridge.json", "pass.json"), clusterer()!!.items.map { it.id }.toSet())

        val bitmap = Bitmap.createBitmap(mapView.width, mapView.height, Bitmap.Config.ARGB_8888)
        mapView.draw(Canvas(bitmap))
        val ridge = clusterer()!!.items.first { it.id == "ridge.json" }
        val at = mapView.projection.toPixels(ridge.position, null)
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x.toFloat(), at.y - ridge.icon.intrinsicHeight / 2f, 0)
        assertTrue(clusterer()!!.onSingleTapConfirmed(tap, mapView))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = mutableListOf<Intent>()
        waitFor {
            generateSequence { shadowOf(search).nextStartedActivity }.forEach { started.add(it) }
            started.any { it.component!!.className.endsWith("RouteDetailsExp") }
        }
        val details = started.first { it.component!!.className == "altitude.alarm.erol.apps.tracks_search.RouteDetailsExp" }
        assertEquals("Ridge walk", (details.getSerializableExtra("Route") as GeocacheLog).name)

        // The country picker centres the map on the chosen country.
        val dropdown = search.findViewById<AutoCompleteTextView>(R.id.dropdown)!!
        val swiss = ActivityNames.countryCodes.indexOf("CH")
        dropdown.onItemClickListener.onItemClick(ListView(search).apply { adapter = dropdown.adapter }, null, swiss, 0)
        assertEquals(47.0, mapView.mapCenter.latitude, 0.01)
        assertEquals(8.0, mapView.mapCenter.longitude, 0.01)
    }

    private fun mainScreen(): activity_main {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
    }

    private fun openSearch(main: activity_main): RoutesSearch {
        main.binding.fabFilter.performClick()
        val opened = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(RoutesSearch::class.java.name, opened.intent.component!!.className)
        return Robolectric.buildActivity(RoutesSearch::class.java, opened.intent).setup().visible().get()
    }

    private fun addTrail(file: String, title: String, lat: Double, lon: Double, stars: Double = 3.0,
                         country: String = "US", time: Long = 1_700_000_000_000L, loop: Boolean = false,
                         actType: Int = 0, km: Double = 10.0) {
        server.search.addTrail(GeoResponse.SearchItem().apply {
            fileName = file; this.title = title; this.lat = lat; this.lon = lon; this.stars = stars
            this.actType = actType; distanceMetric = km; diffSec = 3600.0; id = file
        }, country, time, loop)
    }

    private fun storeTrailFile(file: String, points: String) {
        val gz = ByteArrayOutputStream()
        GZIPOutputStream(gz).use {
            it.write("""{"trip":{"title":"$file","geoPoints":$points,"scalars":[1000,1100,1200]}}""".toByteArray())
        }
        FirebaseStorage.getInstance().getReference().child("routes_comp/$file").putBytes(gz.toByteArray())
    }

    private fun rows(search: RoutesSearch): List<View> {
        val list = search.findViewById<RecyclerView>(R.id.listRoutes)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun listedTitles(search: RoutesSearch): List<String> =
        rows(search).map { it.findViewById<TextView>(R.id.trail_name)!!.text.toString() }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(what())
    }
}
