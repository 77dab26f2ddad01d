package altitude.alarm.erol.apps

import reactive.Consumer

class RefreshObserver(private val activity: activity_main) : Consumer<Boolean?> {
    override fun accept(refresh: Boolean?) {
        // The Boolean value is ignored; any emission refreshes everything.
        activity.refreshAll()
    }
}
