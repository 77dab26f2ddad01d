package altitude.alarm.erol.apps.listView

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import altitude.alarm.erol.apps.R
import app.adapter.NotificationAdapter
import app.notes.db.NotificationStore
import androidx.appcompat.app.AppCompatActivity

/**
 * Kayıtlı bildirimleri listeler.
 * NotificationStore'dan kayıtları okur; boşsa mesaj gösterir.
 */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_list)

        val items = NotificationStore(this).getAllNotifications()
        val listView = findViewById<ListView>(R.id.lst)!!

        // An empty store hides the list and shows tvMessage in its place, so the adapter is never
        // built with zero items.
        if (items.isEmpty()) {
            findViewById<TextView>(R.id.tvMessage)!!.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            listView.adapter = NotificationAdapter(this, items)
        }
    }
}
