package altitude.alarm.erol.apps.details

import altitude.alarm.erol.apps.listedRows
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.account_page
import altitude.alarm.erol.apps.activity_main
import altitude.alarm.erol.apps.waitFor
import altitude.alarm.erol.apps.dialog_activity.dialog_activity
import altitude.alarm.erol.apps.maps.MapBoxViewAct
import altitude.alarm.erol.apps.routeDetails.ConditionList.TrailCondition
import altitude.alarm.erol.apps.tracks_search.RouteDetailsExp
import altitude.alarm.erol.apps.tracks_search.RoutesSearch
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TripAdapter
import chat.ChatMessage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import com.github.mikephil.charting.charts.LineChart
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import premium.PremiumState
import search.GeoResponse
import server.trails.TrailsServer
import trip.GeocacheLog
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.io.File
import java.util.zip.GZIPOutputStream

/** A trail's details and its condition reports, reached from the main screen through the trail search. */
@RunWith(RobolectricTestRunner::class)
class TrailDetailsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started for each test instance and stopped in tearDown.
     */
    private val server = TrailsServer.start(app.getString(R.string.trails_api_base_url))
    /**
     * Twelve points, with latitude rising 0.002 each: 46.50 up to 46.522.
     */
    private val lats = (0 until 12).map { 46.50 + it * 0.002 }
    /**
     * The offset is 0.003·i·(i % 3), so every third longitude falls back to 7.80. For example, i=5
     * gives 7.83, i=7 gives 7.821 and i=11 gives 7.866 (the maximum).
     */
    private val lons = (0 until 12).map { 7.80 + it * 0.003 * (it % 3) }

    @After
    fun tearDown() {
        server.stop()
        Store.clear()
        PremiumState.setPurchased(false)
        FirebaseAuth.getInstance().signOut()
        GoogleSignInClient().signOut()
    }

    @Test
    fun detailsShowTheTrailItsChartAndMapAndAChartSelectionMovesThePositionMarker() {
        val photo = ByteArrayOutputStream()
        // A 6×4 image. The test only checks that it ends up scaled to the view's size.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo)
        FirebaseStorage.getInstance().getReference().child("Images/u1_100_Ridge.jpg").putBytes(photo.toByteArray())
        val details = openDetails("u1_100_Ridge.json", "Ridge walk")
        assertEquals("Ridge walk", details.findViewById<TextView>(R.id.route_name)!!.text.toString())
        val image = details.findViewById<ImageView>(R.id.route_image)!!
        waitFor {
            // the next frames: Glide loads once the view has its size, and crops the photo to it
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            val shown = (image.drawable as? BitmapDrawable)?.bitmap
            shown?.width == image.width && shown.height == image.height && image.visibility == View.VISIBLE
        }
        assertEquals("Up the ridge", details.findViewById<TextView>(R.id.g_trip_desc)!!.text.toString())
        val chart = details.findViewById<LineChart>(R.id.chart_trails_exp)!!
        assertEquals(View.VISIBLE, chart.visibility)
        // One entry per point.
        assertEquals(12, chart.data.getEntryCount())
        val map = details.findViewById<MapView>(R.id.map_exp)!!
        val line = map.overlays.filterIsInstance<Polyline>().single().actualPoints
        val flags = map.overlays.filterIsInstance<Marker>()
        // The start and end flags sit on the two ends of the drawn line.
        assertEquals(listOf(line.first(), line.last()), flags.map { it.position })
        assertEquals(lats.last(), line.last().latitude, 1e-9)
        // the map shows the trail: its centre is within the trail's bounds
        assertTrue(map.mapCenter.latitude in lats.first()..lats.last() && map.mapCenter.longitude in lons.min()..lons.max())

        // Selecting entry 7 should move the position marker to the eighth point (46.514, 7.821).
        chart.highlightValue(chart.data.getDataSets()[0].getEntryForIndex(7).x, 0)
        // Any marker that is not one of the flags is the position marker.
        val marker = map.overlays.filterIsInstance<Marker>() - flags.toSet()
        assertEquals(lats[7], marker.single().position.latitude, 1e-9)
        assertEquals(lons[7], marker.single().position.longitude, 1e-9)
    }

    @Test
    fun theAverageRatingFollowsTheRatingsLiveAndRatingNeedsSignIn() {
        rate("u1_101_Lake.json", "other-a", 5)
        rate("u1_101_Lake.json", "other-b", 4)
        val details = openDetails("u1_101_Lake.json", "Lake loop")
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.current_rate_layout)!!.visibility)
        // Formatted in the default locale, as the screen does. (5 + 4) / 2 = 4.5.
        assertEquals(String.format("%.1f", 4.5), details.findViewById<TextView>(R.id.avg_rating)!!.text.toString())
        assertEquals("2 " + details.getString(R.string.reviews), details.findViewById<TextView>(R.id.avg_reviews)!!.text.toString())

        // Signed out, the stars ask for signing in, which leads to the account page.
        val stars = details.findViewById<RatingBar>(R.id.user_stars)!!
        // Called directly with fromUser true, as a user's tap would be.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 3f, true)
        assertEquals(0f, stars.rating)
        val dialog = shadowOf(details).nextStartedActivityForResult
        assertEquals(dialog_activity::class.java.name, dialog.intent.component!!.className)
        // Answering the sign-in dialog with code 1 leads to the account page.
        shadowOf(details).receiveResult(dialog.intent, 1, Intent())
        assertEquals(account_page::class.java.name, shadowOf(details).nextStartedActivityForResult.intent.component!!.className)

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("rater", null))
        stars.onRatingBarChangeListener.onRatingChanged(stars, 3f, true)
        // (5 + 4 + 3) / 3 = 4.0, now from three reviews.
        assertEquals(String.format("%.1f", 4.0), details.findViewById<TextView>(R.id.avg_rating)!!.text.toString())
        assertEquals("3 " + details.getString(R.string.reviews), details.findViewById<TextView>(R.id.avg_reviews)!!.text.toString())
    }

    @Test
    fun aTrailWithoutRatingsShowsNoAverage() {
        val details = openDetails("u1_102_Pass.json", "Pass")
        assertEquals(View.GONE, details.findViewById<View>(R.id.current_rate_layout)!!.visibility)
    }

    @Test
    fun savingToTheHistoryIsForPayingUsersAndThe3dViewGetsTheTrail() {
        val free = openDetails("u1_103_Falls.json", "Falls")
        val store = File(app.filesDir.path + "trip.json")
        // A refused save must leave the history file exactly as it was.
        val before = store.readText()
        free.findViewById<View>(R.id.route_save_to_history_exp)!!.performClick()
        assertEquals(free.getString(R.string.daily_limit_reached), ShadowToast.getTextOfLatestToast())
        assertEquals(before, store.readText())

        // Only details opened after this are counted as paid; the free details were opened before
        // it.
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        val paid = openDetails("u1_104_Summit.json", "Summit")
        paid.findViewById<View>(R.id.route_save_to_history_exp)!!.performClick()
        assertTrue(store.readText().contains("Summit trail"))
        val saved = shadowOf(paid).nextStartedActivityForResult.intent
        assertEquals(paid.getString(R.string.trail_saved), saved.getStringExtra("title"))

        paid.findViewById<View>(R.id.view_3d)!!.performClick()
        val view3d = shadowOf(paid).nextStartedActivity
        assertEquals(MapBoxViewAct::class.java.name, view3d.component!!.className)
        // The 3D view receives all twelve points.
        assertEquals(12, (view3d.getSerializableExtra("route") as GeocacheLog).points.size)
    }

    @Test
    fun aSignedInUserReadsAndPostsAConditionReportFromTheDetails() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("poster", null))
        GoogleSignIn.getSignedInAccountFromIntent(Intent().putExtra("idToken", "poster").putExtra("displayName", "Ann Hiker"))
        FirebaseFirestore.getInstance().collection("Routes").document("u1_105_Gorge.json").set(mapOf("title" to "Gorge"))
        val details = openDetails("u1_105_Gorge.json", "Gorge")
        details.findViewById<View>(R.id.route_conditions)!!.performClick()
        val conditions = Robolectric.buildActivity(TrailCondition::class.java, shadowOf(details).nextStartedActivity).setup().visible().get()
        assertEquals("Gorge", conditions.findViewById<TextView>(R.id.tv_route_name)!!.text.toString())
        val list = conditions.findViewById<ListView>(R.id.listView)!!
        assertEquals("Muddy after rain", (list.adapter.getItem(0) as ChatMessage).text)

        val picker = conditions.findViewById<AutoCompleteTextView>(R.id.dropdown)!!
        // Picks entry 3 of condition_types. The stored Condition is expected to be that index.
        picker.onItemClickListener!!.onItemClick(null, null, 3, 3L)
        conditions.findViewById<EditText>(R.id.messageInput)!!.setText("Snow above the bridge")
        val send = conditions.findViewById<View>(R.id.sendButton)!!
        assertTrue(send.isEnabled)
        send.performClick()

        val posted = list.adapter.getItem(1) as ChatMessage
        assertEquals(listOf("Ann Hiker", conditions.resources.getStringArray(R.array.condition_types)[3], "Snow above the bridge"),
            listOf(posted.author, posted.type, posted.text))
        val stored = FirebaseFirestore.getInstance().collection("Routes").document("u1_105_Gorge.json").get().result
        val updates = stored.get("Updates") as List<Map<String, Any>>
        assertEquals(listOf("Snow above the bridge", 3, "Ann Hiker"), listOf(updates[0]["Comment"], updates[0]["Condition"], updates[0]["Author"]))
        // The notification reaches the server asynchronously, so the test waits for it.
        waitFor { server.notifications.posted().isNotEmpty() }
        val note = server.notifications.posted().single()
        assertEquals(listOf("u1_105_Gorge.json", "comment", "poster"), listOf(note["trailId"], note["type"], note["userUId"]))
    }

    @Test
    fun theSearchOpensTheConditionsWhichRefuseASignedOutUserAndAnEmptyReport() {
        val search = searchWith("u1_106_Ford.json", "Ford")
        val route = trail(search, "u1_106_Ford.json")
        // The call with 2 is expected to open the condition screen.
        search.onRoutesChanged(null, route.pois, route.fileName, 2, route)
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(TrailCondition::class.java.name, opened.component!!.className)
        val conditions = Robolectric.buildActivity(TrailCondition::class.java, opened).setup().visible().get()

        // Signed out, the screen asks for sign-in right away and keeps the input unfocusable.
        val login = shadowOf(conditions).nextStartedActivityForResult
        assertEquals(conditions.getString(R.string.conf_nologin), login.intent.getStringExtra("title"))
        val input = conditions.findViewById<EditText>(R.id.messageInput)!!
        assertFalse(input.isFocusableInTouchMode)
        shadowOf(conditions).receiveResult(login.intent, 1, Intent())
        assertEquals(account_page::class.java.name, shadowOf(conditions).nextStartedActivityForResult.intent.component!!.className)

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("walker", null))
        // Whitespace-only text keeps send disabled, even when signed in.
        input.setText("   ")
        assertFalse(conditions.findViewById<View>(R.id.sendButton)!!.isEnabled)
    }

    @Test
    fun aFailedDownloadEndsTheProgressWithAMessageAndAReturnDrawsTheTrailAgain() {
        val search = searchWith("u1_107_Big.json", "Big")
        // One byte over 2 MiB (2,097,153 bytes), all zeros and not a gzip stream. The download
        // must fail and still hide the progress bar.
        FirebaseStorage.getInstance().getReference().child("routes_comp/u1_107_Big.json").putBytes(ByteArray(2 * 1024 * 1024 + 1))
        val intent = Intent(search, RouteDetailsExp::class.java).putExtra("Route", trail(search, "u1_107_Big.json"))
        val big = Robolectric.buildActivity(RouteDetailsExp::class.java, intent).setup().visible().get()
        waitFor { big.findViewById<View>(R.id.pb_expanded)!!.visibility == View.GONE }
        assertEquals(big.getString(R.string.distance_fail), ShadowToast.getTextOfLatestToast())

        // A valid file under the same name. The same intent is reused for a fresh screen.
        storeTrailFile("u1_107_Big.json", "Big trail")
        val screen = Robolectric.buildActivity(RouteDetailsExp::class.java, intent).setup().visible()
        val map = screen.get().findViewById<MapView>(R.id.map_exp)!!
        waitFor { map.overlays.filterIsInstance<Polyline>().size == 1 }
        // After a full pause and return, there must still be exactly one line, not a second one
        // drawn on top.
        screen.pause().stop().restart().start().resume()
        waitFor { map.overlays.filterIsInstance<Polyline>().size == 1 }
    }

    @Test
    fun theConditionsOfAnUploadedTrailShowItsWholeName() {
        // A name that does not follow the u1_ pattern. The whole name, less ".json", is expected
        // as the title.
        val search = searchWith("4f1c2d3e-7a8b.json", "Cove")
        val route = trail(search, "4f1c2d3e-7a8b.json")
        search.onRoutesChanged(null, route.pois, route.fileName, 2, route)
        val conditions = Robolectric.buildActivity(TrailCondition::class.java, shadowOf(search).nextStartedActivity).setup().get()
        assertEquals("4f1c2d3e-7a8b", conditions.findViewById<TextView>(R.id.tv_route_name)!!.text.toString())
    }

    private fun openDetails(file: String, title: String): RouteDetailsExp {
        val search = searchWith(file, title)
        // The map tab's "show route" opens the details with the trail and the search's premium flag.
        val intent = Intent(search, RouteDetailsExp::class.java).putExtra("Route", trail(search, file)).putExtra("premium", search.premium)
        val details = Robolectric.buildActivity(RouteDetailsExp::class.java, intent).setup().visible().get()
        // The details count as loaded once the map is visible.
        waitFor { details.findViewById<View>(R.id.map_exp)!!.visibility == View.VISIBLE }
        return details
    }

    private fun searchWith(file: String, title: String): RoutesSearch {
        server.search.addTrail(GeoResponse.SearchItem().apply {
            fileName = file; this.title = title; lat = lats[0]; lon = lons[0]; stars = 4.0; actType = 0
            distanceMetric = 10.0; diffSec = 3600.0; id = file; description = "Up the ridge"
            // This one update is the report the condition list shows first.
            updates = listOf(mapOf("Author" to "Bob", "Comment" to "Muddy after rain", "Condition" to 2.0, "TimeStamp" to "2026-01-01T10:00:00.000Z"))
        }, "US", 1_700_000_000_000L, false)
        // Stored as "<title> trail", which the saved history is checked for.
        storeTrailFile(file, "$title trail")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        // Lets the main screen's setup work run before the filter button is tapped.
        ShadowLooper.idleMainLooper()
        main.binding.fabFilter.performClick()
        val search = Robolectric.buildActivity(RoutesSearch::class.java, shadowOf(main).nextStartedActivityForResult.intent)
            .setup().visible().get()
        // Rows load asynchronously from the server.
        waitFor { listedRows(search).isNotEmpty() }
        return search
    }

    private fun trail(search: RoutesSearch, file: String): GeocacheLog {
        val list = search.findViewById<RecyclerView>(R.id.listRoutes)!!
        // single fails if no row, or more than one row, has this file name.
        return listedRows(search).map { (list.getChildViewHolder(it) as TripAdapter.ViewHolder).entry }.single { it.fileName == file }
    }

    private fun rate(file: String, user: String, stars: Long) {
        // The document id is file plus user, so each user has one rating per trail.
        FirebaseFirestore.getInstance().collection("Ratings").document("${file}_$user")
            .set(mapOf("fileName" to file, "userId" to user, "value" to stars))
    }

    private fun storeTrailFile(file: String, title: String) {
        val points = lats.indices.joinToString(",") { "${lats[it]},${lons[it]}" }
        val gz = ByteArrayOutputStream()
        GZIPOutputStream(gz).use {
            // Scalars run 1000, 1020 … 1220. geoPoints holds the twelve lat/lon pairs as 24 flat
            // numbers.
            it.write("""{"trip":{"title":"$title","geoPoints":[$points],"scalars":[${(0 until 12).joinToString(",") { "${1000 + it * 20}" }}]}}""".toByteArray())
        }
        FirebaseStorage.getInstance().getReference().child("routes_comp/$file").putBytes(gz.toByteArray())
    }

}
