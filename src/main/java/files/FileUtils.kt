package files

import java.io.File
import java.io.IOException

/** Local files of an upload: the photos that UploadService reads and then deletes. */
object FileUtils {
    /** The file at path, or null when there is none. */
    fun getFile(path: String?): File? {
        // A null or empty path gives null without touching the file system.
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        // A directory at the path also gives null.
        return if (file.isFile) file else null
    }

    /** The file's bytes, or null when it is missing or can't be read. */
    fun readBytes(file: File?): ByteArray? {
        if (file == null) return null
        return try {
            file.readBytes()
        } catch (e: IOException) {
            null
        }
    }

    fun deleteFile(file: File): Boolean = file.delete()
}
