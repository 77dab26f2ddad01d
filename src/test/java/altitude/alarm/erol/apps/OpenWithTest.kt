package altitude.alarm.erol.apps

import android.content.Intent
import android.net.Uri
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OpenWithTest {
    /**
     * geoPoints is flat lat/lon pairs, three points, with one height in scalars for each.
     */
    private val tripFile = """{"trip":{"title":"Ridge","lat":46.5,"lon":7.8,"elevationM":300,
        "geoPoints":[46.50,7.80,46.51,7.81,46.52,7.83],
        "scalars":[1000,1100,1300]}}"""

    @Test
    fun openWithRefusesAnAppWhoseSignatureDoesNotMatch() {
        val uri = Uri.fromFile(File.createTempFile("ridge", ".json").apply { writeText(tripFile) })
        try {
            // Setup must throw SecurityException. Reaching fail means the file was read anyway.
            Robolectric.buildActivity(FileReader::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
            fail("FileReader went on without a matching signature")
        } catch (expected: SecurityException) {
        }
    }

    @Test
    fun aGpxFileHandedToTheMainScreenIsStored() {
        val main = Robolectric.buildActivity(activity_main::class.java).setup().get()
        val gpx = File.createTempFile("walk", ".gpx").apply { writeText("""<?xml version="1.0"?>
            <gpx version="1.1"><trk><name>Walk</name><trkseg>
            <trkpt lat="46.50" lon="7.80"><ele>1000</ele></trkpt><trkpt lat="46.51" lon="7.81"><ele>1100</ele></trkpt>
            <trkpt lat="46.52" lon="7.83"><ele>1250</ele></trkpt></trkseg></trk></gpx>""") }
        main.handleIncomingUri(Uri.fromFile(gpx))
        // The track's <name> is the trip's title.
        assertEquals(listOf("Walk"), app.catalog.Trip.loadTrips(main, -1)!!.map { it.title })
    }

    @Test
    fun aTripFileHandedToTheMainScreenIsStoredAndShown() {
        // Location permission, as in the other map tests, before the trip is drawn.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        val file = File.createTempFile("ridge", ".json").apply { writeText(tripFile) }
        // The trip is drawn on the main map as soon as it is stored.
        main.handleIncomingUri(Uri.fromFile(file))
        assertEquals("Ridge", app.catalog.Trip.loadTrips(main, -1)!![0].title)
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        assertNotNull(map!!.style?.getLayer("trail-layer"))
    }
}
