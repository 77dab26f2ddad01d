package altitude.alarm.erol.apps.search

import altitude.alarm.erol.apps.listedRows
import altitude.alarm.erol.apps.ActivityNames
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.activity_main
import altitude.alarm.erol.apps.waitFor
import altitude.alarm.erol.apps.form.advanced_search
import altitude.alarm.erol.apps.form.ActivityType
import app.geo.PrefsUtils
import org.osmdroid.views.overlay.ScaleBarOverlay
import app.config.FirebaseConfigManager
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import org.robolectric.shadows.ShadowPopupMenu
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import altitude.alarm.erol.apps.tracks_search.RoutesSearch
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TripAdapter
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
import com.google.firebase.storage.FirebaseStorage
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.After
import org.junit.Before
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
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import server.trails.TrailsServer
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** The trail search as the user reaches it from the main screen: list, keyword search, the chosen trail on the map. */
@RunWith(RobolectricTestRunner::class)
class TrailSearchTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test starts its own server on the URL from
     * trails_api_base_url, and tearDown stops it.
     */
    private val server = startServer()

    /** The previous test's server may still be letting its port go. */
    private fun startServer(): TrailsServer {
        // Up to 50 tries 100 ms apart, about five seconds, while the port is still bound.
        repeat(50) {
            try {
                return TrailsServer.start(app.getString(R.string.trails_api_base_url))
            } catch (e: java.net.BindException) {
                Thread.sleep(100)
            }
        }
        // A last try after the loop lets a BindException reach the test as its failure.
        return TrailsServer.start(app.getString(R.string.trails_api_base_url))
    }

    /** The bars' manager is one per process and outlives earlier tests' screens; a bar left there could hold back this test's bars. */
    @Before
    fun freshSnackbars() {
        // The manager is reached by class name and reflection; nulling the static field makes the
        // next bar create a fresh manager.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        server.stop()
        // Held purchases are dropped so a subscription from one test does not make the next test's
        // user a paying one.
        Store.clear()
    }

    @Test
    fun keywordSearchFromTheMainScreenShowsTheChosenTrailOnTheMainMap() {
        // Both trails lie near each other, so the recommended lists show both; the keyword "ridge"
        // then narrows the list to one.
        addTrail("ridge.json", "Ridge walk", 46.50, 7.80, stars = 4.0)
        addTrail("lake.json", "Lake loop", 46.60, 7.90, stars = 5.0)
        storeTrailFile("ridge.json", "[46.5,7.8,46.51,7.81,46.52,7.83]")
        val main = mainScreen()
        val search = openSearch(main)
        // The recommended lists come first: the nearest trails among them.
        waitFor { listedTitles(search).containsAll(listOf("Ridge walk", "Lake loop")) }

        val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input.setText("ridge")
        // Runs the search as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { listedTitles(search) == listOf("Ridge walk") }

        listedRows(search).single().performClick()
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // The chosen trail goes back to the main screen by its file name under "route_f_name".
        assertEquals("ridge.json", shadowOf(search).resultIntent.getStringExtra("route_f_name"))
        // Robolectric does not deliver results between activities, so the result is handed to the
        // main screen by hand.
        shadowOf(main).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        // The map arrives through a callback, so this polls until the style has the trail layer.
        waitFor { map!!.style!!.getLayer("trail-layer") != null }
        // The stored points run from latitude 46.50 to 46.52, so the camera is expected near their
        // middle, 46.51, within 0.02.
        assertEquals(46.51, map!!.cameraPosition.target.latitude, 0.02)
    }

    @Test
    fun mapTabShowsTheTrailsInViewByActivityAndATappedMarkerOpensTheTrailDetails() {
        addTrail("ridge.json", "Ridge walk", 46.50, 7.80, actType = 0)
        addTrail("pass.json", "Pass ride", 46.55, 7.85, actType = 2)
        // At 10, 10 this trail is far outside the area around 46.5, 7.8 and must never reach the
        // markers.
        addTrail("far.json", "Far away", 10.0, 10.0, actType = 0)
        // Only ridge.json has a Routes document; the details opened from its marker carry that
        // title.
        FirebaseFirestore.getInstance().collection("Routes").document("ridge.json")
            .set(mapOf("file_name" to "ridge.json", "title" to "Ridge walk", "actType" to 0L))
        val search = openSearch(mainScreen())
        search.findViewById<BottomNavigationView>(R.id.nav_view_routes)!!.selectedItemId = R.id.navigation_map_search
        val mapView = search.findViewById<MapView>(R.id.map)!!
        // With chip_six checked only the actType 0 trail shows; checking chip_three as well adds
        // the actType 2 trail, so checked chips add up.
        search.findViewById<Chip>(R.id.chip_six)!!.isChecked = true
        ShadowLooper.idleMainLooper()

        // Moving the map searches the trails around its centre once the moves stop (debounced).
        mapView.controller.setCenter(GeoPoint(46.5, 7.8))
        // 400 ms on the main looper lets the debounce after the move run out.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        // A lambda, so each check reads the overlays as they are at that moment.
        val clusterer = { mapView.overlays.filterIsInstance<RadiusMarkerClusterer>().lastOrNull() }
        waitFor { clusterer()?.items?.map { it.id } == listOf("ridge.json") }
        search.findViewById<Chip>(R.id.chip_three)!!.isChecked = true
        assertEquals(setOf("ridge.json", "pass.json"), clusterer()!!.items.map { it.id }.toSet())

        // One draw pass gives the map's overlays their current size and positions before a tap is
        // placed.
        val bitmap = Bitmap.createBitmap(mapView.width, mapView.height, Bitmap.Config.ARGB_8888)
        mapView.draw(Canvas(bitmap))
        val ridge = clusterer()!!.items.first { it.id == "ridge.json" }
        val at = mapView.projection.toPixels(ridge.position, null)
        // Half the icon's height above the marker's point lands inside an icon anchored at its
        // bottom centre.
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x.toFloat(), at.y - ridge.icon.intrinsicHeight / 2f, 0)
        // True only when the tap hit a marker.
        assertTrue(clusterer()!!.onSingleTapConfirmed(tap, mapView))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = mutableListOf<Intent>()
        waitFor {
            // Every queued start is drained until none is left, since other screens can be started
            // before the details.
            generateSequence { shadowOf(search).nextStartedActivity }.forEach { started.add(it) }
            started.any { it.component!!.className.endsWith("RouteDetailsExp") }
        }
        val details = started.first { it.component!!.className == "altitude.alarm.erol.apps.tracks_search.RouteDetailsExp" }
        assertEquals("Ridge walk", (details.getSerializableExtra("Route") as GeocacheLog).name)

        // The country picker centres the map on the chosen country.
        val dropdown = search.findViewById<AutoCompleteTextView>(R.id.dropdown)!!
        // The country's index in countryCodes is the dropdown position passed to the click.
        val swiss = ActivityNames.countryCodes.indexOf("CH")
        dropdown.onItemClickListener.onItemClick(ListView(search).apply { adapter = dropdown.adapter }, null, swiss, 0)
        // Choosing CH is expected to centre the map on 47.0, 8.0, within 0.01.
        assertEquals(47.0, mapView.mapCenter.latitude, 0.01)
        assertEquals(8.0, mapView.mapCenter.longitude, 0.01)
    }

    @Test
    fun aSavedChipFilterShowsEachTrailOnceAndAgainAfterACountryPick() {
        addTrail("ridge.json", "Ridge walk", 46.50, 7.80, actType = 0)
        // The filter is saved before the screen opens so it is read at start-up.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mapActFilter", 2).commit()
        val search = openSearch(mainScreen())
        search.findViewById<BottomNavigationView>(R.id.nav_view_routes)!!.selectedItemId = R.id.navigation_map_search
        val mapView = search.findViewById<MapView>(R.id.map)!!
        ShadowLooper.idleMainLooper()
        mapView.controller.setCenter(GeoPoint(46.5, 7.8))
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val ids = { mapView.overlays.filterIsInstance<RadiusMarkerClusterer>().lastOrNull()?.items?.map { it.id } }
        waitFor { ids()?.isNotEmpty() == true }
        // A single entry: the same trail shown twice would give two ids.
        assertEquals(listOf("ridge.json"), ids())

        // A country pick clears the map; the same trail found around the new centre shows again.
        Thread.sleep(5000)
        val dropdown = search.findViewById<AutoCompleteTextView>(R.id.dropdown)!!
        val swiss = ActivityNames.countryCodes.indexOf("CH")
        dropdown.onItemClickListener.onItemClick(ListView(search).apply { adapter = dropdown.adapter }, null, swiss, 0)
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        // After the pick the markers must again be exactly one ridge.json, neither empty nor
        // doubled.
        waitFor { ids() == listOf("ridge.json") }
    }

    @Test
    fun advancedFiltersReachTheListAndCancelTurnsThemOff() {
        // Only "Hike fifteen" passes 10–20 km, actType 0 and US: the forty-km hike is out of
        // range, the ride has actType 2, the Swiss hike is CH.
        addTrail("a.json", "Hike fifteen", 46.5, 7.8, km = 15.0)
        addTrail("b.json", "Hike forty", 46.5, 7.8, km = 40.0)
        addTrail("c.json", "Ride fifteen", 46.5, 7.8, km = 15.0, actType = 2)
        addTrail("d.json", "Swiss hike", 46.5, 7.8, km = 15.0, country = "CH")
        val search = openSearch(mainScreen())
        // The recommended lists (two a category: the closest and the newest here) come first.
        waitFor { listedTitles(search) == listOf("Hike fifteen", "Hike forty") }
        val advanced = openAdvanced(search)
        // These values come back as range_from 10 and range_to 20.
        advanced.requireViewById<RangeSlider>(R.id.distanceSlider).setValues(10f, 20f)
        // The distance from the user is a paid filter: moving it leads a free user to the plans.
        advanced.requireViewById<Slider>(R.id.distanceAwaySlider).value = 50f
        assertEquals("altitude.alarm.erol.apps.promote_inapp", shadowOf(advanced).nextStartedActivity.component!!.className)
        advanced.requireViewById<View>(R.id.btnOk).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(advanced).resultCode)
        val filters = shadowOf(advanced).resultIntent
        // The free user's move is not applied: distance_max_away stays -1.
        assertEquals(-1, filters.getIntExtra("distance_max_away", 0))
        // The four extras are joined into one string so a mismatch shows all of them at once.
        assertEquals("US true 10 20", "${filters.getStringExtra("c_code")} ${filters.getBooleanExtra("byDistance", false)} " +
            "${filters.getIntExtra("range_from", -1)} ${filters.getIntExtra("range_to", -1)}")
        shadowOf(search).receiveResult(advanced.intent, Activity.RESULT_OK, shadowOf(advanced).resultIntent)
        waitFor({ listedTitles(search).toString() }) { listedTitles(search) == listOf("Hike fifteen") }
        val button = search.findViewById<TextView>(R.id.advancedButton)!!
        // A trailing ✅ (U+2705) marks filters in force.
        assertTrue(button.text.endsWith("\u2705"))

        val again = openAdvanced(search)
        again.requireViewById<View>(R.id.btnCancel).performClick()
        // Cancel answers with result code 107; once that reaches the search, the button falls back
        // to the plain "advanced" text, so the filters are off.
        assertEquals(107, shadowOf(again).resultCode)
        shadowOf(search).receiveResult(again.intent, 107, shadowOf(again).resultIntent)
        assertEquals(search.getString(R.string.advanced), button.text.toString())
    }

    @Test
    fun freeUsersHaveTheRemoteConfigsSearchesADayAndTheNextLeadsToThePlans() {
        addTrail("ridge.json", "Ridge walk", 46.5, 7.8)
        val search = openSearch(mainScreen())
        // Twelve free searches a day, from the remote config defaults.
        assertEquals(12, search.maxDailyUses)
        val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        // All twelve searches give results; only the second one brings the warning.
        repeat(12) { round ->
            input.setText("ridge")
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitFor { listedTitles(search) == listOf("Ridge walk") }
            // The warning comes with the second search.
            if (round == 1) waitFor { shown(search, R.string.limit_reached) }
        }
        // The thirteenth search is refused: the list keeps the earlier result and the daily-limit
        // text shows.
        input.setText("lake")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Ridge walk"), listedTitles(search))
        assertTrue(shown(search, R.string.reach_daily_limit))
        textView(search, R.string.get_inApp)!!.performClick()
        assertEquals("altitude.alarm.erol.apps.promote_inapp", shadowOf(search).nextStartedActivity.component!!.className)

        // The next day the searches start again; a paying user has no limit.
        app.getSharedPreferences("RoutesSearch", 0).edit().putString("daily_use_day", "2000-01-01").commit()
        val tomorrow = openSearch(mainScreen())
        val input2 = tomorrow.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input2.setText("ridge")
        input2.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { listedTitles(tomorrow) == listOf("Ridge walk") }
        // Held before the screen opens, so it starts as a paying user; thirteen searches, one past
        // the free limit, show no limit text.
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        val paying = openSearch(mainScreen())
        val input3 = paying.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        repeat(13) {
            input3.setText("ridge")
            input3.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        waitFor { listedTitles(paying) == listOf("Ridge walk") }
        assertTrue(textView(paying, R.string.reach_daily_limit) == null)
    }

    @Test
    fun sortOrdersReorderTheList() {
        // With the user at 46.5, 7.8: by stars 5, 3, 2 gives Old, Near, New; by distance 0.01°,
        // 0.4°, 1.0° gives Near, Old, New; by time 3000, 2000, 1000 gives New, Near, Old.
        addTrail("old.json", "Old top", 46.9, 7.8, stars = 5.0, time = 1_000L)
        addTrail("new.json", "New far", 47.5, 7.8, stars = 2.0, time = 3_000L)
        addTrail("near.json", "Near mid", 46.51, 7.8, stars = 3.0, time = 2_000L)
        val main = mainScreen()
        // The location is set before the search opens so distances are measured from 46.5, 7.8.
        main.tripState.latitude = 46.5
        main.tripState.longitude = 7.8
        val search = openSearch(main)
        ShadowLooper.idleMainLooper()
        fun sortBy(item: Int): List<String> {
            search.findViewById<View>(R.id.search_sort)!!.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            waitFor { listedTitles(search).size == 3 }
            return listedTitles(search)
        }
        assertEquals(listOf("Old top", "Near mid", "New far"), sortBy(R.id.menu_sort_top_rating))
        assertEquals(listOf("Near mid", "Old top", "New far"), sortBy(R.id.menu_sort_distance))
        assertEquals(listOf("New far", "Near mid", "Old top"), sortBy(R.id.menu_sort_recent))
    }

    @Test
    fun loadMoreAppendsTheNextPageUntilAShortOne() {
        (1..20).forEach { addTrail("peak$it.json", "Peak $it", 46.5, 7.8, stars = 100.0 - it) }
        val search = openSearch(mainScreen())
        val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input.setText("peak")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A page holds 15 rows; the second page brings the last 5, fewer than 15, so load more
        // turns off.
        waitFor { listedTitles(search).size == 15 }
        val loadMore = search.findViewById<View>(R.id.loadMore)!!
        assertTrue(loadMore.isEnabled)
        loadMore.performClick()
        waitFor { listedTitles(search).size == 20 }
        assertEquals((1..20).map { "Peak $it" }, listedTitles(search))
        assertTrue(!loadMore.isEnabled)
    }

    @Test
    fun nearMeWidensItsRadiusUntilTrailsAreFoundAndTopRatedOrdersByStars() {
        val routes = FirebaseFirestore.getInstance().collection("Routes")
        // Each document carries a GeoFire geohash of its own point, so area queries can find it.
        fun doc(file: String, title: String, lat: Double, stars: Double, country: String = "US") =
            routes.document(file).set(mapOf("file_name" to file, "title" to title, "lat" to lat, "lon" to 0.001,
                "stars" to stars, "country_code" to country, "timeStamp" to 1L,
                "geohash" to GeoFireUtils.getGeoHashForLocation(GeoLocation(lat, 0.001))))
        // 0.054° of latitude is about 6 km (0.054 × 111 km); 1.0° is about 111 km.
        doc("six.json", "Six km north", 0.054, 4.0)
        doc("far.json", "Far north", 1.0, 5.0)
        doc("other.json", "Other country", 0.054, 3.0, country = "CH")
        val search = openSearch(mainScreen())
        ShadowLooper.idleMainLooper()
        shadowOf(search).clickMenuItem(R.id.action_top_rated)
        // The CH trail is in neither list; top rated keeps to US trails and orders 5 stars before
        // 4.
        waitFor { listedTitles(search) == listOf("Far north", "Six km north") }

        // Near me starts a new list: the nearest cells first, widened until a trail is found.
        shadowOf(search).clickMenuItem(R.id.action_near_me)
        // The search stops widening once the near trail is found, so the trail 111 km away stays
        // out.
        waitFor({ listedTitles(search).toString() }) { listedTitles(search) == listOf("Six km north") }
    }

    @Test
    fun followAndTheThirdResultReachTheMainMapAndFreeUsersAreLedToThePlans() {
        addTrail("ridge.json", "Ridge walk", 46.5, 7.8)
        storeTrailFile("ridge.json", "[46.5,7.8,46.51,7.81,46.52,7.83]")
        val free = openSearch(mainScreen())
        waitFor { listedTitles(free) == listOf("Ridge walk") }
        // For a free user the screen stays open and the plans screen starts.
        listedRows(free).single().findViewById<View>(R.id.trail_follow)!!.performClick()
        assertTrue(!free.isFinishing)
        assertEquals("altitude.alarm.erol.apps.promote_inapp", shadowOf(free).nextStartedActivity.component!!.className)

        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        val main = mainScreen()
        val paying = openSearch(main)
        waitFor { listedTitles(paying) == listOf("Ridge walk") }
        listedRows(paying).single().findViewById<View>(R.id.trail_follow)!!.performClick()
        // A paying user's follow finishes the search with result code 39, which the main screen
        // turns into a drawn trail.
        assertEquals(39, shadowOf(paying).resultCode)
        shadowOf(main).receiveResult(paying.intent, 39, shadowOf(paying).resultIntent)
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        waitFor { map!!.style!!.getLayer("trail-layer") != null }

        val other = mainScreen()
        val third = openSearch(other)
        // Called directly with 3; the screen then finishes with result code 45, which also draws
        // the trail on the main map.
        third.onRoutesChanged(null, null, "ridge.json", 3, null)
        assertEquals(45, shadowOf(third).resultCode)
        shadowOf(other).receiveResult(third.intent, 45, shadowOf(third).resultIntent)
        var otherMap: MapboxMap? = null
        other.binding.mapView.getMapAsync { otherMap = it }
        waitFor { otherMap!!.style!!.getLayer("trail-layer") != null }
    }

    @Test
    fun firestoreKeywordSearchWhenRemoteConfigSaysSoAndTheGuideShowsOnlyOnce() {
        val routes = FirebaseFirestore.getInstance().collection("Routes")
        routes.document("ridge.json").set(mapOf("file_name" to "ridge.json", "title" to "Ridge walk", "timeStamp" to 2L,
            "keywords" to listOf("Ridge", "walk")))
        routes.document("lake.json").set(mapOf("file_name" to "lake.json", "title" to "Lake loop", "timeStamp" to 1L,
            "keywords" to listOf("Lake", "loop")))
        // The in-app defaults are read (and fetched) first; the search then finds use_mongo off.
        FirebaseConfigManager.config.use_mongo
        ShadowLooper.idleMainLooper()
        // Set after the idle so the fetched value cannot replace it; the config is shared in the
        // process, so finally puts it back to true.
        FirebaseConfigManager.config.use_mongo = false
        try {
            val search = openSearch(mainScreen())
            // The guide shows on the first opening.
            val guide = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(search.getString(R.string.guide_title_tracks),
                guide.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
            // The upper-case query still finds the keyword "Ridge".
            input.setText("RIDGE")
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitFor { listedTitles(search) == listOf("Ridge walk") }
            guide.dismiss()
            // The second opening shows no guide.
            openSearch(mainScreen())
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        } finally {
            FirebaseConfigManager.config.use_mongo = true
        }
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnTrailsPreviewAltitudesAndRating() {
        val routes = FirebaseFirestore.getInstance().collection("Routes")
        routes.document("ridge.json").set(mapOf("file_name" to "ridge.json", "title" to "Ridge walk", "timeStamp" to 2L,
            "stars" to 4.0, "keywords" to listOf("walk")))
        routes.document("lake.json").set(mapOf("file_name" to "lake.json", "title" to "Lake walk", "timeStamp" to 1L,
            "keywords" to listOf("walk")))
        storeTrailFile("ridge.json", "[46.5,7.8,46.51,7.81,46.52,7.83]")
        // Only lake has a preview image and only ridge has stars and a trail file for its
        // altitudes, so anything carried from one binding to the next shows.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        FirebaseStorage.getInstance().getReference().child("Images/lake.jpg").putBytes(jpeg.toByteArray())
        FirebaseConfigManager.config.use_mongo
        ShadowLooper.idleMainLooper()
        FirebaseConfigManager.config.use_mongo = false
        try {
            val search = openSearch(mainScreen())
            val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
            input.setText("walk")
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            val list = search.findViewById<RecyclerView>(R.id.listRoutes)!!
            fun entry(name: String) = listedRows(search).map { (list.getChildViewHolder(it) as TripAdapter.ViewHolder).entry }
                .singleOrNull { it.name == name }
            // Both loads have finished before the binds, so a late load cannot overwrite a bound
            // row.
            waitFor { entry("Ridge walk")?.altitudes != null && entry("Lake walk")?.imageLoaded == true }
            // RecyclerView binds one row to another trail as the list scrolls.
            val adapter = list.adapter as TripAdapter
            // One holder bound in turn to each trail, as scrolling does.
            val row = adapter.onCreateViewHolder(list, 0)
            fun bind(name: String) = adapter.onBindViewHolder(row, listedTitles(search).indexOf(name))
            bind("Ridge walk")
            bind("Lake walk")
            // After lake, nothing of ridge is left: no map preview and a rating of 0.
            assertEquals(0, row.mapContainer.childCount)
            assertEquals(0f, row.ratingBar.rating)
            bind("Ridge walk")
            assertEquals(View.VISIBLE, row.altitudeView.visibility)
        } finally {
            FirebaseConfigManager.config.use_mongo = true
        }
    }

    @Test
    fun nearMeLoadMoreGoesOnInEachCellAndTheMenuStartsANewList() {
        val routes = FirebaseFirestore.getInstance().collection("Routes")
        // 21 trails in each of two cells around the user; a page takes 20 of each cell. (No stars and no time: the
        // other tests' top rated and recent lists leave them out.)
        for (side in listOf(1, -1)) for (i in 1..21) {
            // i from 1 to 21 gives latitudes 0.0001 to 0.0021 north and south, at lon 90.0001 or
            // 89.9999: 42 trails, 40 on the first page, 42 after load more.
            val lat = side * i * 0.0001
            val lon = 90.0 + side * 0.0001
            routes.document("c$side-$i.json").set(mapOf("file_name" to "c$side-$i.json", "title" to "C $side $i", "lat" to lat,
                "lon" to lon, "country_code" to "US",
                "geohash" to GeoFireUtils.getGeoHashForLocation(GeoLocation(lat, lon))))
        }
        // A trail of this month and a preferred activity fill every recommended category (none left to retry), so
        // load-more pages the nearby list.
        addTrail("ridge.json", "Ridge walk", 46.5, 7.8, time = System.currentTimeMillis())
        PrefsUtils.putPrefInt(app, "filterActType", 0)
        val main = mainScreen()
        // The user stands between the two groups.
        main.tripState.latitude = 0.0
        main.tripState.longitude = 90.0
        val search = openSearch(main)
        val input = search.findViewById<AutoCompleteTextView>(R.id.search_input)!!
        input.setText("ridge")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { listedTitles(search) == listOf("Ridge walk") }
        val count = { search.findViewById<RecyclerView>(R.id.listRoutes)!!.adapter!!.itemCount }
        shadowOf(search).clickMenuItem(R.id.action_near_me)
        waitFor { count() == 40 }
        search.findViewById<View>(R.id.loadMore)!!.performClick()
        waitFor({ "${count()}" }) { count() == 42 }
        // The C trails have no time, so the recent list must hold none of them.
        shadowOf(search).clickMenuItem(R.id.action_recent)
        waitFor({ "${count()}" }) { listedTitles(search).none { it.startsWith("C ") } }
    }

    @Test
    fun aSortAnsweredAfterTheSearchClosedIsDropped() {
        addTrail("ridge.json", "Ridge walk", 46.5, 7.8)
        val main = mainScreen()
        main.binding.fabFilter.performClick()
        // Built by hand and kept as its controller so the screen can be destroyed mid-request.
        val screen = Robolectric.buildActivity(RoutesSearch::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().visible()
        waitFor { listedTitles(screen.get()) == listOf("Ridge walk") }
        val errors = mutableListOf<Throwable>()
        // Errors that arrive with no one left to take them land here instead of being thrown.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            screen.get().findViewById<View>(R.id.search_sort)!!.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_sort_recent))
            screen.pause().stop().destroy()
            // 50 rounds of 20 ms, about a second, for the sort's answer to arrive after destroy.
            repeat(50) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        } finally {
            // Reset so the handler does not outlive this test.
            RxJavaPlugins.reset()
        }
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun aSavedActivityTypeIsKeptWhenTheFiltersAreConfirmedWithoutPickingOne() {
        addTrail("a.json", "Hike fifteen", 46.5, 7.8)
        addTrail("c.json", "Ride fifteen", 46.5, 7.8, actType = 2)
        PrefsUtils.putPrefInt(app, "filterActType", ActivityType.Cycling.ordinal)
        val search = openSearch(mainScreen())
        val advanced = openAdvanced(search)
        advanced.requireViewById<View>(R.id.btnOk).performClick()
        shadowOf(search).receiveResult(advanced.intent, Activity.RESULT_OK, shadowOf(advanced).resultIntent)
        // Only the ride (actType 2) may be listed.
        waitFor({ listedTitles(search).toString() }) { listedTitles(search) == listOf("Ride fifteen") }
    }

    @Test
    fun theMapTabShowsItsScaleBarAndSearchesAgainAfterALookAtTheList() {
        addTrail("ridge.json", "Ridge walk", 46.50, 7.80)
        val search = openSearch(mainScreen())
        val nav = search.findViewById<BottomNavigationView>(R.id.nav_view_routes)!!
        // Map, list, map again: the second visit must still have its scale bar and still search.
        nav.selectedItemId = R.id.navigation_map_search
        nav.selectedItemId = R.id.navigation_list
        nav.selectedItemId = R.id.navigation_map_search
        val mapView = search.findViewById<MapView>(R.id.map)!!
        assertTrue(mapView.overlays.any { it is ScaleBarOverlay })
        search.findViewById<Chip>(R.id.chip_six)!!.isChecked = true
        ShadowLooper.idleMainLooper()
        mapView.controller.setCenter(GeoPoint(46.5, 7.8))
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        waitFor { mapView.overlays.filterIsInstance<RadiusMarkerClusterer>().lastOrNull()?.items?.map { it.id } == listOf("ridge.json") }
    }

    private fun openAdvanced(search: RoutesSearch): advanced_search {
        // The message screens that the list opened (an empty category) are closed first, as the user does.
        generateSequence { shadowOf(search).nextStartedActivityForResult }
            .forEach { shadowOf(search).receiveResult(it.intent, Activity.RESULT_CANCELED, Intent()) }
        search.findViewById<View>(R.id.advancedButton)!!.performClick()
        // Queued starts before the advanced screen are skipped.
        val opened = generateSequence { shadowOf(search).nextStartedActivityForResult }
            .first { it.intent.component!!.className == advanced_search::class.java.name }
        return Robolectric.buildActivity(advanced_search::class.java, opened.intent).setup().visible().get()
    }

    private fun textView(activity: Activity, text: Int): TextView? {
        fun find(v: View): TextView? = when {
            v is TextView && v.text.toString() == activity.getString(text) -> v
            // Walks the whole view tree for an exact text match; null when none matches.
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)
    }

    private fun shown(activity: Activity, text: Int) = textView(activity, text) != null

    private fun mainScreen(): activity_main {
        // Granted before the main screen starts so location is available without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
    }

    private fun openSearch(main: activity_main): RoutesSearch {
        main.binding.fabFilter.performClick()
        // Peeked, so the start stays queued on the main screen.
        val opened = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(RoutesSearch::class.java.name, opened.intent.component!!.className)
        return Robolectric.buildActivity(RoutesSearch::class.java, opened.intent).setup().visible().get()
    }

    /**
     * Defaults: 3 stars, US, time 1_700_000_000_000 ms, not a loop, actType 0, 10 km.
     */
    private fun addTrail(file: String, title: String, lat: Double, lon: Double, stars: Double = 3.0,
                         country: String = "US", time: Long = 1_700_000_000_000L, loop: Boolean = false,
                         actType: Int = 0, km: Double = 10.0) {
        server.search.addTrail(GeoResponse.SearchItem().apply {
            fileName = file; this.title = title; this.lat = lat; this.lon = lon; this.stars = stars
            // The id is the file name, which the map tests compare marker ids with; diffSec 3600
            // is one hour.
            this.actType = actType; distanceMetric = km; diffSec = 3600.0; id = file
        }, country, time, loop)
    }

    private fun storeTrailFile(file: String, points: String) {
        val gz = ByteArrayOutputStream()
        // use closes the stream, writing the gzip trailer before the bytes are read.
        GZIPOutputStream(gz).use {
            it.write("""{"trip":{"title":"$file","geoPoints":$points,"scalars":[1000,1100,1200]}}""".toByteArray())
        }
        // Trail files are stored gzipped under routes_comp/ by file name.
        FirebaseStorage.getInstance().getReference().child("routes_comp/$file").putBytes(gz.toByteArray())
    }

    private fun listedTitles(search: RoutesSearch): List<String> =
        listedRows(search).map { it.findViewById<TextView>(R.id.trail_name)!!.text.toString() }

}
