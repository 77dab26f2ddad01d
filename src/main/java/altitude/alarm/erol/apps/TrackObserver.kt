package altitude.alarm.erol.apps

import io.reactivex.rxjava3.functions.Consumer

import navigation.NavigationEngine

class TrackObserver(private val activity: activity_main) : Consumer<NavigationEngine.RouteTracker> {
    override fun accept(track: NavigationEngine.RouteTracker) {
        // Both the map controller and the track must be non-null here, or this throws.
        activity.mapController!!.navigateToNextPoint(track)
    }
}
