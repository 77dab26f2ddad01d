package altitude.alarm.erol.apps

import android.view.View
import android.widget.ListView
import app.catalog.Trip
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import search.GeoResponse
import server.trails.TrailsServer
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class HistoryAccountTest {
    private var server: TrailsServer? = null

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        server?.stop()
    }

    private fun openHistory(): History {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        main.binding.menuButton.performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        return Robolectric.buildActivity(History::class.java, opened.intent).setup().get()
    }


    /** A signed-in hiker with one trail on the trails server and its file in storage; History opened from the main screen. */
    private fun historyWithServerTrail(uid: String, fileName: String): History {
        if (server == null) server = TrailsServer.start(RuntimeEnvironment.getApplication().getString(R.string.trails_api_base_url))
        val trip = """{"trip":{"title":"Ridge walk","gDistanceMetric":6.5,"diffSec":7200,"elevationM":420,
            "geoPoints":[46.5,7.8,46.51,7.81,46.52,7.83],"scalars":[1000,1100,1200]}}"""
        val gz = ByteArrayOutputStream()
        GZIPOutputStream(gz).use { it.write(trip.toByteArray()) }
        FirebaseStorage.getInstance().getReference().child("routes_comp/$fileName").putBytes(gz.toByteArray())
        server!!.addTrail(uid, GeoResponse.SearchItem().apply { this.fileName = fileName; title = "Ridge walk" })
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(uid, null))

        val history = openHistory()
        waitFor { history.findViewById<ListView>(R.id.lv_routes)!!.adapter.count == 1 }
        return history
    }

    @Test
    fun signedInUsersServerTrailsAreDownloadedIntoTheTripStoreAndListed() {
        val history = historyWithServerTrail("hiker-a", "ridge-a.json")
        val listed = history.findViewById<ListView>(R.id.lv_routes)!!.adapter.getItem(0) as Trip
        assertEquals("Ridge walk", listed.title)
        assertEquals("ridge-a.json", listed.fileName)
        assertEquals("hiker-a", Trip.loadTrips(history, -1)!!.single().ownerId)
        assertEquals(View.GONE, history.findViewById<View>(R.id.loading_layout)!!.visibility)
    }

    @Test
    fun deletingTheUsersOwnTripDeletesItOnTheServerAndInTheStore() {
        val history = historyWithServerTrail("hiker-b", "ridge-b.json")
        val list = history.findViewById<ListView>(R.id.lv_routes)!!
        val row = list.adapter.getView(0, null, list)
        row.findViewById<MaterialButton>(R.id.map)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { server!!.trailsOf("hiker-b").isEmpty() && list.adapter.count == 0 }
        assertEquals(0, Trip.loadTrips(history, -1)!!.size)
    }

    @Test
    fun aTrailFileThatCannotBeReadDoesNotStopTheOthersAndAFailedServerDeleteKeepsTheTrip() {
        FirebaseStorage.getInstance().getReference().child("routes_comp/broken-c.json").putBytes("not gzip".toByteArray())
        server = TrailsServer.start(RuntimeEnvironment.getApplication().getString(R.string.trails_api_base_url))
        server!!.addTrail("hiker-c", GeoResponse.SearchItem().apply { fileName = "broken-c.json" })
        val history = historyWithServerTrail("hiker-c", "ridge-c.json")
        assertEquals("ridge-c.json", Trip.loadTrips(history, -1)!!.single().fileName)

        server!!.stop()
        val list = history.findViewById<ListView>(R.id.lv_routes)!!
        list.adapter.getView(0, null, list).findViewById<MaterialButton>(R.id.map)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == history.getString(R.string.info_user_trail_delete_failed) }
        assertEquals(1, list.adapter.count)
        assertEquals(1, Trip.loadTrips(history, -1)!!.size)
    }

    @Test
    fun anAccountWhoseOnlyTrailFileCannotBeReadStillEndsTheLoading() {
        FirebaseStorage.getInstance().getReference().child("routes_comp/broken-d.json").putBytes("not gzip".toByteArray())
        server = TrailsServer.start(RuntimeEnvironment.getApplication().getString(R.string.trails_api_base_url))
        server!!.addTrail("hiker-d", GeoResponse.SearchItem().apply { fileName = "broken-d.json" })
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("hiker-d", null))
        val history = openHistory()
        waitFor { history.findViewById<View>(R.id.loading_layout)!!.visibility == View.GONE }
    }

    @Test
    fun withNoSignInTheAccountButtonOpensTheAccountPage() {
        val history = openHistory()
        history.findViewById<View>(R.id.btn_account)!!.performClick()
        val opened = shadowOf(history).nextStartedActivityForResult
        assertEquals(account_page::class.java.name, opened.intent.component!!.className)
        assertEquals(111, opened.requestCode)
        val account = Robolectric.buildActivity(account_page::class.java, opened.intent).setup().get()
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.button_sign_in)!!.visibility)
        assertEquals(View.GONE, account.findViewById<View>(R.id.button_sign_out)!!.visibility)
    }
}
