package model

import org.json.JSONObject
import photos.ResourceHelper

/** The pending trip upload that UploadDataHolder keeps for the upload service. */
data class UploadData(
    val jsonTripFileName: String?,
    val tripData: ByteArray,
    val oTrip: JSONObject?,
    val isTripRecording: Boolean,
    val gCode: String?,
    val annotImgPath: String?,
    val photoData: ResourceHelper?
)
