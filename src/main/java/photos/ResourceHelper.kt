package photos

import altitude.alarm.erol.apps.recording.ImagePointDoc

/**
 * The photos taken for markers that go with a trip's upload (UploadDataHolder.setTripData): each local photo file
 * (photoEntries) and its marker (imagePoints, whose imgName is the name it is uploaded under), at the same index.
 */
class ResourceHelper {
    class PhotoEntry(val path: String)

    val photoEntries = ArrayList<PhotoEntry>()
    val imagePoints = ArrayList<ImagePointDoc>()

    val count: Int
        get() = photoEntries.size

    /**
     * Adding through here keeps photoEntries and imagePoints the same length, entry for entry.
     */
    fun add(path: String, point: ImagePointDoc) {
        photoEntries.add(PhotoEntry(path))
        imagePoints.add(point)
    }
}
