package altitude.alarm.erol.apps

import io.reactivex.rxjava3.functions.Consumer

class RefreshObserver(private val activity: activity_main) : Consumer<Boolean> {
    override fun accept(refresh: Boolean) {
        // The Boolean value is ignored; any emission refreshes everything.
        activity.refreshAll()
    }
}
