package altitude.alarm.erol.apps.sheet

import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.activity_main
import altitude.alarm.erol.apps.waitFor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import com.google.firebase.storage.FirebaseStorage
import norriTec.NorriTecFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import premium.PremiumState
import search.GeoResponse
import server.trails.TrailsServer
import viewmodel.SharedTrailViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

/**
 * The shared-trail sheet (job 18). Nothing in the app shows it (no link, intent or control names it), so once the
 * app is started it is hosted here as its code expects: in a fragment activity whose view model it shares, with the
 * trail's file name.
 */
@RunWith(RobolectricTestRunner::class)
class SharedTrailSheetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server for each test instance; tearDown stops it.
     */
    private val server = TrailsServer.start(app.getString(R.string.trails_api_base_url))
    private val store = File(app.filesDir.path + "trip.json")

    @After
    fun tearDown() {
        server.stop()
        Store.clear()
        // Cleared so a purchase does not carry over to the next test.
        PremiumState.setPurchased(false)
    }

    @Test
    fun theSheetShowsTheTrailAndStartSavesItForAPaidUserAndCancelClosesIt() {
        // Held before the app starts so the user is paid from the start.
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        startApp()
        val photo = ByteArrayOutputStream()
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo)
        // The image is looked up by the trail's file name with .jpg in place of .json.
        FirebaseStorage.getInstance().getReference().child("Images/u1_200_Peak.jpg").putBytes(photo.toByteArray())
        storeTrailFile("u1_200_Peak.json", "Peak trail")
        val (host, sheet) = show(trail("u1_200_Peak.json", gain = 250.0, waypoints = 100))

        val view = sheet.requireView()
        waitFor { text(view, R.id.trailName) == "Peak" }
        // 12 km in 7200 s gives 6km/h and 2:0:0; a gain of 250 m is moderate.
        assertEquals(listOf("Ann", "Up to the peak", "12km", "250m", "6km/h", "2:0:0", host.getString(R.string.moderate)),
            listOf(R.id.trailAuthor, R.id.trailDescription, R.id.trailDistance, R.id.trailHeightGain, R.id.trailSpeed,
                R.id.trailDuration, R.id.trailDifficultyLevel).map { text(view, it) })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.trailDifficulty).visibility)
        val image = view.findViewById<ImageView>(R.id.trailImage)
        waitFor {
            // Each poll lets 16 ms pass so the image load and layout move on, until the bitmap
            // fills the view.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            val shown = (image.drawable as? BitmapDrawable)?.bitmap
            shown?.width == image.width && shown.height == image.height && image.visibility == View.VISIBLE
        }

        val start = view.findViewById<View>(R.id.startTrail)
        // Both buttons are off until the trail has loaded.
        waitFor { start.isEnabled && view.findViewById<View>(R.id.cancel_trail).isEnabled }
        start.performClick()
        // Start writes the trail file's title into the trip file.
        assertTrue(store.readText().contains("Peak trail"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(host.getString(R.string.trip_started_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        view.findViewById<View>(R.id.cancel_trail).performClick()
        ShadowLooper.idleMainLooper()
        // Cancel hands the trail to the host's view model and removes the sheet by its tag.
        assertEquals("Peak trail", ViewModelProvider(host)[SharedTrailViewModel::class.java].cancelledTrail.value!!.title)
        assertTrue(host.supportFragmentManager.findFragmentByTag("sheet") == null)
    }

    @Test
    fun aFreeUserCannotStartTheTrailAndTheHostIsTold() {
        startApp()
        storeTrailFile("u1_201_Lake.json", "Lake trail")
        val (host, sheet) = show(trail("u1_201_Lake.json", gain = 80.0, waypoints = 20))
        val start = sheet.requireView().findViewById<View>(R.id.startTrail)
        waitFor { start.isEnabled }
        // Compared before and after: a free user's start writes nothing.
        val before = if (store.exists()) store.readText() else ""
        start.performClick()
        assertTrue(ViewModelProvider(host)[SharedTrailViewModel::class.java].startUnavailable.value!!)
        assertEquals(before, if (store.exists()) store.readText() else "")
    }

    @Test
    fun theDifficultyFollowsTheHeightGainAndShowsOnlyForTrailsOfFewerThan150Waypoints() {
        startApp()
        // Gain bounds: 150 easy, 151 and 399 moderate, 400 hard; 149, 0 and 10 waypoints are all
        // below 150, so difficulty shows.
        val cases = listOf(Triple(150.0, 149, R.string.easy), Triple(151.0, 0, R.string.moderate),
            Triple(399.0, 10, R.string.moderate), Triple(400.0, 10, R.string.hard))
        for ((index, case) in cases.withIndex()) {
            // A file name per case keeps the server's trails apart.
            val (host, sheet) = show(trail("u1_30${index}_T.json", gain = case.first, waypoints = case.second))
            val view = sheet.requireView()
            waitFor { text(view, R.id.trailName) == "Peak" }
            assertEquals(host.getString(case.third), text(view, R.id.trailDifficultyLevel))
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.trailDifficulty).visibility)
        }
        // 150 and -1 hide the difficulty and keep start off; waypoints + 1 gives the distinct
        // names u1_31151_T.json and u1_310_T.json.
        for (waypoints in listOf(150, -1)) {
            val (_, sheet) = show(trail("u1_31${waypoints + 1}_T.json", gain = 100.0, waypoints = waypoints))
            val view = sheet.requireView()
            waitFor { text(view, R.id.trailName) == "Peak" }
            assertEquals(View.GONE, view.findViewById<View>(R.id.trailDifficulty).visibility)
            assertFalse(view.findViewById<View>(R.id.startTrail).isEnabled)
        }
    }

    /** The app as a user starts it (activity_main sets up the map SDK, whose context the trails calls use, and billing). */
    private fun startApp() {
        Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
    }

    private fun trail(file: String, gain: Double, waypoints: Int): String {
        server.search.addTrail(GeoResponse.SearchItem().apply {
            fileName = file; title = "Peak"; author = "Ann"; description = "Up to the peak"; actType = 0
            distanceMetric = 12.0; diffSec = 7200.0; elevationM = gain; waypointCount = waypoints
        }, "US", 1_700_000_000_000L, false)
        return file
    }

    private fun show(file: String): Pair<FragmentActivity, NorriTecFragment> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        val sheet = NorriTecFragment()
        // trailName carries the file name, not a title.
        sheet.arguments = bundleOf("trailName" to file, "trailDescription" to "Shared with you")
        sheet.show(host.supportFragmentManager, "sheet")
        ShadowLooper.idleMainLooper()
        return host to sheet
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun storeTrailFile(file: String, title: String) {
        val gz = ByteArrayOutputStream()
        GZIPOutputStream(gz).use {
            it.write("""{"trip":{"title":"$title","geoPoints":[46.5,7.8,46.51,7.81],"scalars":[1000,1250]}}""".toByteArray())
        }
        FirebaseStorage.getInstance().getReference().child("routes_comp/$file").putBytes(gz.toByteArray())
    }
}
