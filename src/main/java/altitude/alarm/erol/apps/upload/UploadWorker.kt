package altitude.alarm.erol.apps.upload

import altitude.alarm.erol.apps.R
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import files.FileUtils
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import model.UploadData
import org.json.JSONException
import org.json.JSONObject
import photos.ResourceHelper
import app.trip.TripRepository
import app.geo.TrailUtils.compress

class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * Counts pending tasks in the same way as the service; reaching zero ends the work, which
     * asks to run again if an upload failed.
     */
    private var pendingUploads: Int = 0
    private val finished = CompletableDeferred<Unit>()
    private var uploadFailed = false
    private val tag = "UploadWorker"
    private var uploadData: UploadData? = null

    private fun showMessage(message: String, duration: Int) {
    }

    private fun decrementUploadCounter() {
        Log.d(tag, "Decrementing upload counter $pendingUploads")
        synchronized(this) {
            pendingUploads--
            if (pendingUploads <= 0) {
                finishWork()
            }
        }
    }

    private fun watchUploadTask(task: UploadTask, description: String, localPath: String? = null) {
        task.addOnSuccessListener {
            Log.d(tag, "Upload succeeded: $description")
            // A local photo is deleted only once its upload has succeeded.
            FileUtils.getFile(localPath)?.let { FileUtils.deleteFile(it) }
            showMessage(applicationContext.getString(R.string.file_uploaded), Toast.LENGTH_SHORT)
            decrementUploadCounter()
        }.addOnFailureListener { exception ->
            Log.e(tag, "Upload failed: $description", exception)
            showMessage(applicationContext.getString(R.string.file_uploaded_error), Toast.LENGTH_SHORT)
            uploadFailed = true
            decrementUploadCounter()
        }
    }

    private fun readFile(filePath: String): ByteArray? {
        val file = FileUtils.getFile(filePath)
        val data = FileUtils.readBytes(file)
        return data
    }

    private fun finishWork() {
        Log.w(tag, "Finished work")
        finished.complete(Unit)
    }

    private fun uploadPhoto(bPhoto: ByteArray?, photoFileName: String?, storage: StorageReference, localPath: String){
        // A photo that can't be read or has no name uploads nothing, and its count is released here.
        if (bPhoto == null) {
            decrementUploadCounter()
            return
        }

        if (photoFileName == null) {
            showMessage("Couldn't Upload the photo", Toast.LENGTH_SHORT)
            decrementUploadCounter()
            return
        }
        val imagesRef = storage.child("Images/$photoFileName")
        val uploadImageTask = imagesRef.putBytes(bPhoto) //upload the new or modified file
        watchUploadTask(uploadImageTask,"uploadImage", localPath)
    }


    override suspend fun doWork(): Result {
        val uploadDataHolder = UploadDataHolder.getInstance()

        uploadData = uploadDataHolder.getUploadData()

        val jsonTripFileName = uploadData?.jsonTripFileName
        val gCode = uploadData?.gCode
        val bTripbyte = uploadData?.tripData
        val oTrip = uploadData?.oTrip

        if (jsonTripFileName == null || gCode == null || bTripbyte == null || oTrip == null) {
            return Result.failure()
        }

        uploadTrip(
            jsonTripFileName,
            gCode,
            bTripbyte,
            oTrip
        )

        // Returns once every task has called back; a failed upload runs the work again.
        finished.await()
        return if (uploadFailed) Result.retry() else Result.success()
    }

    fun uploadTrip(
        fileName: String,
        gcode: String,
        tripByte: ByteArray,
        trip: JSONObject
    ) {
        //get firebase handlers
        val storage = FirebaseStorage.getInstance().reference

        var bAnnotImg: ByteArray? = null
        val annotImgPath: String? = uploadData?.annotImgPath
        if (uploadData != null && annotImgPath != null) {
            bAnnotImg = readFile(annotImgPath)
        }

        val photoSet = uploadData?.photoData
        val photoCount = photoSet?.count ?: 0
        // One count per photo, one for the annotation image, and two for the Firestore document
        // and the route file.
        val uploadCount = photoCount + (if (uploadData?.annotImgPath != null) 1 else 0) + 2

        // Raised before any task starts so that early callbacks cannot bring it to zero first.
        synchronized(this) {
            pendingUploads += uploadCount
        }

        Log.d(tag, "Total uploads: $uploadCount")

        //first save the trip doc to the firestore

        try {
            saveTripToFirestore(trip, fileName, gcode)
        } catch (e: JSONException) {
            showMessage(applicationContext.getString(R.string.file_uploaded_error), Toast.LENGTH_SHORT)
            e.printStackTrace()
            // The Firestore write was never issued, so its slot is released here.
            decrementUploadCounter()
        }

        //upload trip
        try {
            val compressedJSONRoute = compress(tripByte)
            val routeRef = storage.child("routes_comp/$fileName.json")
            val uploadTripTask = routeRef.putBytes(compressedJSONRoute) //upload the new or modified file
            watchUploadTask(uploadTripTask, "JSON DB file upload")
        } catch (e: IOException) {
            e.printStackTrace()
            showMessage(applicationContext.getString(R.string.file_uploaded_error), Toast.LENGTH_SHORT)
            // Compression failed before any upload task was created, so the route's slot is
            // released here.
            decrementUploadCounter()
        }

        //upload the photos
        if (annotImgPath != null) {
            uploadPhoto(bAnnotImg, "$fileName.jpg", storage, annotImgPath)
        }

        if (uploadData != null) {
            val photoData: ResourceHelper? = uploadData?.photoData
            photoData?.let {
                val photoCount = it.count
                for (i in 0 until photoCount)
                {
                    val picturePath = it.photoEntries[i].path
                    val photoFileName = it.imagePoints[i].imgName
                    // The local copy is removed once its upload succeeds.
                    val bPhoto = readFile(picturePath)
                    if (bPhoto != null) {
                        uploadPhoto(bPhoto, photoFileName, storage, picturePath)

                    } else decrementUploadCounter() //could not read the photo data
                }

            }
        }
    }

    fun saveTripToFirestore(
        trip: JSONObject,
        fileName: String,
        gcode: String
    ): Task<Void> {
        val db = FirebaseFirestore.getInstance()
        val timeStamp = java.util.Date()

        // Distance in whole units from the first geo point to the last, or -1 when there are none.
        val startEnd: Int = if (trip.has("geoPoints")) {
            val geoPointsJson = trip.getJSONArray("geoPoints")
            val geoPoints = TripRepository.parseGeoPoints(geoPointsJson)

            if (geoPoints.isEmpty()) -1 else {
                val geoPointStart = geoPoints[0]
                val geoPointEnd = geoPoints[geoPoints.size - 1]
                geoPointStart.distanceToAsDouble(geoPointEnd).toInt()
            }
        } else {
            -1
        }

        // Changes the JSONObject passed in, so the caller's trip loses these keys.
        trip.remove("scalars")
        trip.remove("geoPoints")

        val oTripCopy = TripRepository.toMap(trip).apply {
            this["timeStamp"] = timeStamp
            // Throws if lat or lon is missing or not stored as a Double.
            val lat = trip["lat"] as Double
            val lon = trip["lon"] as Double

            this["geohash"] = GeoFireUtils.getGeoHashForLocation(GeoLocation(lat, lon))
            this["start_end"] = startEnd
            this["country_code"] = gcode
            this["file_name"] = "$fileName.json"
        }

        // The file name is the document id, so a repeated upload replaces the earlier document.
        return db.collection("Routes").document(fileName).set(oTripCopy)
            .addOnSuccessListener {
                Log.d(tag, "DocumentSnapshot firestore successfully written!")
                decrementUploadCounter()
            }
            .addOnFailureListener { e ->
                Log.w(tag, "Error writing firestore document", e)
                uploadFailed = true
                decrementUploadCounter()
            }
    }
}
