package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import altitude.alarm.erol.apps.R
import app.notes.db.NotificationStore

/** The rows of NotificationActivity: each stored notification's trail, and what happened to it (its type and rating). */
class NotificationAdapter(private val context: Context, private val items: List<NotificationStore.NotificationItem>) :
    BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Both lines are set on every bind, so a recycled row shows nothing of its earlier item.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false)
        val item = items[position]
        row.findViewById<TextView>(R.id.notification_title)!!.text = item.trailName
        // A null or blank rating shows the type alone; otherwise the type and rating, e.g. "rating
        // ★ 4".
        val rating = item.rating?.trim().orEmpty()
        row.findViewById<TextView>(R.id.notification_text)!!.text =
            if (rating.isEmpty()) item.type else "${item.type} ★ $rating"
        return row
    }
}
