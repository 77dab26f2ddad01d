package altitude.alarm.erol.apps.upload

import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.activity_main
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import files.FileUtils
import java.io.IOException
import java.util.Date
import model.UploadData
import org.json.JSONException
import org.json.JSONObject
import photos.ResourceHelper
import app.trip.TripRepository
import app.geo.TrailUtils.compress

//this service deletes the photos from local storrage once uploaded
class UploadService : Service() {
    /**
     * Counts outstanding uploads and the Firestore write; every callback decrements it, and the
     * service stops once it reaches zero or below.
     */
    private var pendingUploads: Int = 0
    private val tag = "UploadService"
    private var uploadData: UploadData? = null

    companion object {}

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uploadDataHolder = UploadDataHolder.getInstance()

        uploadData = uploadDataHolder.getUploadData()

        val jsonTripFileName = uploadData?.jsonTripFileName
        val gCode = uploadData?.gCode
        val bTripbyte = uploadData?.tripData
        val oTrip = uploadData?.oTrip

        // Without all four fields nothing is uploaded, so the service stops at once and asks not
        // to be restarted.
        if (jsonTripFileName == null || gCode == null || bTripbyte == null || oTrip == null) {
            stopService()
            return START_NOT_STICKY
        }

        uploadTrip(
            jsonTripFileName,
            gCode,
            bTripbyte,
            oTrip
        )

        val notificationIntent = Intent(this, activity_main::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "UploadServiceChannel")
            .setContentTitle("Upload in Progress")
            .setContentText("Uploading ${uploadData!!.jsonTripFileName}")
            .setSmallIcon(R.drawable.ic_app_notification)
            .setContentIntent(pendingIntent)
            .build()

