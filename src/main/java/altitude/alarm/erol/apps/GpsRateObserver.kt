package altitude.alarm.erol.apps

import android.util.Log

import io.reactivex.rxjava3.functions.Consumer

import org.osmdroid.util.GeoPoint

class GpsRateObserver(private val activity: activity_main) : Consumer<Boolean> {
    override fun accept(gpsRate: Boolean) {
        if (activity.realTimeService != null) {
            Log.d(activity_main.logTag, "observeGpsRate addLinePosition before")
            // A line point is added only while recording and not paused, but the map recentres on
            // every emission.
            if (!activity.serviceState!!.isPaused && activity.serviceState!!.isRecording) {
                Log.d(activity_main.logTag, "observeGpsRate addLinePosition")
                activity.addLinePosition()
            }
            activity.onMapTapped(GeoPoint(activity.tripState!!.latitude, activity.tripState!!.longitude))
        }
    }
}
