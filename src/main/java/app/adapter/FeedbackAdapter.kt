package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import altitude.alarm.erol.apps.R

/** The rows of FeedbackActivity: one feedback message each. */
class FeedbackAdapter(private val context: Context, private val messages: List<String>) : BaseAdapter() {
    override fun getCount() = messages.size

    override fun getItem(position: Int) = messages[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Shares notification_row with NotificationAdapter; a feedback row uses only the title
        // line.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false)
        row.findViewById<TextView>(R.id.notification_title)!!.text = messages[position]
        row.findViewById<TextView>(R.id.notification_text)!!.visibility = View.GONE
        return row
    }
}
