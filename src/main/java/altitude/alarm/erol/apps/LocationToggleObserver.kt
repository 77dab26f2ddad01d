package altitude.alarm.erol.apps

import io.reactivex.rxjava3.functions.Consumer

class LocationToggleObserver(private val activity: activity_main) : Consumer<Boolean> {
    override fun accept(enabled: Boolean) {
        // Tracking is set before the title, and the title uses slot 1 whether enabled or not.
        activity.setTrackingEnabled(enabled)
        if (enabled) {
            activity.setActionBarTitle(activity.getString(R.string.location_enabled), 1)
        } else {
            activity.setActionBarTitle("", 1)
        }
    }
}
