package altitude.alarm.erol.apps

import io.reactivex.rxjava3.functions.Consumer

import org.osmdroid.util.GeoPoint

class LocationUpdateObserver(private val activity: activity_main) : Consumer<RealTimeService.RealTimeState> {
    override fun accept(realTimeState: RealTimeService.RealTimeState) {
        activity.setServiceData(realTimeState)
        activity.onMapRefresh()
        activity.shareFix()

        // Unless keepMapPosition is set, the map recentres on the trip position after each update;
        // otherwise only GPS is re-enabled when not tracking.
        if (!activity.serviceState!!.keepMapPosition) {
            activity.onMapTapped(GeoPoint(activity.tripState!!.latitude, activity.tripState!!.longitude))
        } else {
            if (!activity.isTracking) {
                activity.setGpsEnabled(true)
            }
        }
    }
}
