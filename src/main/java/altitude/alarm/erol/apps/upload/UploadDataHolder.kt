package altitude.alarm.erol.apps.upload

import model.UploadData
import org.json.JSONObject
import photos.ResourceHelper

/**
 * Process-wide singleton that passes the pending trip to UploadService or UploadWorker, which read
 * it without clearing it.
 */
class UploadDataHolder private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: UploadDataHolder? = null

        fun getInstance(): UploadDataHolder {
            // Double-checked locking; @Volatile makes the new instance visible to other threads.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UploadDataHolder().also { INSTANCE = it }
            }
        }
    }


    private var uploadData: UploadData? = null

    fun getUploadData(): UploadData? {
        return uploadData
    }

    /**
     * Each call replaces the previous trip; an upload that has not yet read the holder will get
     * the newer one.
     */
    fun setTripData(
        jsonTripFileName: String?,
        tripData: ByteArray,
        oTrip: JSONObject?,
        isTripRecording: Boolean,
        gCode: String?,
        annotImgPath: String?,
        photoData: ResourceHelper?) {
        uploadData = UploadData(
            jsonTripFileName,
            tripData,
            oTrip,
            isTripRecording,
            gCode,
            annotImgPath,
            photoData)
    }
}
