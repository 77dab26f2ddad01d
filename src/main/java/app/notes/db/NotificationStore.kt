package app.notes.db

import app.notes.model.UserNotification
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

/**
 * Notifications stored on the device, one row per _id, with every column typed TEXT. A new row's
 * read column is "0" until it is updated.
 */
class NotificationStore(context: Context) :
  SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION),
  AutoCloseable {
    companion object {
        private const val DATABASE_NAME = "notificationManager"
        private const val DATABASE_VERSION = 1
        private const val NOTIFICATIONS_TABLE_NAME = "notifications"
        private const val NOTIFICATIONS_COLUMN_ID = "_id"
        private const val CREATED_AT_COLUMN = "created_at"
        private const val NOTIFICATIONS_COLUMN_TYPE = "type"
        private const val NOTIFICATIONS_COLUMN_TRAIL_ID = "trailId"
        private const val NOTIFICATIONS_COLUMN_RATING = "rating"
        private const val NOTIFICATIONS_COLUMN_UP_USER_ID = "uploaderId"
        private const val NOTIFICATIONS_COLUMN_USER_ID = "userId"
        private const val NOTIFICATIONS_COLUMN_NAME = "trailName"

        private const val NOTIFICATIONS_COLUMN_READ = "read"
    }

    private val tag = "DatabaseHelper"

    override fun onCreate(db: SQLiteDatabase) {
        val notificationsTableCreationQuery = "CREATE TABLE $NOTIFICATIONS_TABLE_NAME(" +
            "$NOTIFICATIONS_COLUMN_ID TEXT PRIMARY KEY DEFAULT ''," +
            "$CREATED_AT_COLUMN TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_TYPE TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_TRAIL_ID TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_NAME TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_RATING TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_USER_ID TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_UP_USER_ID TEXT DEFAULT ' '," +
            "$NOTIFICATIONS_COLUMN_READ TEXT DEFAULT '0'" +
            ")"
        db.execSQL(notificationsTableCreationQuery)
    }

  /**
   * Any change to the database version drops the table and recreates it empty, so stored
   * notifications are discarded rather than migrated.
   */
  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    db.execSQL("DROP TABLE IF EXISTS notifications")
    onCreate(db)
  }

  /**
   * Returns false without writing when a row with this id already exists, so a repeated insert
   * keeps the first copy and its read state.
   */
  fun insertNotification(notification: UserNotification): Boolean {
    val db = writableDatabase
    val cursor =
      readableDatabase.rawQuery("SELECT 1 FROM notifications WHERE _id = ?", arrayOf(notification.id))
    val exists = cursor.moveToFirst()
    cursor.close()
    if (exists) {
      return false
    }
    val values = ContentValues()
    values.put(NOTIFICATIONS_COLUMN_ID, notification.id)
    values.put(CREATED_AT_COLUMN, notification.id)
    
    values.put(NOTIFICATIONS_COLUMN_TYPE, notification.type)
    values.put(NOTIFICATIONS_COLUMN_TRAIL_ID, notification.trailId)
    // A null rating or uploaderId is left out, so that column keeps its ' ' default instead of
    // holding NULL.
    notification.rating?.let {
      values.put(NOTIFICATIONS_COLUMN_RATING, it)
    }
    notification.uploaderId?.let {
      values.put(NOTIFICATIONS_COLUMN_UP_USER_ID, it)
    }
    values.put(NOTIFICATIONS_COLUMN_USER_ID, notification.userId)
    values.put(NOTIFICATIONS_COLUMN_NAME, notification.trailName)
    values.put(NOTIFICATIONS_COLUMN_READ, "0")
    
    db.insert(NOTIFICATIONS_TABLE_NAME, null, values)
    db.close()
    return true
  }

    internal fun getAllNotifications(): List<NotificationItem> {
        val list = ArrayList<NotificationItem>()
        val db = readableDatabase
        // Newest first by created_at, compared as text rather than as a number.
        val selectQuery = "SELECT  * FROM $NOTIFICATIONS_TABLE_NAME ORDER BY $CREATED_AT_COLUMN DESC";

        val cursor = db.rawQuery(selectQuery, null);
        // An empty table gives an empty list, because moveToFirst returns false and the loop never
        // runs.
        if (cursor.moveToFirst()) {
            do {
                list.add(
                    NotificationItem(
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_READ)),
                        cursor.getString(cursor.getColumnIndex(CREATED_AT_COLUMN)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_TYPE)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_RATING)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_TRAIL_ID)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_USER_ID)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_UP_USER_ID)),
                        cursor.getString(cursor.getColumnIndex(NOTIFICATIONS_COLUMN_NAME))
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return list
    }

  override fun close() {
    super.close()
  }

  class NotificationItem internal constructor(
    internal val id: String?,
    internal var read: String?,
    internal val createdAt: String?,
    internal val type: String?,
    internal val rating: String?,
    internal val trailId: String?,
    internal val userId: String?,
    internal val uploaderId: String?,
    internal val trailName: String?
  )

  /**
   * With TEXT affinity on read, the literal 0 is compared as the text '0', which is what insert
   * writes. Any other stored value counts as read.
   */
  internal val unreadCount: Int
    get() {
      val db = readableDatabase
      val query = "SELECT * FROM $NOTIFICATIONS_TABLE_NAME WHERE $NOTIFICATIONS_COLUMN_READ =0"
      val cursor = db.rawQuery(query, null)
      val NumOfRows = cursor.count
      cursor.close()
      db.close()
      return NumOfRows
    }

    /**
     * key is used as a column name with no check. With no where clause, every row gets newValue,
     * e.g. setting read on all notifications at once.
     */
    internal fun updateAllRows(key: String, newValue: String) {
        val db = writableDatabase

        val values = ContentValues()
        values.put(key, newValue)
        val updatedRows = db.update(NOTIFICATIONS_TABLE_NAME, values, null, null)
        if (updatedRows == -1) {
            Log.e(tag, "updateAllRows update failed")
        } else {
            Log.i(tag, "updateAllRows update succeeded")
        }
    }

    /**
     * Only the row whose _id equals id is changed. If no row matches, nothing is updated.
     */
    internal fun updateField(id: String?, key: String, newValue: String) {
        val db = writableDatabase

        val values = ContentValues()
        values.put(key, newValue)
        val updatedRows = db.update(NOTIFICATIONS_TABLE_NAME, values, "$NOTIFICATIONS_COLUMN_ID=?", arrayOf(id))
        if (updatedRows == -1) {
            Log.e(tag, "updateField update failed $id")
        } else {
            Log.i(tag, "updateField update succeeded $id")
        }
    }

}
