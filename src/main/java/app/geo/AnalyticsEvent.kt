package app.geo

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Wraps [FirebaseAnalytics.logEvent] so call sites stay short: one string parameter,
 * stored under the event category key.
 */
class AnalyticsEvent (
    event_name: String,
    eventCat: String,
    con: Context
) {

    private val context: Context = con
    private val eventName: String = event_name
    private val category: String = eventCat
    private val params: Bundle = Bundle()

    fun setParam(value: String) {
        // Every call writes under the same category key, so a later value replaces the earlier
        // one.
        params.putString(category, value)
    }

    fun logEvent() {
        // All params set so far are sent under eventName.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
    }

}
