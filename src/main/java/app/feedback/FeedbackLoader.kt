package app.feedback

import android.content.Context
import app.notes.db.NotificationStore

/**
 * The feedback that other users left on the user's trails: the ratings and comments among the notifications that
 * the daily fetch stored, newest first, each as one message.
 */
class FeedbackLoader(private val context: Context) {
    /**
     * use closes the store after reading, even when reading throws.
     */
    fun load(): List<String> = NotificationStore(context).use { store ->
        store.getAllNotifications().filter { it.type == "rating" || it.type == "comment" }.map {
            val rating = it.rating?.trim().orEmpty()
            // A blank rating gives the type instead, e.g. "Ridge: comment".
            if (rating.isEmpty()) "${it.trailName}: ${it.type}" else "${it.trailName}: ★ $rating"
        }
    }
}