        // Called after uploadTrip has already started the tasks; if those all finish first,
        // stopService runs before the service goes to the foreground.
        startForeground(1, notification)
        // With START_STICKY the system may restart the service with a null intent; the trip is
        // then read again from the holder.
        return START_STICKY
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                "UploadServiceChannel",
                "Upload Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }
    }

    // Helper function to show a Toast message
    private fun showToast(message: String, duration: Int) {
        Toast.makeText(this, message, duration).show()
    }

    /**
     * May run on callback threads; the decrement and the zero check share one lock so that only
     * one caller sees the counter reach zero.
     */
    private fun decrementUploadCounter() {
        Log.d(tag, "Decrementing upload counter $pendingUploads")
        synchronized(this) {
            pendingUploads--
            if (pendingUploads <= 0) {
                stopService()
            }
        }
    }

    private fun watchUploadTask(task: UploadTask, description: String, localPath: String? = null) {
        task.addOnSuccessListener {
            Log.d(tag, "Upload succeeded: $description")
            // A local photo is deleted only once its upload has succeeded.
            FileUtils.getFile(localPath)?.let { FileUtils.deleteFile(it) }
            showToast(getString(R.string.file_uploaded), Toast.LENGTH_SHORT)
            decrementUploadCounter()
        }.addOnFailureListener { exception ->
            Log.e(tag, "Upload failed: $description", exception)
            showToast(getString(R.string.file_uploaded_error), Toast.LENGTH_SHORT)
            decrementUploadCounter()
        }
    }

    private fun readFile(filePath: String): ByteArray? {
        val file = FileUtils.getFile(filePath)
        val data = FileUtils.readBytes(file)
        return data
    }

    private fun stopService() {
        Log.w(tag, "Terminating service")
        // Removes the upload notification as the service leaves the foreground.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun uploadPhoto(bPhoto: ByteArray?, photoFileName: String?, storage: StorageReference, localPath: String){
        // A photo that can't be read or has no name uploads nothing, and its count is released here.
        if (bPhoto == null) {
            decrementUploadCounter()
            return
        }

        if (photoFileName == null) {
            showToast("Couldn't Upload the photo", Toast.LENGTH_SHORT)
            decrementUploadCounter()
            return
        }
        val imagesRef = storage.child("Images/$photoFileName")
        val uploadImageTask = imagesRef.putBytes(bPhoto) //upload the new or modified file
        watchUploadTask(uploadImageTask,"uploadImage", localPath)
    }

    private fun uploadTrip(
        jsonTripFileName: String,
        gCode: String,
        bTripbyte: ByteArray,
        oTrip: JSONObject
    ) {
        //get firebase handlers
        val storage = FirebaseStorage.getInstance().reference

        var bAnnotImg: ByteArray? = null
        val annotImgPath: String? = uploadData?.annotImgPath
        if (uploadData != null && annotImgPath != null) {
            // The file stays on the device until its upload has succeeded.
            bAnnotImg = readFile(annotImgPath)
        }

        val photoSet = uploadData?.photoData
        val photoCount = photoSet?.count ?: 0
        // One count per photo, one for the annotation image if a path is set, plus two for the
        // Firestore document and the compressed route. Three photos with an annotation gives 3 + 1
        // + 2 = 6.
        val uploadCount = photoCount + (if (uploadData?.annotImgPath != null) 1 else 0) + 2

        // The counter is raised before any task starts, so an early callback cannot drive it to
        // zero and stop the service while other uploads are still queued.
        synchronized(this) {
            pendingUploads += uploadCount
        }

        Log.d(tag, "Total uploads: $uploadCount")

        //first save the trip doc to the firestore

        try {
            saveTripToFirestore(oTrip, jsonTripFileName, gCode)
        } catch (e: JSONException) {
            showToast(getString(R.string.file_uploaded_error), Toast.LENGTH_SHORT)
            e.printStackTrace()
            // The write never started, so its slot in the counter is released here instead of by a
            // Firestore listener.
            decrementUploadCounter()
        }

        //upload trip
        try {
            val compressedJSONRoute = compress(bTripbyte)
            val routeRef = storage.child("routes_comp/$jsonTripFileName.json")
            val uploadTripTask = routeRef.putBytes(compressedJSONRoute) //upload the new or modified file
            watchUploadTask(uploadTripTask, "JSON DB file upload")
        } catch (e: IOException) {
            e.printStackTrace()
            showToast(getString(R.string.file_uploaded_error), Toast.LENGTH_SHORT)
            // Compression failed before a task existed, so the route's slot is released here.
            decrementUploadCounter()
        }

        //upload the photos
        if (annotImgPath != null) {
            uploadPhoto(bAnnotImg, "$jsonTripFileName.jpg", storage, annotImgPath)
        }

        if (uploadData != null) {
            val photoData: ResourceHelper? = uploadData?.photoData
            photoData?.let {
                val photoCount = it.count
                for (i in 0 until photoCount)
                    {
                        val picturePath = it.photoEntries[i].path
                        val photoFileName = it.imagePoints[i].imgName
                        // The local photo is deleted once its upload succeeds; a missing file
                        // returns null and uploads nothing.
                        val bPhoto = readFile(picturePath)
                        uploadPhoto(bPhoto, photoFileName, storage, picturePath)
                    }

            }
        }
    }

    fun saveTripToFirestore(
        trip: JSONObject,
        fileName: String,
        gcode: String
    ) {
        val db = FirebaseFirestore.getInstance()
        val timeStamp = Date()

        // Straight-line distance from the first geo point to the last, truncated to an int, or -1
        // when the trip has no geoPoints.
        val startEnd: Int = if (trip.has("geoPoints")) {
            val geoPointsJson = trip.getJSONArray("geoPoints")
            val geoPoints = TripRepository.parseGeoPoints(geoPointsJson)

            if (geoPoints.isEmpty()) -1 else geoPoints[0].distanceToAsDouble(
                geoPoints[geoPoints.size - 1]
            ).toInt()
        } else {
            -1
        }

        // These keys are removed from the caller's JSONObject itself, not from a copy, before it
        // is turned into the document map.
        trip.remove("scalars")
        trip.remove("geoPoints")

        val oTripCopy = TripRepository.toMap(trip).apply {
            this["timeStamp"] = timeStamp
            // Throws if lat or lon is missing or not stored as a Double.
            val lat = trip["lat"] as Double
            val lon = trip["lon"] as Double

            // The geohash is stored with the document so it can be searched by location.
            this["geohash"] = GeoFireUtils.getGeoHashForLocation(GeoLocation(lat, lon))
            this["start_end"] = startEnd
            this["country_code"] = gcode
            this["file_name"] = "$fileName.json"
        }

        // The trip file name is used as the document id, so uploading the same name again
        // overwrites the earlier document.
        db.collection("Routes").document(fileName).set(oTripCopy)
            .addOnSuccessListener {
                Log.d(tag, "DocumentSnapshot firestore successfully written!")
                decrementUploadCounter()
            }
            .addOnFailureListener { e ->
                Log.w(tag, "Error writing firestore document", e)
                decrementUploadCounter()
            }
    }
}
