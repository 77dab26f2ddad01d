package altitude.alarm.erol.apps

import android.view.View
import android.widget.EditText
import altitude.alarm.erol.apps.form.form_activity
import altitude.alarm.erol.apps.recording.ImagePointDoc
import altitude.alarm.erol.apps.upload.UploadDataHolder
import altitude.alarm.erol.apps.upload.UploadService
import altitude.alarm.erol.apps.upload.UploadWorker
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import photos.ResourceHelper
import java.io.File
import java.util.Date
import java.util.zip.GZIPInputStream

/** A trip uploaded from History through the upload form and UploadService, into the Firestore and Storage stand-ins. */
@RunWith(RobolectricTestRunner::class)
class UploadTripTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Where the storage writes its files. Files are deleted before each test so a file left by an
     * earlier run cannot satisfy an assertion.
     */
    private val storage = File(System.getProperty("java.io.tmpdir"), "firebase-storage")

    private val ridge = """{"title":"Ridge","isRoute":1,"lat":46.5,"lon":7.8,"latLon":"46.5, 7.8","gDistanceMetric":5,
        "elevationM":100,"diffSec":3600,"scalars":[400,600,500],"geoPoints":[46.5,7.8,46.51,7.81,46.52,7.83],
        "fileName":"upload-ridge","country_code":"CH"}"""

    /** Runs the upload service as the system starts it, until its uploads are done. */
    private fun runService(intent: android.content.Intent): UploadService {
        // startCommand(0, 1) passes no flags and start id 1. Idling then runs the upload
        // callbacks, after which the service is expected to have stopped itself.
        val service = Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1).get()
        ShadowLooper.idleMainLooper()
        return service
    }

    @Test
    fun aTripUploadedFromHistoryIsStoredWithItsFieldsAndItsGzipFile() {
        File(storage, "routes_comp/upload-ridge.json").delete()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        File(main.filesDir.path + "trip.json").writeText("""{"trip":[{},$ridge]}""")

        tapFirstTripInHistory(main, R.id.deleteButton)

        val formIntent = shadowOf(main).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(form_activity::class.java, formIntent).setup().get()
        form.requireViewById<EditText>(R.id.title_edit_text).setText("Ridge at dawn")
        form.requireViewById<EditText>(R.id.type_edit_text).setText("Hiking trail")
        form.requireViewById<View>(R.id.button_submit_upload).performClick()
        // Clears earlier services, so the next started service is the one the form's result
        // triggers.
        shadowOf(main).clearStartedServices()
        // Robolectric does not deliver activity results, so the form's result is handed to the
        // main screen here.
        shadowOf(main).receiveResult(formIntent, shadowOf(form).resultCode, shadowOf(form).resultIntent)

        val started = shadowOf(main).nextStartedService
        assertEquals(UploadService::class.java.name, started.component!!.className)
        // Only created, so onStartCommand can be called directly and the foreground notification
        // read before the looper runs the upload.
        val service = Robolectric.buildService(UploadService::class.java, started).create().get()
        service.onStartCommand(started, 0, 1)
        assertEquals("Uploading upload-ridge",
            shadowOf(shadowOf(service).lastForegroundNotification).contentText.toString())
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(service).isStoppedBySelf)

        val doc = FirebaseFirestore.getInstance().collection("Routes").document("upload-ridge").get().result
        assertEquals("Ridge at dawn", doc.getString("title"))
        assertEquals("upload-ridge.json", doc.getString("file_name"))
        assertEquals("CH", doc.getString("country_code"))
        assertEquals(GeoFireUtils.getGeoHashForLocation(GeoLocation(46.5, 7.8)), doc.getString("geohash"))
        // Whole metres between the first and last point, (46.5, 7.8) and (46.52, 7.83).
        assertEquals(GeoPoint(46.5, 7.8).distanceToAsDouble(GeoPoint(46.52, 7.83)).toInt(), doc.get("start_end"))
        assertTrue(doc.get("timeStamp") is Date)
        // The points are kept only in the gzip file, never in the document.
        assertFalse(doc.contains("geoPoints") || doc.contains("scalars"))

        val stored = GZIPInputStream(File(storage, "routes_comp/upload-ridge.json").inputStream()).readBytes()
        val trip = JSONObject(String(stored)).getJSONObject("trip")
        assertEquals("Ridge at dawn", trip.getString("title"))
        // Six numbers: three lat/lon pairs.
        assertEquals(6, trip.getJSONArray("geoPoints").length())
    }

    @Test
    fun photosAreUploadedUnderTheirNamesAndDeletedAndAMissingOneStillLetsTheServiceEnd() {
        val dir = File(app.filesDir, "upload-photos").apply { mkdirs() }
        val photos = ResourceHelper()
        val bytes = listOf(byteArrayOf(1, 2, 3), byteArrayOf(4, 5))
        listOf("a.jpg", "gone.jpg", "b.jpg").forEachIndexed { i, name ->
            val file = File(dir, name)
            // a.jpg gets bytes[0] and b.jpg (index 2) gets bytes[1]. gone.jpg is never written, so
            // its upload finds no file.
            if (name != "gone.jpg") file.writeBytes(bytes[if (i == 0) 0 else 1])
            // Remote names follow the position in the list: upload-photos_0 to _2.
            photos.add(file.path, ImagePointDoc("upload-photos_$i.jpg", 46.5, 7.8, 1, name))
        }
        listOf(0, 1, 2).forEach { File(storage, "Images/upload-photos_$it.jpg").delete() }
        val trip = JSONObject(ridge)
        UploadDataHolder.getInstance().setTripData("upload-photos", """{"trip":$ridge}""".toByteArray(), trip, false,
            "CH", null, photos)

        val service = runService(android.content.Intent(app, UploadService::class.java))

        assertArrayEquals(bytes[0], File(storage, "Images/upload-photos_0.jpg").readBytes())
        assertFalse(File(storage, "Images/upload-photos_1.jpg").exists())
        assertArrayEquals(bytes[1], File(storage, "Images/upload-photos_2.jpg").readBytes())
        // Uploaded local files are deleted, and the missing one leaves nothing behind.
        assertEquals(emptyList<String>(), dir.list()!!.toList())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aTripWithNoPointsIsUploadedAndAPhotoWhoseUploadFailsIsKeptAndRetried() {
        val photo = File(app.filesDir, "upload-keep.jpg").apply { writeBytes(byteArrayOf(7)) }
        // A directory made at the target path makes writing the photo there fail.
        val stored = File(storage, "Images/upload-keep_0.jpg").apply { delete(); mkdirs() }
        fun hold() = UploadDataHolder.getInstance().setTripData("upload-keep", "{}".toByteArray(),
            JSONObject(ridge.replace("[46.5,7.8,46.51,7.81,46.52,7.83]", "[]")), false, "CH", null,
            ResourceHelper().apply { add(photo.path, ImagePointDoc("upload-keep_0.jpg", 46.5, 7.8, 1, "")) })
        hold()
        assertTrue(shadowOf(runService(android.content.Intent(app, UploadService::class.java))).isStoppedBySelf)
        assertEquals(-1, FirebaseFirestore.getInstance().collection("Routes").document("upload-keep").get().result.get("start_end"))
        assertTrue(photo.exists())
        // The upload worker reports the failed photo upload for another run, which then uploads it.
        for (result in listOf(ListenableWorker.Result.retry(), ListenableWorker.Result.success())) {
            hold()
            val work = TestListenableWorkerBuilder<UploadWorker>(app).build().startWork()
            waitFor { work.isDone }
            assertEquals(result, work.get())
            assertEquals(result == ListenableWorker.Result.retry(), photo.exists())
            stored.delete()
        }
    }
}
