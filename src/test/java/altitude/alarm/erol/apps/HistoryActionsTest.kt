package altitude.alarm.erol.apps

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import altitude.alarm.erol.apps.dialog_activity.dialog_activity
import altitude.alarm.erol.apps.form.form_activity
import altitude.alarm.erol.apps.maps.MapBoxViewAct
import altitude.alarm.erol.apps.upload.UploadDataHolder
import app.catalog.Trip
import app.maptrack.MapStyle
import app.maptrack.OfflineRegionStyle
import app.trip.TripRepository
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import com.google.android.material.chip.ChipGroup
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import trip.GeocacheLog
import java.io.File

/** The per-trip actions of History, reached from the main screen, and what the main screen does with their results. */
@RunWith(RobolectricTestRunner::class)
class HistoryActionsTest {
    // Entry 0 is the store's placeholder; then a point, two tracks and an offline-map area.
    private val store = """{"trip":[{},
        {"title":"Spring","isRoute":0,"lat":46.4,"lon":7.7,"latLon":"46.4, 7.7","alt":"1320m"},
        {"title":"Ridge","isRoute":1,"lat":46.5,"lon":7.8,"latLon":"46.5, 7.8","gDistanceMetric":5,"elevationM":100,
         "diffSec":3600,"scalars":[400,600,500],"geoPoints":[46.5,7.8,46.51,7.81,46.52,7.83],"fileName":"ridge"},
        {"title":"Lake","isRoute":1,"lat":46.6,"lon":7.9,"latLon":"46.6, 7.9","gDistanceMetric":10,"elevationM":300,
         "diffSec":7200,"scalars":[700,900],"geoPoints":[46.6,7.9,46.61,7.92]},
        {"title":"Valley","isRoute":3,"timeMillis":${System.currentTimeMillis()},"zoomMin":10,"zoomMax":14,"mapType":2,
         "geoPoints":[46.7,8.1,46.6,8.1,46.6,8.0,46.7,8.0]}]}"""

    private lateinit var main: activity_main
    private lateinit var opened: Intent
    private lateinit var history: History
    private lateinit var historyCtl: ActivityController<History>

