package altitude.alarm.erol.apps

import io.reactivex.rxjava3.functions.Consumer

class SensorParamsObserver(private val activity: activity_main) : Consumer<RealTimeService.SignalStatus> {
    override fun accept(sensorParams: RealTimeService.SignalStatus) {
        // The message and duration from the sensor params are passed straight through to the
        // action bar title.
        activity.setActionBarTitle(sensorParams.message, sensorParams.level)
    }
}
