package altitude.alarm.erol.apps

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import altitude.alarm.erol.apps.bgTasks.DownloadWorker
import app.catalog.Trip
import app.geo.PrefsUtils
import app.geo.TrailUtils
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.Executors

/** The user's trails downloaded by DownloadWorker, as WorkManager runs it with the file names that ServerApi gives. */
@RunWith(RobolectricTestRunner::class)
class DownloadTrailsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun trail(title: String, lat: Double) = TrailUtils.compress(("""{"trip":{"title":"$title","isRoute":1,
        "lat":$lat,"lon":7.8,"latLon":"$lat, 7.8","gDistanceMetric":2,"scalars":[500,520],
        "geoPoints":[$lat,7.8,${lat + 0.01},7.81]}}""").toByteArray())

    @Test
    fun theListedTrailsAreStoredAndAFileThatCannotBeReadIsNotCounted() {
        // The store is reset to a single empty entry, so trips from earlier runs do not show in
        // the titles.
        File(app.filesDir.path + "trip.json").writeText("""{"trip":[{}]}""")
        val trails = FirebaseStorage.getInstance().reference.child("routes_comp")
        trails.child("dl-north.json").putBytes(trail("North", 46.5))
        trails.child("dl-south.json").putBytes(trail("South", 45.9))
        // Bytes that cannot be decompressed make this entry the unreadable one.
        trails.child("dl-broken.json").putBytes("not a gzip file".toByteArray())

        val worker = TestListenableWorkerBuilder<DownloadWorker>(app)
            .setInputData(workDataOf("file_names" to arrayOf("dl-north.json", "dl-broken.json", "dl-south.json")))
            .build()
        // The unreadable file is skipped, and the work still succeeds.
        assertEquals(ListenableWorker.Result.success(), run(worker))

        // The trails are stored by the time the work reports its end.
        assertTrue(PrefsUtils.getPrefBoolean(app, "trails_fetched", false))
        assertEquals(setOf("North", "South"), Trip.loadTrips(app, -1)!!.map { it.title }.toSet())
    }

    @Test
    fun aTrailMissingFromStorageFailsTheWorkAndTheOthersAreStillStored() {
        File(app.filesDir.path + "trip.json").writeText("""{"trip":[{}]}""")
        FirebaseStorage.getInstance().reference.child("routes_comp/dl-east.json").putBytes(trail("East", 46.2))
        val worker = TestListenableWorkerBuilder<DownloadWorker>(app)
            .setInputData(workDataOf("file_names" to arrayOf("dl-east.json", "dl-gone.json"))).build()
        assertEquals(ListenableWorker.Result.failure(), run(worker))
        // Unlike on success, the flag is only set after the failure result is reported, so it is
        // polled.
        waitFor({ "trails_fetched unset" }) { PrefsUtils.getPrefBoolean(app, "trails_fetched", false) }
        assertEquals(listOf("East"), Trip.loadTrips(app, -1)!!.map { it.title })
    }

    /** WorkManager runs the work off the main thread, which meanwhile delivers the storage answers. */
    private fun run(worker: DownloadWorker): ListenableWorker.Result {
        // startWork().get() blocks, so it runs on its own thread, leaving this thread free to poll
        // until the result is done.
        val result = Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> { worker.startWork().get() }
        waitFor { result.isDone }
        return result.get()
    }
}