    private fun openHistory() {
        if (!::main.isInitialized) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
            main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
            File(main.filesDir.path + "trip.json").writeText(store)
        }
        main.binding.menuButton.performClick()
        opened = shadowOf(main).nextStartedActivityForResult.intent
        historyCtl = Robolectric.buildActivity(History::class.java, opened).setup()
        history = historyCtl.get()
        ShadowLooper.idleMainLooper()
    }

    private fun titles(): List<String> {
        val adapter = history.requireViewById<ListView>(R.id.lv_routes).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as Trip).title }
    }

    /** Taps a button of the trip's row, as the list draws it. */
    private fun tap(title: String, button: Int) {
        val list = history.requireViewById<ListView>(R.id.lv_routes)
        list.adapter.getView(titles().indexOf(title), null, list).requireViewById<View>(button).performClick()
    }

    /** History's result goes back to the main screen. */
    private fun handBack(): Int {
        val result = shadowOf(history)
        shadowOf(main).receiveResult(opened, result.resultCode, result.resultIntent)
        ShadowLooper.idleMainLooper()
        return result.resultCode
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun text(id: Int) = history.requireViewById<TextView>(id).text.toString()

    @Test
    fun totalsSumTheTracksAndTheChipsFilterTheList() {
        openHistory()
        waitFor { text(R.id.tv_day_dist3) != "0" }
        assertEquals(listOf("15", "400", "3", "900"),
            listOf(R.id.tv_day_dist3, R.id.tv_day_alt_start3, R.id.tv_day_time_total, R.id.tv_day_alt_highest3).map { text(it) })
        val chips = history.requireViewById<ChipGroup>(R.id.chip_group_filter)
        chips.check(R.id.chip_local)
        assertEquals(listOf("Spring"), titles())
        chips.check(R.id.chip_guest)
        assertEquals(listOf("Valley"), titles())
        chips.check(R.id.chip_tracks)
        assertEquals(listOf("Lake", "Ridge"), titles())
        chips.clearCheck()
        assertEquals(listOf("Valley", "Lake", "Ridge", "Spring"), titles())
    }

    @Test
    fun aTripSharedAsGpxReadsBackOnTheMainScreenWithTheSamePoints() {
        openHistory()
        tap("Ridge", R.id.rename)
        val ask = shadowOf(history).nextStartedActivityForResult
        val dialog = Robolectric.buildActivity(dialog_activity::class.java, ask.intent).setup().get()
        dialog.requireViewById<View>(R.id.negative_button).performClick()
        shadowOf(history).receiveResult(ask.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        waitFor { history.requireViewById<View>(R.id.loading_layout_gpx).visibility == View.GONE }

        main.handleIncomingUri(Uri.fromFile(File(history.filesDir, "routes/Ridge.gpx")))
        val back = Trip.loadTrips(main, -1)!![0]
        assertEquals(listOf(46.5 to 7.8, 46.51 to 7.81, 46.52 to 7.83), back.geoPoints.map { it.latitude to it.longitude })

        // The dialog may answer a History recreated meanwhile (a turn of the screen): the map share takes the same trip.
        tap("Ridge", R.id.rename)
        val again = shadowOf(history).nextStartedActivityForResult
        history = historyCtl.recreate().get()
        shadowOf(history).receiveResult(again.intent, 110, Intent())
        assertEquals("Ridge", (shadowOf(history).nextStartedActivity.getSerializableExtra("route") as GeocacheLog).name)
    }

    @Test
    fun aRecycledRowShowsOnlyWhatItsOwnTripHas() {
        openHistory()
        File(main.filesDir.path + "trip.json").writeText(store.replace("\"Lake\"", "\"Annapurna - Example\""))
        openHistory()
        val list = history.requireViewById<ListView>(R.id.lv_routes)
        var row: View? = null
        fun bind(title: String) = list.adapter.getView(titles().indexOf(title), row, list).also { row = it }
        fun shown(id: Int) = row!!.requireViewById<View>(id).visibility == View.VISIBLE
        bind("Valley")
        bind("Annapurna - Example")
        assertTrue(shown(R.id.dateTime) && shown(R.id.speed) && shown(R.id.routeMap))
        bind("Spring")
        assertTrue(!shown(R.id.routeMap) && shown(R.id.latlon))
        bind("Ridge")
        assertTrue(row!!.requireViewById<View>(R.id.deleteButton).isEnabled && !shown(R.id.latlon))
        assertEquals(1, row!!.requireViewById<org.osmdroid.views.MapView>(R.id.routeMap).overlays.count { it is org.osmdroid.views.overlay.Polyline })
    }

    @Test
    fun deletingATripOfNoAccountRemovesItFromTheStoreAndTheList() {
        openHistory()
        tap("Ridge", R.id.map)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Valley", "Lake", "Spring"), titles())
        assertEquals(listOf("Valley", "Lake", "Spring"), Trip.loadTrips(main, -1)!!.map { it.title })
        // A newer row still hands back its own entry of the store.
        tap("Lake", R.id.download)
        val position = shadowOf(history).resultIntent.getIntExtra("route_position", -1)
        assertEquals("Lake", TripRepository.getTripAt(main, position).getString("title"))
    }

    @Test
    fun uploadHandsTheTripOrThePointToTheUploadForm() {
        openHistory()
        tap("Ridge", R.id.deleteButton)
        assertEquals(9, handBack())
        val tripForm = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(form_activity::class.java.name, tripForm.component!!.className)
        assertEquals("Ridge", tripForm.getStringExtra("title"))
        assertEquals("ridge", UploadDataHolder.getInstance().getUploadData()!!.jsonTripFileName)

        openHistory()
        tap("Spring", R.id.deleteButton)
        assertEquals(10, handBack())
        val pointForm = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("46.4, 7.7", pointForm.getStringExtra("location_coordinates_arr"))
        val form = Robolectric.buildActivity(form_activity::class.java, pointForm).setup().get()
        assertEquals("Spring", form.requireViewById<EditText>(R.id.title_edit_text).text.toString())
    }

    @Test
    fun anOfflineAreaChosenInHistoryShowsOnTheMainMapWithItsStyle() {
        val urls = MapStyle.values().map { it.styleUrl }
        openHistory()
        tap("Valley", R.id.download)
        assertEquals(46, handBack())
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        assertEquals(4, map!!.polygons.single().points.size)
        assertEquals(OfflineRegionStyle.forRegion(2).styleUrl, map!!.style!!.uri)
        assertEquals(urls, MapStyle.values().map { it.styleUrl })
    }

    @Test
    fun theThreeDViewOpensOnlyOnThePaidPlanAndEndsTheRouteAtItsLastPoint() {
        openHistory()
        shadowOf(history).clearNextStartedActivities()
        tap("Ridge", R.id.editTrace)
        assertEquals(history.getString(R.string.nav_3D_not_bought), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(history).nextStartedActivity)

        // Paid: the store holds a plan, which the next start of the main screen takes from BillManager.
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        try {
            Robolectric.buildActivity(activity_main::class.java).setup()
        } finally {
            Store.clear()
        }
        tap("Ridge", R.id.editTrace)
        val view = Robolectric.buildActivity(MapBoxViewAct::class.java, shadowOf(history).nextStartedActivity).setup().get()
        val style = view.requireViewById<MapView>(R.id.map).mapboxMap.style!!
        assertEquals(Point.fromLngLat(7.83, 46.52), style.elements("end").mapNotNull { it.properties["geometry"] }.single())
    }
}
